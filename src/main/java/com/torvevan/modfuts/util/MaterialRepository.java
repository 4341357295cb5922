/*
 * Maps material-type ids, names and MaterialType values to one another, builds storage paths under
 * StorageDirs.getRootDir(), and scans those directories into lists of DecorationPackage or File.
 * Decoration types are read from per-item conf files whose whole text goes to MaterialFactory or
 * the DecorationPackage constructor, and a package is kept when isDownloaded finds its data on
 * disk. Other types are found as image-root entries that have a same-named entry in the type
 * directory, and entries without one are deleted during the scan. Both lookup tables are static
 * fields built lazily on first use.
 */
package com.torvevan.modfuts.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.StorageDirs;
import com.torvevan.modfuts.crop.MaterialFactory;
import com.torvevan.modfuts.crop.FeatureFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MaterialRepository {
    /**
     * Maps a name to its MaterialType. It stays null until typeOfId or typeOfName triggers
     * initTypeMap.
     */
    private static Map<String, MaterialType> typeByName;
    /**
     * Maps a numeric id to its name. It stays null until the first id or name lookup triggers
     * initTypeNames.
     */
    private static SparseArray<String> typeNames;

    /**
     * Does a reverse lookup by scanning every value of the SparseArray in key order. An empty,
     * null or unknown name gives 1, which the table maps to "accessory", matching the ACCESSORY
     * default of typeOfName.
     */
    public static int idOfName(String materialTypeName) {
        if (!TextUtils.isEmpty(materialTypeName)) {
            if (typeNames == null) {
                initTypeNames();
            }
            int i = 0;
            while (i < typeNames.size()) {
                if (typeNames.valueAt(i).equals(materialTypeName)) {
                    return typeNames.keyAt(i);
                }
                i++;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Returns null for an id that is not in the table, such as 2.
     */
    public static String nameOfId(int materialTypeId) {
        if (typeNames == null) {
            initTypeNames();
        }
        return typeNames.get(materialTypeId);
    }

    /**
     * The type directory is the counterpart directory that the listing code checks image entries
     * against.
     */
    public static String getTypeDir(MaterialType type) {
        return getTypeRoot(type, true);
    }

    public static String getConfDir(MaterialType type) {
        return getConfRoot(type, true);
    }

    /**
     * With root R and type value V, item 12 gives R + V + "/12/".
     */
    public static String getItemDir(MaterialType type, int itemId) {
        return new StringBuilder().append(getTypeDir(type)).append(itemId).append("/").toString();
    }

    /**
     * Omits the trailing slash so that callers can append their own suffix, giving R + V + "/12".
     */
    public static String getItemDirPrefix(MaterialType type, int itemId) {
        return new StringBuilder().append(getTypeDir(type)).append(itemId).toString();
    }

    /**
     * The image directory is nested inside the item directory, so item 12 gives R + V +
     * "/12/12_img/".
     */
    public static String getItemImageDir(MaterialType type, int itemId) {
        return getItemDir(type, itemId) + itemId + "_img/";
    }

    /**
     * Item 12 gives R + V + "/12/12/". isDownloaded compares the names in this directory with
     * those in the image directory.
     */
    public static String getItemDataDir(MaterialType type, int itemId) {
        return getItemDir(type, itemId) + itemId + "/";
    }

    /**
     * An iconIndex of 0 or less gives ".../12/icon", while 2 gives ".../12/icon2". No file
     * extension is added.
     */
    public static String getIconPath(MaterialType type, int itemId, int iconIndex) {
        StringBuilder sb;
        if (iconIndex > 0) {
            sb = new StringBuilder().append(getItemDir(type, itemId)).append("icon").append(iconIndex);
        } else {
            sb = new StringBuilder().append(getItemDir(type, itemId)).append("icon");
        }
        return sb.toString();
    }

    public static String getTypeRoot(MaterialType type, boolean pOfficial) {
        return new StringBuilder().append(StorageDirs.getRootDir()).append(type.getValue()).append("/").toString();
    }

    /**
     * Official and charge conf roots are siblings under the same root: V + "_conf/" versus V +
     * ".charge_conf/".
     */
    public static String getConfRoot(MaterialType type, boolean pOfficial) {
        String root;
        if (pOfficial) {
            root = StorageDirs.getRootDir() + type.getValue() + "_conf/";
        } else {
            root = StorageDirs.getRootDir() + type.getValue() + ".charge_conf/";
        }
        return root;
    }

    /**
     * Uses the same official/charge split as getConfRoot, with "_img/" and ".charge_img/"
     * suffixes.
     */
    public static String getImageRoot(MaterialType type, boolean pOfficial) {
        String root;
        if (pOfficial) {
            root = StorageDirs.getRootDir() + type.getValue() + "_img/";
        } else {
            root = StorageDirs.getRootDir() + type.getValue() + ".charge_img/";
        }
        return root;
    }

    /**
     * Builds the image root plus the id with no trailing slash. isDownloaded tests this path for
     * non-decoration types.
     */
    public static String getItemDirOf(MaterialType type, boolean isOfficial, int itemId) {
        return new StringBuilder().append(getImageRoot(type, isOfficial)).append(itemId).toString();
    }

    /**
     * Decoration types and ALL are loaded from conf files, and every other type from image-root
     * entries. readCharge is unboxed, so it must not be null. The result is sorted by
     * DecorationPackage's natural order.
     */
    public static List<DecorationPackage> loadMaterials(MaterialType filterType, Boolean readCharge, Context context) {
        List<DecorationPackage> material = new ArrayList();
        if (filterType.isDecoration() || filterType == MaterialType.ALL) {
            List<File> confFiles = new ArrayList();
            MaterialType[] typesToLoad = null;
            if (filterType == MaterialType.HOT) {
                typesToLoad = new MaterialType[]{MaterialType.HOT};
            } else if (filterType == MaterialType.ACCESSORY) {
                typesToLoad = new MaterialType[]{MaterialType.ACCESSORY};
            } else if (filterType == MaterialType.STICKER) {
                typesToLoad = new MaterialType[]{MaterialType.STICKER};
            } else if (filterType == MaterialType.TEXT) {
                typesToLoad = new MaterialType[]{MaterialType.TEXT};
            } else if (filterType == MaterialType.ALL) {
                // ALL expands to ACCESSORY, STICKER and TEXT only. HOT is loaded only when it is
                // requested by itself.
                typesToLoad = new MaterialType[]{MaterialType.ACCESSORY, MaterialType.STICKER, MaterialType.TEXT};
            }
            for (int i = 0; i < typesToLoad.length; i++) {
                MaterialType type = typesToLoad[i];
                // The list is cleared for each type so that each pass sees only that type's conf
                // directory.
                confFiles.clear();
                // listFiles gives null when the directory is missing, which leaves the type with
                // no items.
                File[] files = new File(getConfDir(type)).listFiles();
                if (files != null) {
                    confFiles.addAll(Arrays.asList(files));
                }
                for (int j = 0; j < confFiles.size(); j++) {
                    String confPath = confFiles.get(j).getPath();
                    if (new File(confPath).exists()) {
                        try {
                            String line;
                            // Reads the whole conf file as text, with each line ending in '\n'.
                            StringBuilder stringBuilder = new StringBuilder();
                            InputStream is = new FileInputStream(confPath);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            while (true) {
                                line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                stringBuilder.append(line);
                                stringBuilder.append('\n');
                            }
                            is.close();
                            // After the factory builds the package from the text, its origin, its
                            // timestamp (the conf file's modification time) and its category (the
                            // scanned type) are set here rather than taken from the text.
                            DecorationPackage m = MaterialFactory.createMaterial(stringBuilder.toString(), true, context, type);
                            m.isOfficial = true;
                            m.lastModified = new File(confPath).lastModified();
                            m.category = type;
                            m.isOfficial = true;
                            // A package is kept only if isDownloaded, checking the official roots,
                            // finds its conf entry and at least one image with a matching data
                            // entry.
                            if (isDownloaded(m.category, m.productId, m.isOfficial)) {
                                material.add(m);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            if (readCharge) {
                // Charge items for the same filter are appended, so official and charge packages
                // are sorted together below.
                material.addAll(loadAllMaterialsOfType(context, filterType));
            }
            if (confFiles != null) {
                sortMaterials(material);
            }
            return material;
        }
        // Non-decoration path: only filterType itself is scanned, first in its official image root
        // and then optionally in its charge image root.
        for (MaterialType type : new MaterialType[]{filterType}) {
            String typeDir = getTypeDir(type);
            String rootOfficial = getImageRoot(type, true);
            File[] officialFiles = new File(rootOfficial).listFiles();
            if (officialFiles != null) {
                for (File item : officialFiles) {
                    File counterpart = new File(typeDir + item.getName());
                    // An image entry counts only if the type directory holds an entry with the
                    // same name. Otherwise the image entry is deleted from disk.
                    if (counterpart != null && counterpart.exists()) {
                        DecorationPackage m = MaterialFactory.createMaterial(type, item.getPath());
                        try {
                            // The entry name must be a decimal id: "42" gives productId 42, while
                            // "42.png" is skipped but not deleted.
                            m.productId = Integer.valueOf(item.getName());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        m.category = type;
                        m.lastModified = item.lastModified();
                        m.isOfficial = true;
                        // FONT packages are kept only when enabled; packages of every other type
                        // are kept unconditionally.
                        if (m.category != MaterialType.FONT || m.isEnabled()) {
                            material.add(m);
                        }
                    } else {
                        item.delete();
                    }
                }
            }
            // The charge image root follows the same counterpart and delete rule as the official
            // root, marks packages non-official and applies no FONT filter.
            if (readCharge) {
                String rootCharge = getImageRoot(type, false);
                File[] chargeFiles = new File(rootCharge).listFiles();
                if (chargeFiles != null) {
                    for (File item : chargeFiles) {
                        File counterpart = new File(typeDir + item.getName());
                        if (counterpart != null && counterpart.exists()) {
                            DecorationPackage m = MaterialFactory.createMaterial(type, item.getPath());
                            try {
                                m.productId = Integer.valueOf(item.getName());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                continue;
                            }
                            m.category = type;
                            m.lastModified = item.lastModified();
                            m.isOfficial = false;
                            material.add(m);
                        } else {
                            item.delete();
                        }
                    }
                }
            }
        }
        if (material != null) {
            sortMaterials(material);
        }
        return material;
    }

    /**
     * Merges the three decoration types, including charge items, into one sorted list and appends
     * a local-accessory placeholder. If the HOT sort JSON is non-blank, the packages it names are
     * then moved to the end in JSON order. A null context returns an empty list.
     */
    public static List<DecorationPackage> loadAllMaterials(Context context) {
        List<DecorationPackage> sortedModel = new ArrayList();
        List<DecorationPackage> unsortedModel = new ArrayList();
        if (context == null) {
            return unsortedModel;
        }

        MaterialType[] typesToLoad = new MaterialType[]{MaterialType.ACCESSORY, MaterialType.STICKER, MaterialType.TEXT};
        for (int i = 0; i < typesToLoad.length; i++) {
            // sortedModel only holds each call's result here; further down it is reused as the
            // list of packages picked by the JSON.
            sortedModel = loadMaterials(typesToLoad[i], Boolean.valueOf(true), context);
            unsortedModel.addAll(sortedModel);
        }
        Collections.sort(unsortedModel);

        // The placeholder has productId 0 and is added after sorting, so it sits after all loaded
        // packages unless the JSON reorder moves packages behind it. A 0 in the JSON also picks
        // the placeholder.
        DecorationPackage localDecoration = new DecorationPackage();
        localDecoration.productId = 0;
        localDecoration.category = MaterialType.ACCESSORY;
        localDecoration.productName = context.getString(R.string.local_accessory);
        unsortedModel.add(localDecoration);

        String hotNetworkString = FeatureFlags.getSortJson(MaterialType.HOT);
        if (!hotNetworkString.trim().equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(hotNetworkString);
                // Maps productId to package in list order. If two packages share an id, put keeps
                // the later one.
                Map<Integer, DecorationPackage> idMap = new LinkedHashMap();
                int j;
                for (j = 0; j < unsortedModel.size(); j++) {
                    idMap.put(Integer.valueOf(unsortedModel.get(j).productId), unsortedModel.get(j));
                }
                sortedModel.clear();
                for (j = 0; j < jsonArray.length(); j++) {
                    // Removing each id from the map means an id repeated in the JSON is picked
                    // once. Ids that match no package are ignored.
                    DecorationPackage model = idMap.remove(Integer.valueOf(jsonArray.getInt(j)));
                    if (model != null) {
                        sortedModel.add(model);
                    }
                }
                // removeAll drops every element equal to a picked package, and addAll appends the
                // picked packages in JSON order. For example, sorted [A1, B2, C3, P0] with JSON
                // [3, 1] ends as [B2, P0, C3, A1].
                unsortedModel.removeAll(sortedModel);
                unsortedModel.addAll(sortedModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return unsortedModel;
    }

    /**
     * Loads charge packages only, reading each type's ".charge_conf" directory. Each package is
     * built directly from the file text, marked non-official with DOWNLOAD_SUCCESS, and stamped
     * with the conf file's modification time.
     */
    public static List<DecorationPackage> loadAllMaterialsOfType(Context context, MaterialType type) {
        List<DecorationPackage> material = new ArrayList();
        MaterialType[] typesToLoad = null;
        if (type == MaterialType.HOT) {
            typesToLoad = new MaterialType[]{MaterialType.HOT};
        } else if (type == MaterialType.ACCESSORY) {
            typesToLoad = new MaterialType[]{MaterialType.ACCESSORY};
        } else if (type == MaterialType.STICKER) {
            typesToLoad = new MaterialType[]{MaterialType.STICKER};
        } else if (type == MaterialType.TEXT) {
            typesToLoad = new MaterialType[]{MaterialType.TEXT};
        } else if (type == MaterialType.ALL) {
            typesToLoad = new MaterialType[]{MaterialType.ACCESSORY, MaterialType.STICKER, MaterialType.TEXT};
        }
        int count = typesToLoad.length;
        for (int i = 0; i < count; i++) {
            MaterialType itemType = typesToLoad[i];
            String confRoot = getConfRoot(itemType, false);
            List<File> confFiles = null;
            File[] files = new File(confRoot).listFiles();
            // A missing or empty conf directory leaves confFiles null, and the type is skipped.
            if (files != null && files.length > 0) {
                confFiles = Arrays.asList(files);
            }
            if (confFiles != null && confFiles.size() != 0) {
                for (File confFile : confFiles) {
                    String confPath = confFile.getPath();
                    if (new File(confPath).exists()) {
                        try {
                            String line;
                            StringBuilder stringBuilder = new StringBuilder();
                            InputStream is = new FileInputStream(confPath);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            while (true) {
                                line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                stringBuilder.append(line);
                                stringBuilder.append('\n');
                            }
                            is.close();
                            DecorationPackage m = new DecorationPackage(stringBuilder.toString(), true, context);
                            m.isOfficial = false;
                            m.downloadState = DecorationPackage.DownloadState.DOWNLOAD_SUCCESS;
                            m.lastModified = confFile.lastModified();
                            m.category = itemType;
                            // The check uses the charge conf root for the conf entry, while the
                            // image and data directories that isDownloaded checks lie under the
                            // type directory.
                            if (isDownloaded(m.category, m.productId, m.isOfficial)) {
                                material.add(m);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
        sortMaterials(material);
        return material;
    }

    /**
     * Returns image-root entries rather than packages. FRAME_N and FRAME_HV each load both frame
     * types, HV first, and JIGSAW_BG and JIGSAW_F each load only their own type. Any other type
     * gives an empty list. readCharge is unboxed, so it must not be null.
     */
    public static List<File> listMaterialFiles(MaterialType type, Boolean readCharge, Context context) {
        List<File> newFileList = new ArrayList();
        MaterialType[] typesToLoad = null;
        if (type == MaterialType.FRAME_N || type == MaterialType.FRAME_HV) {
            typesToLoad = new MaterialType[]{MaterialType.FRAME_HV, MaterialType.FRAME_N};
        } else if (type == MaterialType.JIGSAW_BG) {
            typesToLoad = new MaterialType[]{MaterialType.JIGSAW_BG};
        } else if (type == MaterialType.JIGSAW_F) {
            typesToLoad = new MaterialType[]{MaterialType.JIGSAW_F};
        }
        if (typesToLoad != null) {
            for (int i = 0; i < typesToLoad.length; i++) {
                MaterialType itemType = typesToLoad[i];
                // Image entries in both roots are matched by name against this type directory
                // prefix.
                String prefix = getTypeDir(itemType);
                String rootType = getImageRoot(itemType, true);
                File[] files1 = new File(rootType).listFiles();
                File[] files2;
                int count;
                if (files1 != null) {
                    count = files1.length;
                    for (int j = 0; j < count; j++) {
                        File item = files1[j];
                        File counterpart = new File(prefix + item.getName());
                        if (counterpart != null && counterpart.exists()) {
                            newFileList.add(item);
                        } else {
                            // An entry without a counterpart is deleted from disk, not just
                            // skipped.
                            item.delete();
                        }
                    }
                }
                if (readCharge) {
                    String rootCharge = getImageRoot(itemType, false);
                    files2 = new File(rootCharge).listFiles();
                    if (files2 != null) {
                        count = files2.length;
                        for (int j = 0; j < count; j++) {
                            File item = files2[j];
                            File counterpart = new File(prefix + item.getName());
                            if (counterpart != null && counterpart.exists()) {
                                newFileList.add(item);
                            } else {
                                item.delete();
                            }
                        }
                    }
                }
            }
            if (newFileList != null) {
                // Sorts newest first by modification time. Collections.sort is stable, so entries
                // with equal times keep their scan order.
                Collections.sort(newFileList, new Comparator<File>() {
                    public int compare(File object1, File object2) {
                        int result;
                        if (object1.lastModified() > object2.lastModified()) {
                            result = -1;
                        } else if (object1.lastModified() < object2.lastModified()) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                        return result;
                    }
                });
            }
        }
        return newFileList;
    }

    /**
     * The id -4 always counts as downloaded. isOfficial selects the official or charge roots.
     */
    public static boolean isDownloaded(MaterialType type, int itemId, boolean isOfficial) {
        if (itemId == -4) {
            return true;
        }
        // For non-decoration types, only the item's image-root path matters: a directory counts if
        // it is non-empty, and a plain file counts as it is.
        if (type.isNotDecoration()) {
            File itemPath = new File(getItemDirOf(type, isOfficial, itemId));
            if (!itemPath.exists()) {
                return false;
            }
            if (itemPath.isDirectory()) {
                File[] files = itemPath.listFiles();
                return files != null && files.length > 0;
            }
            return true;
        }
        // A decoration item needs a conf entry named by its id under the chosen conf root.
        File f = new File(getConfRoot(type, isOfficial) + itemId);
        if (f.exists()) {
            String prefix = getItemDataDir(type, itemId);
            String imageDir = getItemImageDir(type, itemId);
            // The image and data directories come from the type directory whatever isOfficial is.
            // The method returns on the first image that has a same-named data entry, and images
            // listed before that match are deleted. With images a, b (listed in that order) and
            // data b, image a is removed and the result is true.
            File[] files2 = new File(imageDir).listFiles();
            if (files2 != null) {
                int count = files2.length;
                for (int i = 0; i < count; i++) {
                    File item = files2[i];
                    File counterpart = new File(prefix + item.getName());
                    if (counterpart != null && counterpart.exists()) {
                        return true;
                    }
                    item.delete();
                }
            }
        }
        return false;
    }

    /**
     * Returns the content with every line ending in '\n' (an empty file gives ""), or null when
     * the file is missing or reading fails.
     */
    public static String readFileText(String file) {
        File f = new File(file);
        if (f == null || !f.exists()) {
            return null;
        }
        try {
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            is.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the id from the name of the file's parent directory: ".../12/icon" gives 12. The
     * result is 0 when the file does not exist or the name is not a number.
     */
    public static int parseIdFromParentDir(String filePath) {
        int id = 0;
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        }
        String parentName = f.getParentFile().getName();
        try {
            id = Integer.valueOf(parentName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Null or zero-length input returns null rather than an empty array. Otherwise a new array
     * keeps the non-null, non-empty entries in order, so ["a", "", "b", null] gives ["a", "b"],
     * and whitespace-only strings are kept.
     */
    public static String[] removeEmptyStrings(String[] src) {
        String[] arr = null;
        if (!(src == null || src.length == 0)) {
            List<String> items = Arrays.asList(src);
            List<String> newItems = new ArrayList();
            if (items != null && items.size() > 0) {
                String[] itemArray = items.toArray(new String[0]);
                int count = itemArray.length;
                for (int i = 0; i < count; i++) {
                    String item = itemArray[i];
                    if (item != null && item.length() > 0) {
                        newItems.add(item);
                    }
                }
                arr = new String[newItems.size()];
                newItems.toArray(arr);
            }
        }
        return arr;
    }

    /**
     * Each of the 35 names here is also a key in initTypeMap, so every id in this table resolves
     * to a MaterialType through typeOfId. A new type needs an entry in both tables.
     */
    private static void initTypeNames() {
        if (typeNames == null) {
            typeNames = new SparseArray();
            typeNames.put(39, "recommand");
            typeNames.put(1111, "picks");
            typeNames.put(37, "all");
            typeNames.put(1, "accessory");
            typeNames.put(5, "sticker");
            typeNames.put(45, "purchased_decoration");
            typeNames.put(3, "text");
            typeNames.put(6, "hot");
            typeNames.put(11, "jigsaw_bg");
            typeNames.put(13, "jigsaw_frame");
            typeNames.put(23, "jigsaw_poster");
            typeNames.put(25, "collage_free");
            typeNames.put(51, "collage_simple");
            typeNames.put(56, "collage_simple11");
            typeNames.put(55, "collage_simple34");
            typeNames.put(52, "jigsaw_sticker");
            typeNames.put(53, "collage_joint");
            typeNames.put(54, "collage_classic");
            typeNames.put(41, "nb_mv");
            typeNames.put(42, "nb_ktv");
            typeNames.put(43, "nb_news");
            typeNames.put(7, "frame_n");
            typeNames.put(9, "frame_hv");
            typeNames.put(61, "bubble");
            typeNames.put(71, "mosaic");
            typeNames.put(81, "scrawl");
            typeNames.put(121, "font");
            typeNames.put(91, "effect_portrait");
            typeNames.put(92, "effect_classic");
            typeNames.put(93, "effect_scene");
            typeNames.put(94, "effect_art");
            typeNames.put(111, "makeup_festival");
            typeNames.put(112, "makeup_movie");
            typeNames.put(113, "makeup_cartoon");
            typeNames.put(114, "makeup_others");
        }
    }

    private static void initTypeMap() {
        if (typeByName == null) {
            typeByName = new HashMap();
            typeByName.put("recommand", MaterialType.RECOMMAND);
            typeByName.put("picks", MaterialType.PICKS);
            typeByName.put("all", MaterialType.ALL);
            typeByName.put("accessory", MaterialType.ACCESSORY);
            typeByName.put("sticker", MaterialType.STICKER);
            typeByName.put("text", MaterialType.TEXT);
            typeByName.put("hot", MaterialType.HOT);
            typeByName.put("purchased_decoration", MaterialType.PURCHASED_DECORATION);
            typeByName.put("jigsaw_bg", MaterialType.JIGSAW_BG);
            typeByName.put("jigsaw_frame", MaterialType.JIGSAW_F);
            typeByName.put("jigsaw_poster", MaterialType.JIGSAW_POSTER);
            typeByName.put("collage_free", MaterialType.JIGSAW_FREE);
            typeByName.put("collage_simple", MaterialType.JIGSAW_SIMPLE);
            typeByName.put("collage_simple11", MaterialType.JIGSAW_SIMPLE_1_1);
            typeByName.put("collage_simple34", MaterialType.JIGSAW_SIMPLE_3_4);
            typeByName.put("jigsaw_sticker", MaterialType.JIGSAW_STICKER);
            typeByName.put("collage_joint", MaterialType.JIGSAW_JOINT);
            typeByName.put("collage_classic", MaterialType.JIGSAW_CLASSIC);
            typeByName.put("nb_mv", MaterialType.NB_MV);
            typeByName.put("nb_ktv", MaterialType.NB_KTV);
            typeByName.put("nb_news", MaterialType.NB_NEWS);
            typeByName.put("frame_n", MaterialType.FRAME_N);
            typeByName.put("frame_hv", MaterialType.FRAME_HV);
            typeByName.put("bubble", MaterialType.BUBBLE);
            typeByName.put("mosaic", MaterialType.MOSAIC);
            typeByName.put("scrawl", MaterialType.SCRAWL);
            typeByName.put("font", MaterialType.FONT);
            typeByName.put("effect_portrait", MaterialType.EFFECT_PORTRAIT);
            typeByName.put("effect_classic", MaterialType.EFFECT_CLASSIC);
            typeByName.put("effect_scene", MaterialType.EFFECT_SCENE);
            typeByName.put("effect_art", MaterialType.EFFECT_ART);
            typeByName.put("makeup_festival", MaterialType.MAKEUP_FESTIVAL);
            typeByName.put("makeup_movie", MaterialType.MAKEUP_MOVIE);
            typeByName.put("makeup_cartoon", MaterialType.MAKEUP_CARTOON);
            typeByName.put("makeup_others", MaterialType.MAKEUP_OTHERS);
        }
    }

    /**
     * Chains id to name to type. An unknown id such as 2 gives a null name, which typeOfName turns
     * into ACCESSORY.
     */
    public static MaterialType typeOfId(int materialTypeId) {
        if (typeByName == null) {
            initTypeMap();
        }
        return typeOfName(nameOfId(materialTypeId));
    }

    /**
     * A null or empty name gives ACCESSORY, while a non-empty name missing from the map gives
     * null.
     */
    public static MaterialType typeOfName(String materialTypeName) {
        if (typeByName == null) {
            initTypeMap();
        }
        MaterialType materialType = MaterialType.ACCESSORY;
        if (!TextUtils.isEmpty(materialTypeName)) {
            materialType = typeByName.get(materialTypeName);
        }
        return materialType;
    }

    /**
     * Sorts in place using DecorationPackage's own compareTo ordering.
     */
    public static void sortMaterials(List<DecorationPackage> material) {
        Collections.sort(material);
    }
}
