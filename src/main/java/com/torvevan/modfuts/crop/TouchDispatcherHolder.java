package com.torvevan.modfuts.crop;

/**
 * Holds the editor's "detect faces again" request, which effects raise after they change the
 * image.
 */
public class TouchDispatcherHolder {
    private final CropEditor editor;
    private boolean enabled = false;

    public TouchDispatcherHolder(CropEditor editor) {
        this.editor = editor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
