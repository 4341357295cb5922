/*
 * Serializable record of a recent item; equality compares path and checked only, ignoring title.
 */
package com.torvevan.modfuts.crop;

import java.io.Serializable;

public class RecentCropItem implements Serializable {
    public boolean checked;
    public String path;
    public String title;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecentCropItem) {
            return this.path.equals(((RecentCropItem) obj).path) && this.checked == ((RecentCropItem) obj).checked;
        }
        return false;
    }
}
