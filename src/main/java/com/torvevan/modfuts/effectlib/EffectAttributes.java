/*
 * Describes an effect by title, icon name and resource name, read either from a styled attribute
 * array or passed in directly.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.content.res.TypedArray;

public class EffectAttributes {

	private String title;
    private String iconName;
    private String resourceName;
    private boolean enabled; 

    /**
     * Index 0 is never read. The strings come from indices 1 to 3, and index 4 supplies the
     * enabled flag only when the array has at least five entries; for example, a length of 4 gives
     * false.
     */
    public EffectAttributes(TypedArray a) {
        title = a.getString(1);
        iconName = a.getString(2);
        resourceName = a.getString(3);    
        if (a.length() >= 5)
        {
            enabled  = a.getBoolean(4, false);
        }else {
            enabled = false;
        }
    }


    /**
     * Leaves enabled at the Java default, false.
     */
    public EffectAttributes(String title, String iconName, String resourceName) {
        this.title = title;
        this.iconName = iconName;
        this.resourceName = resourceName;
    }


    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    public String getResourceName() {
        return resourceName;
    }
    
    /**
     * Returns false for any context.
     */
    public boolean isSupported(Context context)
    {    	
    	return false;
    }
}
