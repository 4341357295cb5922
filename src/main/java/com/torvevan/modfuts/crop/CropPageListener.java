/*
 * Adds no methods to ViewPager.OnPageChangeListener; it only gives that interface this name.
 */
package com.torvevan.modfuts.crop;

import android.support.v4.view.ViewPager;

public interface CropPageListener extends ViewPager.OnPageChangeListener {
}
