/*
 * Static helpers that tell the user with a long toast when external storage is not usable.
 * register and unregister attach one shared receiver to a context; it toasts on unmount
 * broadcasts. checkStorageMounted checks the current state and shows the same toast when storage
 * is not mounted.
 */
package com.torvevan.modfuts.crop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.torvevan.modfuts.R;

public class SdCardMonitor {
    private static BroadcastReceiver mountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStorageEvent(context, intent);
        }
    };

    /**
     * Listens for unmount broadcasts until unregister is called with the same context.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: data URI, so the filter needs this scheme to match them.
        filter.addDataScheme("file");
        context.registerReceiver(mountReceiver, filter);
    }

    public static void unregister(Context context) {
        // The context must be the one passed to register; otherwise Android throws
        // IllegalArgumentException.
        context.unregisterReceiver(mountReceiver);
    }

    /**
     * check mount
     */
    public static boolean checkStorageMounted(Context context) {
        boolean mounted = false;
        String status = Environment.getExternalStorageState();
        // Only the fully mounted read-write state counts; read-only, removed and other states all
        // show the error.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            mounted = true;
        } else {
            showSdcardError(context);
        }
        return mounted;
    }

    /**
     * Toast sdcard error
     */
    private static void showSdcardError(Context context) {
        ToastUtil.showLong(R.string.sdcard_error);
    }

    private static void onStorageEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            showSdcardError(context);
        }
    }

}
