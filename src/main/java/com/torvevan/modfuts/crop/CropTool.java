package com.torvevan.modfuts.crop;

/**
 * <b>功  能：</b>裁剪
 */
public abstract class CropTool {
}
