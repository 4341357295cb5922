package com.torvevan.modfuts.crop;

/** A quarter turn or a mirror of the whole image. */
public enum CropMode {
    ROTATE_90, ROTATE_180, ROTATE_270, FLIP_HORIZONTAL, FLIP_VERTICAL
}
