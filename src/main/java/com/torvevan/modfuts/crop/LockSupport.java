package com.torvevan.modfuts.crop;

import android.content.Context;

/**
 * Stand-in for the unlock service (unlocking a brush by an ad or a share), which this build does
 * not have: it is on, so a brush marked locked in its data stays locked (no ad shows to unlock it).
 */
public class LockSupport {
    public static boolean isEnabled(Context context) {
        return true;
    }
}
