/*
 * Lists material categories, each with a string key that getValue returns and
 * DecorationPackage.getPath uses. The constructor also looks up a typeId through
 * MaterialRepository.idOfName for every constant when the enum is first loaded, so
 * MaterialRepository must be usable at that point. The is-methods group constants: isDecoration
 * covers STICKER, ACCESSORY, TEXT and HOT, isFrame covers the two frame types, and isEffect covers
 * the four effect types.
 */
package com.torvevan.modfuts.util;

public enum MaterialType {
    RECOMMAND("recommand"),
    PICKS("picks"),
    ALL("all"),
    STICKER("sticker"),
    ACCESSORY("accessory"),
    TEXT("text"),
    HOT("hot"),
    PURCHASED_DECORATION("purchased_decoration"),
    JIGSAW_BG("jigsaw_bg"),
    JIGSAW_F("jigsaw_frame"),
    JIGSAW_POSTER("jigsaw_poster"),
    JIGSAW_FREE("collage_free"),
    JIGSAW_SIMPLE("collage_simple"),
    JIGSAW_SIMPLE_3_4("collage_simple34"),
    JIGSAW_SIMPLE_1_1("collage_simple11"),
    JIGSAW_STICKER("jigsaw_sticker"),
    JIGSAW_JOINT("collage_joint"),
    JIGSAW_CLASSIC("collage_classic"),
    NB_MV("nb_mv"),
    NB_KTV("nb_ktv"),
    NB_NEWS("nb_news"),
    FRAME_N("frame_n"),
    FRAME_HV("frame_hv"),
    BUBBLE("bubble"),
    MOSAIC("mosaic"),
    SCRAWL("scrawl"),
    // 字体
    FONT("font"),
    // 效果
    EFFECT_PORTRAIT("effect_portrait"),
    EFFECT_CLASSIC("effect_classic"),
    EFFECT_SCENE("effect_scene"),
    EFFECT_ART("effect_art"),
    // 美妆
    MAKEUP_FESTIVAL("makeup_festival"),
    MAKEUP_MOVIE("makeup_movie"),
    MAKEUP_CARTOON("makeup_cartoon"),
    MAKEUP_OTHERS("makeup_others"),
    // 素材最近在用
    RECENT("recent");
    private final String key;
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private int typeId;

    MaterialType(String key) {
        this.key = key;
        // 加载对应的id
        this.typeId = MaterialRepository.idOfName(key);
    }

    public String getValue() {
        return key;
    }

    public boolean isDecoration() {
        return this.equals(STICKER) || this.equals(ACCESSORY)
                || this.equals(TEXT) || this.equals(HOT);
    }

    public boolean isFrame() {
        return this.equals(FRAME_N) || this.equals(FRAME_HV);
    }

    /**
     * True for every constant outside the four decoration types, including the frames.
     */
    public boolean isNotDecoration() {
        return !isDecoration();
    }

    public boolean isEffect() {
        return this.equals(EFFECT_PORTRAIT) || this.equals(EFFECT_ART)
                || this.equals(EFFECT_CLASSIC) || this.equals(EFFECT_SCENE);
    }

}
