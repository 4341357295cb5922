/*
 * Plain mutable record of an effect's title, icon path, resource path and enabled flag.
 */
package com.torvevan.modfuts.effectlib;

public class EffectItem {
    public boolean enabled;

    public String iconPath;

    public String resourcePath;

    public String title;
}
