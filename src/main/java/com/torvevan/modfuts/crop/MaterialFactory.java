/*
 * Maps a MaterialType to the matching DecorationPackage subclass. Sticker-like types become
 * MaterialStickerItem, BUBBLE becomes BubbleItem, MOSAIC and SCRAWL become BrushItem, effect and
 * makeup types become Filter with their category set, and unlisted types become a plain
 * DecorationPackage. The listed jigsaw, frame and NB types get null, so callers must handle a null
 * result. The first overload passes a file path, content flag and context to each constructor. The
 * second builds bare instances, reading the font directory or a filter config file where needed.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.text.TextUtils;

import com.torvevan.modfuts.App;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;

public class MaterialFactory {

    public static DecorationPackage createMaterial(String filePath, boolean fromContent, Context context, MaterialType type) {
        
        DecorationPackage m = null;
        switch (type){
            case RECOMMAND:
            case STICKER:
            case TEXT:
            case ACCESSORY:
            case HOT:
                m = new MaterialStickerItem(filePath, fromContent, context);
                break;
            case BUBBLE:
                m = new BubbleItem(filePath, fromContent, context);
                break;
            case MOSAIC:
            case SCRAWL:
                m = new BrushItem(filePath, fromContent, context);
                break;
            case EFFECT_CLASSIC:
            case EFFECT_PORTRAIT:
            case EFFECT_SCENE:
            case EFFECT_ART:
            case MAKEUP_FESTIVAL:
            case MAKEUP_MOVIE:
            case MAKEUP_CARTOON:
            case MAKEUP_OTHERS:
                m =  new Filter(filePath, fromContent, context);
                // Filter objects record the requested type as their category; the other branches
                // leave category as their constructors set it.
                m.category = type;
                break;
            case JIGSAW_SIMPLE:
            case JIGSAW_SIMPLE_1_1:
            case JIGSAW_SIMPLE_3_4:
            case JIGSAW_STICKER:
            case FRAME_N:
            case FRAME_HV:
            case JIGSAW_JOINT:
            case JIGSAW_CLASSIC:
            case NB_MV:
            case NB_KTV:
            case NB_NEWS:
                break;
            // JIGSAW_F, JIGSAW_BG and JIGSAW_FREE, which the second overload maps to null, land
            // here and get a plain DecorationPackage; FONT lands here as well.
            default:
                m = new DecorationPackage(filePath, fromContent, context);
                break;

        }
        return m;
    }

    public static DecorationPackage createMaterial(MaterialType materialType, String path) {
        DecorationPackage m = null;
        switch (materialType) {
            case RECOMMAND:
            case STICKER:
            case TEXT:
            case ACCESSORY:
            case HOT:
                m = new MaterialStickerItem();
                break;
            case BUBBLE:
                m = new BubbleItem();
                break;
            case MOSAIC:
            case SCRAWL:
                m = new BrushItem();
                break;
            case FONT:
                m = new DecorationPackage();
                // A font entry is usable only when path is an existing directory with at least one
                // entry. The first entry's name becomes productName, and since listFiles gives no
                // guaranteed order, the pick among several entries is not fixed. Otherwise the
                // package is disabled but still returned.
                File file = new File(path);
                if (!file.exists() || !file.isDirectory()) {
                    m.setEnabled(false);
                    break;
                }
                File[] list = file.listFiles();
                if(list != null && list.length > 0) {
                    m.productName = list[0].getName();
                } else {
                    m.setEnabled(false);
                }
                break;
            case EFFECT_CLASSIC:
            case EFFECT_PORTRAIT:
            case EFFECT_SCENE:
            case EFFECT_ART:
            case MAKEUP_FESTIVAL:
            case MAKEUP_MOVIE:
            case MAKEUP_CARTOON:
            case MAKEUP_OTHERS:
                // The config file sits directly under path. Non-empty text goes to Filter with the
                // flag true, while a null or empty result gives a default Filter that still
                // carries the category.
                String text = MaterialRepository.readFileText(path + "/config");
                if (!TextUtils.isEmpty(text)) {
                    m = new Filter(text, true, App.getInstance());
                } else {
                    m = new Filter();
                }
                m.category = materialType;
                break;
            case JIGSAW_SIMPLE:
            case JIGSAW_SIMPLE_1_1:
            case JIGSAW_SIMPLE_3_4:
            case JIGSAW_STICKER:
            case FRAME_N:
            case FRAME_HV:
            case JIGSAW_JOINT:
            case JIGSAW_CLASSIC:
            case JIGSAW_F:
            case JIGSAW_BG:
            case JIGSAW_FREE:
            case NB_MV:
            case NB_KTV:
            case NB_NEWS:
                break;
            default:
                m = new DecorationPackage();
                break;
        }
        return m;
    }
}
