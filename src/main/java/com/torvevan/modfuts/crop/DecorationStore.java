/*
 * Builds the list of decoration packages shown to the user and fills each with its items.
 * loadPackages takes every package from MaterialRepository and appends a recent-use package with
 * productId -1. refreshCounts then fills items and itemCount: recent packages from RecentStore,
 * built-in packages (productId 0) from the asset folder named by their category, and downloaded
 * ones from config files that pair with icon files on disk. A second pass drops invisible
 * packages, sets the recent one aside, and turns asset names into category-relative paths.
 * packages and recentPackage are assigned only in loadPackages and createRecentPackage.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.AssetManager;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecorationStore {

    private Context context;

    private List<DecorationPackage> packages;
    private DecorationPackage recentPackage;

    public DecorationStore(Context context) {
        this.context = context;
    }

    /**
     * 加载最近使用包的效果项数
     */
    private void loadRecent(DecorationPackage decorationPackage) {
        // RecentStore is asked with a flag that is true for the recent package id -1; an empty
        // store leaves items untouched and the count at 0.
        if (RecentStore.getCount(decorationPackage.productId == -1) == 0)
            decorationPackage.itemCount = 0;
        else {
            List recent = RecentStore.getItems((decorationPackage.productId == -1));

            decorationPackage.items = recent;
            decorationPackage.itemCount = recent.size();
        }
    }

    private void refreshCounts(List<DecorationPackage> decorationPackages) {
        if (decorationPackages != null) {
            try {
                for (int i = 0; i < decorationPackages.size(); i++) {
                    DecorationPackage decorationPackage = decorationPackages.get(i);
                    MaterialType materialType = decorationPackage.category;

                    // The recent check runs before the enabled check, so a recent package is
                    // filled even when disabled.
                    if (decorationPackage.isRecent())
                        loadRecent(decorationPackage);
                    else if (decorationPackage.isEnabled()) {
                        if (decorationPackage.productId == 0)
                            loadAssetItems(decorationPackage);
                        else
                            loadFileItems(decorationPackage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadAssetItems(DecorationPackage decorationPackage) {
        String[] files = null;

        // An asset list already stored as a String[] is reused rather than listed again.
        if (decorationPackage.items != null &&
                decorationPackage.items instanceof String[])
            files = (String[]) decorationPackage.items;
        else {
            // Without a context, items and itemCount stay as they were.
            if (context == null)
                return;

            AssetManager assets = context.getAssets();
            try {
                files = assets.list(decorationPackage.category.getValue());
                files = MaterialRepository.removeEmptyStrings(files);
                decorationPackage.items = files;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (files != null)
            decorationPackage.itemCount = files.length;
        else
            decorationPackage.itemCount = 0;
    }

    private void loadFileItems(DecorationPackage decorationPackage) {
        List<File> files = null;

        if (decorationPackage.items != null &&
                decorationPackage.items instanceof List)
            files = (List<File>) decorationPackage.items;
        else {
            files = new ArrayList<File>();
            String configDir = MaterialRepository.getItemDataDir(
                    decorationPackage.category, decorationPackage.productId);
            String iconDir = MaterialRepository.getItemImageDir(
                    decorationPackage.category, decorationPackage.productId);
            // listFiles returns null for a missing folder, which leaves an empty list and a count
            // of 0.
            File[] iconFiles = new File(iconDir).listFiles();
            if (iconFiles != null) {
                for (File file : iconFiles) {
                    // Each icon is paired with a config file of the same name; an icon without one
                    // is deleted from disk.
                    File configFile = new File(configDir + file.getName());
                    if (configFile == null || !configFile.exists())
                        file.delete(); // 清理无效图标文件
                    else
                        files.add(configFile);
                }
            }
            // items holds the config files, not the icons.
            decorationPackage.items = files;
        }
        if (files != null)
            decorationPackage.itemCount = files.size();
        else
            decorationPackage.itemCount = 0;
    }

    public List<DecorationPackage> getPackages() {
        return packages;
    }

    public DecorationPackage getRecentPackage() {
        return recentPackage;
    }

    public void loadPackages() {
        List<DecorationPackage> decorationPackages =
                MaterialRepository.loadAllMaterials(context);
        DecorationPackage recentPack = new DecorationPackage();
        recentPack.productId = -1; // 默认为最近使用
        recentPack.productName = context.getString(R.string.recent_use);
        decorationPackages.add(recentPack); // 固定加入最近使用
        // Counts are filled before visibility filtering, so hidden packages are loaded too.
        refreshCounts(decorationPackages);

        List<DecorationPackage> decorationPacks = new ArrayList<DecorationPackage>();
        String[] files = null;
        DecorationPackage decorationPackage = null;
        for (int i = 0, len = decorationPackages.size(); i < len; i++) {
            decorationPackage = decorationPackages.get(i);
            if (!decorationPackage.isVisible())
                continue;
            if (decorationPackage.productId == -1) {
                recentPackage = decorationPackage;
                continue;
            }
            if (decorationPackage.productId == 0) {
                List<String> paths = new ArrayList<String>();
                String assetRoot = decorationPackage.category.getValue();
                // Built-in packages whose asset listing failed have no items and are left out
                // entirely.
                files = (String[]) decorationPackage.items;
                if (files == null)
                    continue;
                for (int k = 0, length = files.length; k < length; k++) {
                    // For example, asset "a.png" in a category whose value is "v" becomes
                    // "v/a.png".
                    String path = assetRoot + "/" + files[k];
                    paths.add(path);
                }
                decorationPackage.items = paths;
            }
            decorationPacks.add(decorationPackage);
        }
        packages = decorationPacks;
    }

    public DecorationPackage createRecentPackage() {
        DecorationPackage recentPack = new DecorationPackage();
        recentPack.productId = -1; // 默认为最近使用
        recentPack.productName = context.getString(R.string.recent_use);
        // Refreshes only the recent package and replaces recentPackage, leaving packages as it
        // was.
        loadRecent(recentPack);
        recentPackage = recentPack;
        return recentPackage;
    }

} // Class DecorationStore
