/*
 * Supplies the items of the bottom gallery strip for frame and bubble materials, with an optional
 * "add more" item at position 0. For frame types the constructor runs setup, which collects
 * repository files, on-disk frame files that have a matching icon, and the asset file names, and
 * sums them into count. setFrameList later resets count to the size of a DecorationPackage list,
 * which getFrame and getItem index into. getView gets each icon from loadBitmap, from the
 * BubbleItem itself, or from loadBitmapSafe, and draws a border on the selected item. It then
 * binds the item into a MaterialPreloadIconWidget.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.exception.CryptoException;
import com.torvevan.modfuts.exception.GalleryException;
import com.torvevan.modfuts.effectlib.EffectType;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomGalleryAdapter extends BaseAdapter {
    /**
     * Number of positions reported to the list, including the "add more" item when there is one.
     */
    private int count = 0;
    private boolean hasAddItem = true;
    /**
     * -1 means nothing is selected; setSelectedIndex only accepts values from 0 to count - 1.
     */
    private int selectedIndex = -1;
    private Context context;
    private CropEditor controller;
    private MaterialType frameType;
    public List<File> files = new ArrayList<File>();
    private List<DecorationPackage> frameList = null;

    AssetManager assets;
    public String[] assetFileNames;

    private String dataDir;
    private String iconDir;
    private EffectType effectType;

    /**
     * BottomGalleryAdapter构造器
     *
     * @param ctx          用于加载项视图的上下文
     * @param frameType    效果项类型
     * @param addNewItem   是否在项的前面插入一个“添加更多”项
     * @param controller CropEditor
     */
    public BottomGalleryAdapter(Context ctx, MaterialType frameType, boolean addNewItem, CropEditor controller) {
        context = ctx;
        this.controller = controller;
        this.frameType = frameType;
        hasAddItem = addNewItem;

        // Every frame type is treated as FRAME_N; other types skip setup and report zero items
        // until setFrameList is called.
        if (this.frameType.isFrame()) {
            this.frameType = MaterialType.FRAME_N;
            setup(addNewItem);
        }
    }

    /**
     * 初始化图库
     * @param needMore 是否在项的前面插入一个“添加更多”项
     */
    private void setup(boolean needMore) {
        hasAddItem = needMore;
        if (hasAddItem) {
            // The "add more" item takes position 0, so it is counted before any material.
            count = 1;
        } else {
            count = 0;
        }

        // Starts from the repository's FRAME_N files; the data files found on disk are appended
        // after them.
        files = MaterialRepository.listMaterialFiles(MaterialType.FRAME_N,
                true, context);

        iconDir = PathUtils.getMaterialDir(EffectType.DYNAMIC_FRAME);
        dataDir = PathUtils.getImageDir(EffectType.DYNAMIC_FRAME);
        File dataFile = new File(dataDir);
        File[] addFiles = dataFile.listFiles();
        if (addFiles != null) {
            for (File file : addFiles) {
                File iconFile = new File(iconDir + file.getName());
                // A data file is kept only if an icon with the same name exists in iconDir; a data
                // file without its icon is deleted from disk.
                if (iconFile == null || !iconFile.exists()) {
                    file.delete();
                } else {
                    files.add(file);
                }
            }
        }

        //图标路径
        EffectType effect = EffectType.FRAME;
        // Uses the landscape frame directories when the crop view exists and is enabled; otherwise
        // the plain frame directories are used.
        if (controller.getCropView() != null && controller.getCropView().isEnabled()) {
            effect = EffectType.FRAME_LAND;
        }
        // These reassigned directories stay in the fields, so later path lookups in loadBitmapSafe
        // use the last effect scanned.
        iconDir = PathUtils.getMaterialDir(effect);
        dataDir = PathUtils.getImageDir(effect);

        dataFile = new File(dataDir);
        addFiles = dataFile.listFiles();
        if (addFiles != null) {
            for (File file : addFiles) {
                File iconFile = new File(iconDir + file.getName());
                if (iconFile == null || !iconFile.exists()) {
                    file.delete();
                } else {
                    files.add(file);
                }
            }
        }
        // Layout of the positions: "add more", then files, then assets. With the add item, 3 files
        // and 5 assets, count is 9.
        if (files != null) {
            count += files.size();
        }

        assets = context.getAssets();
        try {
            // The FRAME_N value is also the asset folder name; if listing fails, assetFileNames
            // stays null and no assets are counted.
            assetFileNames = assets.list(MaterialType.FRAME_N.getValue());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetFileNames != null) {
            count += assetFileNames.length;
        }
    }

    private Bitmap loadBitmapSafe(int position, PathUtils.FileKind kind) throws GalleryException {
        Bitmap bitmap = null;
        // offset shifts list positions past the "add more" item.
        int offset = hasAddItem ? 1 : 0;
        if (hasAddItem && position == 0) {
            bitmap = null;
        } else if (files != null && position < files.size() + offset) {
            try {
                String bmpPath;
                if (kind == PathUtils.FileKind.ICON_FILE) {
                    bmpPath = iconDir +
                            files.get(position - offset).getName();
                } else if (kind == PathUtils.FileKind.DATA_FILE) {
                    bmpPath = dataDir +
                            files.get(position - offset).getName();
                } else {
                    throw new GalleryException("BottomGalleryAdapter on sdcard");
                }
                // Dynamic frame data files are not decoded here, so this returns null.
                if (effectType == EffectType.DYNAMIC_FRAME && kind == PathUtils.FileKind.DATA_FILE) {
                    return bitmap;
                }
                bitmap = AssetBitmapLoader.loadDecryptedBitmap(bmpPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position < count) {
            int assetStartPos = 0;
            if (files != null) {
                assetStartPos = files.size();
            }
            try {
                String prefix = "";
                if (kind == PathUtils.FileKind.ICON_FILE) {
                    prefix = "/";
                    // Bubble icons use the "_en/" asset folder when the device language is not
                    // Chinese.
                    if (effectType == EffectType.BUBBLE && !LanguageUtils.isChineseLanguage(context)) {
                        prefix = "_en/";
                    }
                } else if (kind == PathUtils.FileKind.DATA_FILE) {
                    prefix = "_img/";
                } else {
                    throw new GalleryException("BottomGalleryAdapter on assets");
                }
                // Asset index is position minus the file count and the offset. For example,
                // position 6 with 3 files and the add item gives assetFileNames[2].
                String target = assetFileNames[position - assetStartPos - offset];
                BufferedInputStream i = new BufferedInputStream(assets.open(effectType.getKey() + prefix + target));
                bitmap = BitmapFactory.decodeStream(i);
                i.close();
            } catch (IOException e) {
                // Asset open or read failures return null rather than throwing.
                return null;
            }
        }
        return bitmap;
    }

    /**
     * 获取上次选择的效果项
     *
     * @return 上次选择的效果项
     * @see {@link #setSelectedIndex}
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 获取图像
     *
     * @param index    图像序列号
     * @param fileKind FileKind
     * @return 图像
     */
    public Bitmap loadBitmap(int index,
                             PathUtils.FileKind fileKind
    ) throws GalleryException {
        Bitmap bm = null;
        int offset = hasAddItem ? 1 : 0;
        // 第一项是“添加更多”项
        if (hasAddItem && index == 0) {
            bm = null;
        } else if (files != null && index < files.size() + offset) {
            try {
                if (fileKind == PathUtils.FileKind.ICON_FILE) {
                    // Icons come from the path PathUtils.resolve derives from the file's path;
                    // data uses the file path itself.
                    bm = AssetBitmapLoader.loadDecryptedBitmap(PathUtils.resolve(files.get(index - offset).getPath()));
                } else if (fileKind == PathUtils.FileKind.DATA_FILE) {
                    bm = AssetBitmapLoader.loadDecryptedBitmap(files.get(index - offset).getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (index < count) {
            int assetStartPos = 0;
            if (files != null) {
                assetStartPos = files.size();
            }
            try {
                String prefix = "";
                if (fileKind == PathUtils.FileKind.ICON_FILE) {
                    prefix = "/";
                } else if (fileKind == PathUtils.FileKind.DATA_FILE) {
                    prefix = "_img/";
                } else {
                    throw new GalleryException("BottomGalleryAdapter on assets");
                }
                String target = assetFileNames[index - assetStartPos - offset];

                BufferedInputStream i = null;
                // Frame assets are opened under the frame type's value; other assets under the
                // effect type's key.
                if (frameType != null && frameType.isFrame()) {
                    i = new BufferedInputStream(assets.open(frameType.getValue() + prefix + target));
                } else {
                    i = new BufferedInputStream(assets.open(effectType.getKey() + prefix + target));
                }
                bm = BitmapFactory.decodeStream(i);
                i.close();
            } catch (IOException e) {
                bm = null;
            }
        }
        return bm;
    }

    /**
     * 通过点击图库来设置选择的效果项
     *
     * @param selectedIndex 选择的效果项的索引
     */
    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range indexes are ignored without notifying the list.
        if (selectedIndex >= 0 && selectedIndex < count
                ) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the setup-based count: from here on, positions map to frameList entries after the
     * optional "add more" item.
     */
    public void setFrameList(ArrayList<DecorationPackage> list) {
        if (hasAddItem) {
            count = 1;
        } else {
            count = 0;
        }
        frameList = list;
        count += frameList.size();
        notifyDataSetChanged();
    }

    public DecorationPackage getFrame(int position) {
        int offset = hasAddItem ? 1 : 0;
        // Position 0 with the add item, or a position past the list, gives null. For example, with
        // the add item, position 1 returns frameList.get(0).
        if (frameList != null && frameList.size() + offset > position && (position - offset) >= 0) {
            return frameList.get(position - offset);
        }
        return null;
    }

    public int findFramePosition(int materialId) {
        if (frameList != null) {
            for (int i = 0; i < frameList.size(); i++) {
                // Returns the gallery position, offset included, of the first package with this
                // product id, or -1 if none matches.
                if (frameList.get(i).getProductId() == materialId) {
                    int offset = hasAddItem ? 1 : 0;
                    return i + offset;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 获得效果项数量
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * 获得一个效果项
     */
    @Override
    public Object getItem(int position) {
        // Returns null for the "add more" item and for positions outside frameList.
        DecorationPackage item = getFrame(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * 获得一个效果项视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bitmap bm = null;
        try {
            if (frameType != null && frameType.isFrame()) {
                bm = loadBitmap(position, PathUtils.FileKind.ICON_FILE);
            } else if (frameType != null && frameType.equals(MaterialType.BUBBLE)) {
                if (position == 0 && hasAddItem) {
                    bm = null;
                } else {
                    bm = ((BubbleItem) getFrame(position)).getBitmap();
                }
            } else {
                bm = loadBitmapSafe(position, PathUtils.FileKind.ICON_FILE);
            }
            // The border is drawn only on the selected position, and never on position 0 of a
            // frame gallery.
            if (position == selectedIndex &&
                    ((frameType == null || !frameType.isFrame() || position != 0) &&
                            (frameType == null || !frameType.equals("bubble") || position != 0))
                    ) {
                Resources resources = context.getResources();
                float thickness = resources.getDimension(R.dimen.bitmap_border_default_width);
                Bitmap bordered = BitmapFilters.makeBorderedBitmapScaled(bm, thickness,
                        resources.getColor(R.color.tint_color),
                        3);
                // If the bordered copy could not be made, the plain icon is shown.
                if (bordered != null) {
                    bm = bordered;
                }
            }
        } catch (GalleryException e) {
            e.printStackTrace();
        } catch (CryptoException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError error){
            error.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout;
        // 第一项是“添加更多”项
        if (hasAddItem && position == 0) {
            layout = (RelativeLayout) inflater
                    .inflate(
                            R.layout.item_bottom_gallery_small,
                            parent, false)
                    .findViewById(R.id.decorate_frame_more_item);
            ImageView icon = (ImageView) layout.findViewById(R.id.frame_bottom_bear);
            // A red download icon is shown when FeatureFlags reports a positive sort count for
            // this frame type.
            if (FeatureFlags.getSortCount(frameType.getValue()) > 0) {
                icon.setImageResource(R.drawable.material_download_red);
            } else {
                icon.setImageResource(R.drawable.material_square_download);
            }
        } else {
            // A recycled view is reused only if it is a RelativeLayout that is not the "add more"
            // item.
            if (convertView == null ||
                    !(convertView instanceof RelativeLayout) ||
                    convertView.getId() == R.id.decorate_frame_more_item) {
                View view = inflater.inflate(
                        R.layout.item_bottom_gallery_small,
                        parent, false);
                if (frameType != null && frameType.isFrame()) {
                    layout = (RelativeLayout) view.findViewById(R.id.decorate_frame_item);
                } else {
                    layout = (RelativeLayout) view.findViewById(
                            R.id.decorate_item);
                }
            } else {
                layout = (RelativeLayout) convertView;
            }
            // Normal items require a frame list of BubbleItem; a bubble keeps its own image to
            // apply, any other item stores the loaded bitmap before binding.
            BubbleItem item = (BubbleItem) getFrame(position);
            if (frameType != MaterialType.BUBBLE) item.setBitmap(bm);
            MaterialPreloadIconWidget widget = (MaterialPreloadIconWidget) layout.findViewById(R.id.icon_widget);
            // Binds the item into the icon widget and stores the widget on the item, so the item
            // can reach its widget later.
            widget.setMaterial(item, false, false, frameType.name() + "预下载");
            item.setIconWidget(widget);
        }
        return layout;
    }
}
