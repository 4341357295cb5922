package com.torvevan.modfuts.crop;

/**
 * Brush types: 1-6 draw in a colour, 7 and 100 stamp a pattern, 8, 10 and 11 are mosaics.
 * Colour and pattern brushes are the scrawl brushes.
 */
public class BrushTypes {
    public static boolean isColorType(int type) {
        return type >= 1 && type <= 6;
    }

    public static boolean isPatternType(int type) {
        return type == 7 || type == 100;
    }

    public static boolean isMosaicType(int type) {
        return type == 8 || type == 10 || type == 11;
    }

    public static boolean isScrawlType(int type) {
        return isColorType(type) || isPatternType(type);
    }
}
