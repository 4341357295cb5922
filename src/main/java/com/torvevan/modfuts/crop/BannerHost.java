/*
 * Receives handler messages, but only while isActive returns true.
 */
package com.torvevan.modfuts.crop;

import android.os.Message;

public interface BannerHost {
    void onHostMessage(Message message);

    boolean isActive();
}
