/*
 * Supplies the thumbnails of an editor's bottom material strip: an optional add entry at position
 * 0, then materials found on storage, then built-in asset materials, or, for a bubble category,
 * parsed bubble packages. The effect constructor fills these through loadFiles and the category
 * constructor through loadBubbles. Both set count, which getCount reports and every position check
 * uses. getView draws a thumbnail from decodeItem, loadBitmap or a bubble preview, depending on
 * how the adapter was built, and borders the position given to setSelected. The panel also calls
 * loadBitmap and reads sdFiles and assetNames directly.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.EffectType;
import com.torvevan.modfuts.exception.CryptoException;
import com.torvevan.modfuts.exception.GalleryException;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Total rows: 1 for the add entry if any, plus storage files and asset names for an effect
     * adapter, or bubble packages for a bubble adapter.
     */
    private int count = 0;

    /**
     * Set by exactly one of the two constructors while the other stays null; getView and
     * loadBitmap branch on which one is set.
     */
    private EffectType effect;
    private MaterialType category;
    /**
     * When true, position 0 is the add entry and every material index is shifted up by one.
     */
    private boolean withPlaceholder = true;
    private Context context;

    /**
     * A storage item's thumbnail is looked up as iconPath plus the data file's name, so both
     * directory strings are joined directly with file names.
     */
    private String iconPath;
    private String dataPath;
    AssetManager assets;
    /**
     * Asset file names listed after the storage files; null when listing the asset folder fails.
     */
    public String[] assetNames;


    /**
     * Storage data files, newest first; the panel reads this list directly to map positions back
     * to files.
     */
    public List<File> sdFiles = new ArrayList<File>();
    private List<DecorationPackage> dataItems = new ArrayList<DecorationPackage>();

    private DataChangeListener listener;
    private int selectedPosition = -1;

    private CropEditor editor;

    /**
     * For a bubble category: storage packages, sorted, followed by the built-in ones from
     * resources.
     */
    private List<DecorationPackage> bubbleItems = null;


    /**
     * Materials are scanned right away, so count is ready before the adapter is attached to a
     * view.
     */
    public GalleryAdapter(Context context, EffectType effect, boolean withPlaceholder, CropEditor editor) {
        this.context = context;
        this.editor = editor;
        this.effect = effect;
        loadFiles(withPlaceholder);
    }

    public GalleryAdapter(Context context, MaterialType category, boolean withPlaceholder, CropEditor editor) {
        this.context = context;
        this.editor = editor;
        this.category = category;
        // Only a non-frame bubble category loads anything; for any other category count stays 0.
        if (!this.category.isFrame() && this.category.equals(MaterialType.BUBBLE)) {
            loadBubbles(withPlaceholder);
        }
    }

    /*
     * 获取对应底部列表素材，有四个来源，1、iconpath,2、datapath,3、本地路径，4、assets路径
     */
    private void loadFiles(boolean withPlaceholder) {
        this.withPlaceholder = withPlaceholder;

        iconPath = PathUtils.getMaterialDir(effect);     //获取底部列表对应的小图文件路径
        dataPath = PathUtils.getImageDir(effect);     //获取大图数据文件路径
        // Position layout example: with the add entry, 2 storage files and 5 assets, count is 8;
        // position 0 is the add entry, 1–2 map to sdFiles[0–1] and 3–7 to assetNames[0–4].
        if (this.withPlaceholder)
            count = 1;
        else
            count = 0;

        //判断key 的有效性
        if (!CryptoKeyManager.isValid() && this.withPlaceholder) {

        } else if (this.withPlaceholder) {
            // Storage is scanned only when the add entry is shown and the crypto key is valid;
            // otherwise sdFiles stays empty and only assets are counted.
            sdFiles.clear();
            File dataDir = new File(dataPath);
            File[] files = dataDir.listFiles();
            File thumb;
            if (files != null) {
                File file;
                for (int i = 0, n = files.length; i < n; i++) {
                    file = files[i];
                    // A data file is listed when a thumbnail with the same name exists.
                    thumb = new File(iconPath + file.getName());
                    if (thumb != null && thumb.exists()) {
                        sdFiles.add(file);
                    } else {
                        // Otherwise the thumbnail name is the data name minus its last two
                        // characters, e.g. "abc12" gives "abc". If that thumbnail is missing too,
                        // the data file is deleted; if it exists, the file is neither listed nor
                        // deleted. A name shorter than two characters makes substring throw.
                        String tname = file.getName().substring(0, file.getName().length() - 2);
                        thumb = new File(iconPath + tname);
                        if (!thumb.exists())
                            file.delete();
                    }
                }
            }

            if (sdFiles != null)
                Collections.sort(sdFiles, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareFiles((File) lhs, (File) rhs);
                    }

                    // Orders by modification time, descending, so the newest file comes first;
                    // equal times compare as 0.
                    private int compareFiles(File f1, File f2) {
                        int result = 0;
                        if (f1.lastModified() > f2.lastModified()) {
                            result = -1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            result = 1;
                        }
                        return result;
                    }
                });

            if (sdFiles != null)
                count += sdFiles.size();
        }

        assets = context.getAssets();

        if (effect == EffectType.BUBBLE) {//根据config文件进行类map存储
            Resources r = context.getResources();
            // bubble_config is an array of array resources; the first string of each inner array
            // is taken as that bubble's asset name, kept in config order.
            TypedArray config = r.obtainTypedArray(R.array.bubble_config);
            assetNames = new String[config.length()];
            TypedArray ta = null;
            for (int index = 0; index < config.length(); index++) {
                int id = config.getResourceId(index, 0);
                ta = r.obtainTypedArray(id);

                assetNames[index] = ta.getString(0);
            }
            if (ta != null)
                ta.recycle();
            if (config != null)
                config.recycle();
        } else {
            try {//获取asset文件集合目录的列表
                // Lists the asset folder named by the effect key; on IOException assetNames stays
                // null and no asset rows are counted.
                assetNames = assets.list(effect.getKey());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (assetNames != null)
            count += assetNames.length;
    }

    /*
    * 由assets目录中通用的方式，获取到底部列表素材图片或者小图或者剪裁图
    * @param FileKind 代表是小图或者剪裁图
    * */
    private Bitmap decodeItem(int position, PathUtils.FileKind kind) throws GalleryException {
        // Uses the same mapping as loadFiles: after the add entry, indexes below sdFiles.size() +
        // offset are storage files and the rest up to count are assets; positions at or past count
        // return null.
        Bitmap bitmap = null;
        int offset = withPlaceholder ? 1 : 0;

        if (withPlaceholder && position == 0) {                                                         //0号位置是添加功能
            bitmap = null;
        } else if (withPlaceholder && sdFiles != null && position < sdFiles.size() + offset) {              //SD卡加载数据
            try {
                String path;
                if (kind == PathUtils.FileKind.ICON_FILE)                                                   //加载小图
                    path = iconPath;
                else if (kind == PathUtils.FileKind.DATA_FILE)                                              //加载剪裁图
                    path = dataPath;
                else
                    throw new GalleryException("BottomGalleryAdapter on sdcard");

                // The storage thumbnail and the data image share the file name; only the directory
                // differs.
                path += sdFiles.get(position - offset).getName();

                // Dynamic frame data images are not decoded here; the caller gets null.
                if (effect == EffectType.DYNAMIC_FRAME && kind == PathUtils.FileKind.DATA_FILE) {
                    return null;
                } else {
                    bitmap = BitmapFilters.loadBitmap(path);
                }

                if (bitmap == null)
                    return null;

            } catch (Exception e) {
                // Any load failure, as well as a null decode, reaches the caller as null.
                e.printStackTrace();
                return null;
            }
        } else if (position < count) {                                                                  //本地加载数据

            int sdCount = sdFiles != null ? sdFiles.size() : 0;

            BufferedInputStream in = null;

            try {
                String p = "/";
                String assetName;
                if (kind == PathUtils.FileKind.ICON_FILE) {                                                 //本地加载小图
                    // In non-Chinese locales, bubble thumbnails come from the key + "_en/" folder
                    // instead of key + "/".
                    if (effect == EffectType.BUBBLE && !LanguageUtils.isChineseLanguage(context))
                        p = "_en/";
                    else
                        p = "/";
                } else if (kind == PathUtils.FileKind.DATA_FILE) {                                          //本地加载剪裁图
                    p = "_img/";
                } else
                    throw new GalleryException("BottomGalleryAdapter on assets");

                // For example, with the add entry and 2 storage files, position 3 reads
                // assetNames[0].
                assetName = assetNames[position - sdCount - offset];

                if (kind == PathUtils.FileKind.DATA_FILE && effect == EffectType.FRAME) {
                } else if (kind == PathUtils.FileKind.DATA_FILE && effect == EffectType.FRAME_LAND) {
                }

                in = new BufferedInputStream(assets.open(effect.getKey() + p + assetName));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

                if (bitmap == null)
                    return null;

            } catch (IOException e) {
                // An IOException from opening or decoding the asset gives null.
                return null;
            }
        }

        return bitmap;
    }

    /*
    * 气泡数据包的读取
    * */
    private void loadBubbles(boolean withPlaceholder) {
        this.withPlaceholder = withPlaceholder;

        if (this.withPlaceholder)
            count = 1;
        else
            count = 0;

        if (bubbleItems == null)
            bubbleItems = new ArrayList<DecorationPackage>();

        //SD卡上拷贝进来的素材
        iconPath = MaterialRepository.getTypeDir(category);
        // Each subfolder of the image root is one bubble package; its folder name must be a number
        // and is used as the product id.
        dataPath = MaterialRepository.getImageRoot(category, true);
        File dataDir = new File(dataPath);
        File[] packages = dataDir.listFiles();
        if (packages != null) {
            for (File folder : packages) {                                  // 扫描SD卡上的气泡包
                if (folder != null) {
                    try {
                        if (folder.exists() && folder.isDirectory()) {
                            // A package counts only if it holds a config file; that file's text is
                            // parsed into a BubbleItem.
                            File config = new File(folder.getPath() + "/config");
                            if (config != null && config.exists() && config.isFile()) {//能够找到config文件
                                String configContent = MaterialRepository.readFileText(config.getPath());
                                if (configContent != null) {
                                    BubbleItem item = new BubbleItem(configContent);        //根据读取的config写入item
                                    item.setContext(context);
                                    // A non-numeric folder name throws NumberFormatException here;
                                    // it is caught below, so that package is skipped.
                                    item.setProductId(Integer.parseInt(folder.getName()));
                                    if (item.isEnabled())            //只添加有效的气泡
                                        bubbleItems.add(item);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Storage packages are sorted in their natural order before the built-ins are
            // appended, so the built-ins come after them.
            if (bubbleItems != null && bubbleItems.size() > 0)
                Collections.sort(bubbleItems);
        }

		/*
         * load local config data
		 */

        try {
            // Errors while reading the built-ins are only logged, and the bubbles added before the
            // failure are kept.
            Resources r = context.getResources();
            TypedArray config = r.obtainTypedArray(R.array.bubble_config);
            int id;
            TypedArray ta = null;
            for (int index = 0; index < config.length(); index++) {
                id = config.getResourceId(index, 0);
                ta = r.obtainTypedArray(id);
                BubbleItem b = new BubbleItem(ta);
                b.setContext(context);
                // Built-in bubbles use their index in bubble_config as product id.
                b.setProductId(index);
                if (b.isEnabled())    //显示有效的气泡
                    bubbleItems.add(b);
            }
            // recycle typedarray
            if (config != null)
                config.recycle();
            if (ta != null)
                ta.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This adapter counts rows only through bubbleItems; it leaves sdFiles empty and
        // assetNames null.
        count += bubbleItems.size();
    }

    //供外部调用的方法
    public Bitmap loadBitmap(int position, PathUtils.FileKind kind) throws GalleryException {
        // Public counterpart of decodeItem, used by the panel. A storage item is addressed by the
        // data file's full path, and its thumbnail path is derived from that by PathUtils.resolve.
        // Frame categories read assets from the category's folder instead of the effect's.
        Bitmap bitmap = null;
        int offset = withPlaceholder ? 1 : 0;

        if (withPlaceholder && position == 0) {
            bitmap = null;
        } else if (sdFiles != null && position < sdFiles.size() + offset) {
            try {
                String path;
                if (kind == PathUtils.FileKind.ICON_FILE)
                    path = PathUtils.resolve(sdFiles.get(position - offset).getPath());
                else if (kind == PathUtils.FileKind.DATA_FILE)
                    path = sdFiles.get(position - offset).getPath();
                else
                    path = null;

                if (path != null)
                    bitmap = BitmapFilters.loadBitmap(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position < count) {
            int sdCount = sdFiles != null ? sdFiles.size() : 0;

            BufferedInputStream in = null;

            try {
                String p;
                String assetName;
                if (kind == PathUtils.FileKind.ICON_FILE) {
                    p = "/";
                } else if (kind == PathUtils.FileKind.DATA_FILE) {
                    p = "_img/";
                } else
                    throw new GalleryException("BottomGalleryAdapter on assets");

                // The index skips the add entry and the storage files, e.g. with offset 1 and 2
                // files, position 3 gives assetNames[0].
                assetName = assetNames[position - sdCount - offset];
                if (category != null && category.isFrame())
                    in = new BufferedInputStream(assets
                            .open(category.getValue() + p + assetName));
                else
                    in = new BufferedInputStream(assets.open(effect.getKey() + p + assetName));
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {

            }
        }

        // An IOException or an unknown kind leaves bitmap null, and callers treat null as nothing
        // to show.
        return bitmap;
    }

    public List<DecorationPackage> getItems() {
        return dataItems;
    }

    /**
     * Out-of-range indexes are ignored; a valid one triggers a redraw, so getView moves the
     * highlight border.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < count) {
            selectedPosition = index;
            notifyDataSetChanged();
        }
    }

    public void setListener(DataChangeListener l) {
        listener = l;
    }

    /**
     * Returns null for the add entry and past the end; with the add entry, position 1 is
     * bubbleItems[0].
     */
    public DecorationPackage getBubble(int position) {
        int offset = withPlaceholder ? 1 : 0;
        if (bubbleItems != null && bubbleItems.size() + offset > position && (position - offset) >= 0)
            return bubbleItems.get(position - offset);
        else
            return null;
    }

    public boolean hasPlaceholder() {
        return withPlaceholder;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are exposed as bubble packages; an effect adapter never creates bubbleItems, so
        // there this returns null.
        return getBubble(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ImageView cleavageImage;

        Bitmap bitmap = null;
        try {
            // The thumbnail source depends on construction: a frame category uses loadBitmap, a
            // bubble category uses the package's preview, and everything else uses decodeItem on
            // the effect's directories.
            if (category != null && category.isFrame())
                bitmap = loadBitmap(position, PathUtils.FileKind.ICON_FILE);
            else if (category != null && category.equals(MaterialType.BUBBLE)) {
                if (position == 0 && withPlaceholder)
                    bitmap = null;
                else
                    bitmap = ((BubbleItem) getBubble(position)).getPreviewBitmap();
            } else
                bitmap = decodeItem(position, PathUtils.FileKind.ICON_FILE);

            // The selected row gets a bordered, tinted copy. Position 0 of a frame category is
            // never bordered, because for frames only position != 0 satisfies the second test.
            if (position == selectedPosition
                    && (category == null || (!category.isFrame() && !category.equals("bubble") || position != 0))) {
                Bitmap tintBitmap = BitmapFilters.makeBorderedBitmapScaled(bitmap,
                        context.getResources().getDimension(R.dimen.bitmap_border_default_width),
                        context.getResources().getColor(R.color.tint_color), 3);

                if (tintBitmap != null)
                    bitmap = tintBitmap;
            }
        } catch (GalleryException ge) {
            // Load errors are only logged; the row still renders with whatever bitmap was
            // obtained, possibly null.
            ge.printStackTrace();
        } catch (CryptoException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (withPlaceholder && position == 0) {                                                         //position 0 位置是添加功能
            itemView = inflater.inflate(R.layout.item_bottom_gallery_small, parent, false);
            // The inflated layout holds several item variants; only the child with the matching id
            // is kept as the row view.
            itemView = itemView.findViewById(R.id.decorate_frame_more_item);
            ImageView redArrow = (ImageView) itemView.findViewById(R.id.frame_bottom_bear);
            // An effect-based adapter has no category; its effect tells whether it lists frames.
            if (category != null && !category.isFrame() && FeatureFlags.getSortCount(category.getValue()) > 0) {
                // The red download icon appears when FeatureFlags reports a positive sort count
                // for a non-frame category, or reports frames for a frame adapter; otherwise the
                // square download icon is used.
                redArrow.setImageResource(R.drawable.material_download_red);
            } else if ((category != null ? category.isFrame() : effect.isFrame()) && FeatureFlags.hasFrame()) {
                redArrow.setImageResource(R.drawable.material_download_red);
            } else
                redArrow.setImageResource(R.drawable.material_square_download);
        } else {
            // A recycled view is reused unless it is the add-entry view. It can be recognized by
            // id because the returned row is the id-bearing child itself.
            if (convertView != null && convertView instanceof RelativeLayout && convertView.getId() != R.id.decorate_frame_more_item)
                itemView = convertView; // reuse
            else {// only load new layout when convertView is null or the
                // convertView comes from the decorate_frame_more_item
                itemView = inflater.inflate(R.layout.item_bottom_gallery_small, parent, false);

                // Cleavage rows use a plain ImageView variant; frame categories and all others use
                // a view holding a MaterialPreloadIconWidget.
                if (effect == EffectType.CLEAVAGE) {
                    itemView = itemView.findViewById(R.id.decorate_item_cleavage);
                } else {
                    if (category != null && category.isFrame())
                        itemView = itemView.findViewById(R.id.decorate_frame_item);
                    else
                        itemView = itemView.findViewById(R.id.decorate_item);
                }
            }
            if (effect == EffectType.CLEAVAGE) {
                cleavageImage = (ImageView) itemView.findViewById(R.id.image_cleavage);
                cleavageImage.setImageBitmap(bitmap);
            } else {
                ((MaterialPreloadIconWidget) itemView.findViewById(R.id.icon_widget)).setIconBitmap(bitmap);
            }
        }

        return itemView;
    }

    public static interface DataChangeListener {
    }
}
