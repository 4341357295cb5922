/*
 * Gives a BannerHost a Handler that forwards messages to the host only while the host still exists
 * and reports itself active. Without a host argument the builder is its own host, which is always
 * active and ignores messages, so subclasses override onHostMessage.
 */
package com.torvevan.modfuts.crop;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AutoScrollHandlerBuilder implements BannerHost {
    private final BannerHost target;
    private final AutoScrollHandler handler;

    public AutoScrollHandlerBuilder() {
        this.target = this;
        this.handler = new AutoScrollHandler(this.target);
    }

    public AutoScrollHandlerBuilder(BannerHost target) {
        this.target = target;
        this.handler = new AutoScrollHandler(this.target);
    }

    // Holds the host weakly so pending messages do not keep it alive.
    public static class AutoScrollHandler extends Handler {
        private final WeakReference<BannerHost> targetRef;

        /**
         * The no-argument Handler constructor binds to the current thread's Looper, so the builder
         * must be created on a thread that has one.
         */
        public AutoScrollHandler(BannerHost target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerHost target;
            if (this.targetRef != null) {
                target = this.targetRef.get();
            } else {
                target = null;
            }
            if (target != null && target.isActive()) {
                target.onHostMessage(msg);
            }
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onHostMessage(Message msg) {
    }

    public final AutoScrollHandler getHandler() {
        return this.handler;
    }
}
