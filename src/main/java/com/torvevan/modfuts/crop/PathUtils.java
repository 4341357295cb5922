/*
 * Builds material folder paths under the app root from StorageDirs and maps one material file to a
 * related path. resolvePath has two modes. For an asset, it joins the category value, a separator
 * chosen by fileKind, and the file name. For a disk file, it returns null unless the file exists
 * and is not a folder; otherwise it removes ".charge" from the parent folder, drops the parent's
 * last four characters, and appends the file name.
 */
package com.torvevan.modfuts.crop;

import com.torvevan.modfuts.effectlib.EffectType;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;

public class PathUtils {

    public enum FileKind {
        ICON_FILE,
        DATA_FILE,
        RENDER_FILE,
        RENDER2_FILE,
        THUMB_FILE,
        CONFIG_FILE,
        DEFAULT_FILE,
        ALL_FILE,
        XML_FILE,
        PACKAGE_FILE,
        ICON1_FILE,
        ICON2_FILE,
        ICON3_FILE,
        ICON4_FILE
    }

    private static final String rootDir = StorageDirs.getRootDir();
    public static final String TEMP_DIR = rootDir + "temp/";

    public static final String MATERIAL_DIR = rootDir + "material/";

    public static String getMaterialDir(EffectType effectType) {
        return rootDir + "material/" + effectType.getKey() + "/";
    }

    public static String getImageDir(EffectType effectType) {
        return rootDir + "material/" + effectType.getKey() + "_img/";
    }

    public static String resolve(String file) {
        // Always takes the disk-file branch, where the null kind and type are never read.
        return resolvePath(file, null, false, null);
    }

    public static String resolvePath(String file, FileKind fileKind,
                                     boolean isAssetFile, MaterialType materialType) {
        String path = null;
        if (isAssetFile) {
            // The asset branch needs a non-null materialType.
            path = materialType.getValue();
            // ICON_FILE gives "value/file" and DATA_FILE gives "value_img/file"; any other kind
            // adds no separator at all.
            if (fileKind == FileKind.ICON_FILE)
                path += "/";
            else if (fileKind == FileKind.DATA_FILE)
                path += "_img/";
            path += file;
        } else {
            File materialFile = new File(file);
            if (!materialFile.exists() || materialFile.isDirectory())
                return null;
            String parent = materialFile.getParent();
            if (parent.contains(".charge"))
                parent = parent.replace(".charge", "");
            // For example, parent "/r/m/k_img" loses four characters, so "/r/m/k_img/a.png" maps
            // to "/r/m/k/a.png".
            path = parent.substring(0, parent.length() - 4) + "/" + materialFile.getName();
        }
        return path;
    }

}
