/*
 * Constant definitions for the makeup module. The enum gives each makeup type a key, group,
 * display label, palette index, default strength and opacity. The class also holds an ordered
 * array of types, colour palettes for lipstick, hair and foundation, and level names.
 */
package com.torvevan.modfuts.effectlib;

/**
 * 美容模块用到的常量定义。
 */
public class MakeupConstants
{
    /**
     * MakeupEffect.compareTo orders by group, and types that share a group compare equal.
     */
    public static enum MakeupType
    {
        /**
         * The argument order is key, group, label, paletteIndex, defaultStrength, opacity, which
         * differs from the field order. For example, EYELINE has group 2, palette 5, strength 50
         * and opacity 0.65.
         */
        FOUNDATION("foundation", 0, "粉底", 6, 20, 1.0f), EYESHADOW("eyeshadow", 1, "眼影", 4, 50, 1.0f), BLUSH("blush",
                2, "腮红", 2, 25, 1.0f), COOLEYE("cooleye", 2, "美瞳", 7, 25, 1.0f), EYEBROW("eyebrow", 2, "眉毛", 8, 25, 1.0f), EYELINE(
                "eyeline", 2, "眼线", 5, 50, 0.65f), LIPSTICK("lipstick", 2, "唇彩", 0, 50, 1.0f), HAIR("hair", 3,
                "染发", 3, 50, 1.0f), EYELASH("eyelash", 3, "睫毛", 1, 45, 1.0f);

        /**
         * These initial values are always overwritten by the constructor.
         */
        private String key = "";

        private String label = "";

        private int group = 1;

        private int defaultStrength = 20;

        private int paletteIndex = -1;

        private float opacity = 1.0f;

        MakeupType(String key, int group, String label, int paletteIndex,
                int defaultStrength, float opacity)
        {
            this.key = key;

            this.group = group;

            this.label = label;

            this.defaultStrength = defaultStrength;

            this.paletteIndex = paletteIndex;

            this.opacity = opacity;
        }

        /**
         * Of the six fields, only group and opacity have getters.
         */
        public int getGroup()
        {
            return this.group;
        }

        public float getOpacity()
        {
            return this.opacity;
        }
    }

    /**
     * Lists eight of the nine types, leaving out EYEBROW, in an order different from the
     * declaration order.
     */
    public static final MakeupType[] MAKEUP_TYPES = new MakeupType[] {
            MakeupType.LIPSTICK, MakeupType.EYELASH, MakeupType.BLUSH,
            MakeupType.HAIR, MakeupType.EYESHADOW, MakeupType.EYELINE,
            MakeupType.FOUNDATION, MakeupType.COOLEYE };

    /**
     * 21 ARGB colour ints.
     */
    private static final int[] LIPSTICK_COLORS = new int[] { 0xff000000,
            0xfffa305a, 0xffef80b6, 0xffef6126,
            0xffcd1d25, 0xffee8e98, 0xfff57e78, 0xffe170b3, 0xfff4615e,
            0xffd57c7c, 0xffe54b6a, 0xfff4a4a4, 0xffdf7087, 0xffcb9186,
            0xffff7f99, 0xfff98c66, 0xfffe2a6a, 0xffff989d, 0xffe0bead,
            0xff32b9c8, 0xfffb457c };

    /**
     * 10 ARGB colour ints; Java accepts the trailing comma.
     */
    private final static int[] HAIR_COLORS = new int[] { 0xff000000,
            0xfff1bc79, 0xffe6a077, 0xffa46844, 0xff763842, 0xff9d4704,
            0xff490c3e, 0xff7001e1, 0xff005de9, 0xff202020, };

    /**
     * 10 ARGB colour ints.
     */
    private static final int[] FOUNDATION_COLORS = new int[] { 0xff000000,
            0xfff5d4d6, 0xfffed9cd, 0xfff6cbb6, 0xffeeb597, 0xfffddcc5,
            0xfff6c1bb, 0xfff9c6af, 0xfff2caa8, 0xffcc9876 };

    /**
     * Index 0 is "none"; the other entries are level labels.
     */
    public static final String[] LEVEL_NAMES = new String[] { "none", "滋润",
            "水润", "亚光", "咬唇" };
}
