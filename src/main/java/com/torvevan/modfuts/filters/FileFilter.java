/*
 * Base for filters that read data from files, keeping a path prefix and an inverted flag for
 * subclasses along with the toggle passed to ImageFilter.
 */
package com.torvevan.modfuts.filters;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.ToggleHolder;

public abstract class FileFilter extends ImageFilter
{
    protected boolean inverted;
    /**
     * BlendFileFilter and LutFilter append a file name to this directly.
     */
    protected String path;

    public FileFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(enabled);
        this.inverted = inverted;
        this.path = path;
    }
}
