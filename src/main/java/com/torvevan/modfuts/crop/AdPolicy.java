/*
 * Reports ads as enabled: isEnabled returns true unconditionally, with nothing else consulted.
 */
package com.torvevan.modfuts.crop;

public final class AdPolicy {

    public static boolean isEnabled() {
        return true;
    }
}
