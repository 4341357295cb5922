package com.torvevan.modfuts.crop;

import android.content.Context;

/**
 * Stand-in for the unlock service (unlocking a brush by an ad or a share), which this build does
 * not have: it is never on, so no brush is locked.
 */
public class LockSupport {
    public static boolean isEnabled(Context context) {
        return false;
    }
}
