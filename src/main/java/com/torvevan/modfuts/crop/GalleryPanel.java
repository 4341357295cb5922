/*
 * Connects a bottom gallery view to a GalleryAdapter for one effect and turns clicks into material
 * for the editor. A click highlights the row and then goes one of two ways. handleLayerSelection
 * swaps the blush or eyeline layers in the CropEditor session while keeping their placement.
 * loadItemBitmap decodes the chosen storage or asset material into a mutable copy and passes it
 * with its position to OnBitmapReadyListener. Some frame items are passed as an EffectItem with no
 * bitmap, and lace frames packed in a zip are first extracted by ExtractFrameTask on a background
 * thread.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.EffectItem;
import com.torvevan.modfuts.effectlib.EffectType;
import com.torvevan.modfuts.exception.CryptoException;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialType;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.List;

public class GalleryPanel extends BasePanel implements AdapterView.OnItemClickListener {
    protected GalleryAdapter adapter;
    private OnItemSelectedListener itemClickListener;
    private EffectType effect;

    private Activity activity = null;
    private OnBitmapReadyListener bitmapListener = null;
    /**
     * Shared with ExtractFrameTask, which creates this dialog before extraction and dismisses it
     * afterwards.
     */
    private Dialog progressDialog;    //显示进度条

    /**
     * Passed to the adapter, so positions mapped here with placeholderOffset agree with the
     * adapter's own offset.
     */
    private boolean hasPlaceholder = true;
    private int selectedIndex = -1;
    private EditorPanel host;
    /**
     * Number of session layers at the last blush or eyeline selection; being static, it is shared
     * by all panels.
     */
    public static int totalCount = 0;

    /*
     * 构造函数，初始化变量及view
     * gallery  对应galleryadpter
     */
    public GalleryPanel(EffectType effect, AdapterView gallery, OnBitmapReadyListener bitmapListener, EditorPanel panel) {
        this.host = panel;
        this.activity = panel.getActivity();
        this.effect = effect;
        // The key is set up before the adapter is built, because the adapter checks its validity
        // when scanning storage; a StackOverflowError during setup is ignored.
        try {
            CryptoKeyManager.initKey(activity);
        } catch (StackOverflowError e) {
        }
        // The makeup effects listed here, and a host that is already ready, get no add entry, so
        // every position is a material.
        if (this.effect == EffectType.BLUSH || this.effect == EffectType.EYELINE || this.effect == EffectType.COOLEYE
                || this.effect == EffectType.LIPSTICK || this.effect == EffectType.CLEAVAGE) {
            hasPlaceholder = false;
        }
        if (host.isReady())
            hasPlaceholder = false;
        this.bitmapListener = bitmapListener;

        // Without an explicit gallery, the host panel's own gallery view is used and made visible.
        if (gallery == null) {
            gallery = panel.getGalleryView();
            gallery.setVisibility(View.VISIBLE);
        }

        adapter = new GalleryAdapter(activity, this.effect, hasPlaceholder, host.getEditSession());

        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);

        // Each new adapter is recorded in the shared three-slot history.
        AdapterHistory.getInstance().push(adapter);
    }

    public GalleryPanel(EffectType effect, OnBitmapReadyListener bitmapListener, EditorPanel panel) {
        this(effect, null, bitmapListener, panel);
    }


    private int placeholderOffset() {
        return hasPlaceholder ? 1 : 0;
    }

    /*
     * 判断是否为新的框选素材
     */
    private boolean isFramePath(String path) {
        // Takes the parent directory name of the path, after its last slash, and drops the last
        // four characters. A path with no slash throws from substring.
        String res = path.substring(0, path.lastIndexOf("/"));
        String name = res.substring(res.lastIndexOf("/") + 1, res.length() - 4);
        // For example, "/m/abcd.zip/file" gives the parent "/m/abcd.zip" and then the name "abcd",
        // which is compared with these three values.
        return name.equals(MaterialType.FRAME_N.getValue()) || name.equals(EffectType.DYNAMIC_FRAME.getKey()) || name.equals(MaterialType.FRAME_N.getValue() + ".charge");
    }

    /*
    * 新增图层的处理，一般调用该方法即可获得图像或者剪裁图像的图层
    * */
    private void handleLayerSelection(int selectedIndex) {
        // Replaces the session's layers with the newly chosen material while keeping their
        // placement.
        CropEditor session = host.getEditSession();
        List<CropImageBase> list = session.getItems();
        totalCount = list.size();
        int counts = list.size();
        // With no layers yet, the new bitmap is loaded and layer 1 is selected in both the session
        // and its crop frame.
        if (counts == 0) {
            loadItemBitmap(selectedIndex);
            this.selectedIndex = selectedIndex;
            session.selectedIndex = 1;
            session.cropFrame.selectIndex(1);
        } else {
            // Clicking the current material again does nothing once two layers exist; with fewer
            // layers it is reloaded.
            if (this.selectedIndex != selectedIndex || counts < 2) {
                if (counts == 2) {
                    // The old selection and both matrices are saved before the two layers are
                    // removed, so the reloaded layers can be put back where the user placed them.
                    int oindex = session.selectedIndex;
                    Matrix om0 = list.get(0).getMatrix();
                    Matrix om1 = list.get(1).getMatrix();
                    session.removeItem(0);
                    session.removeItem(0);
                    // After the reload, entries 0 and 1 are read through the reference taken
                    // above. The listener must therefore leave at least two layers in the list
                    // that getItems returned.
                    loadItemBitmap(selectedIndex);

                    // Unless zOrderToggle is set, the first layer is moved to the end, swapping
                    // the two layers' order before the matrices are reapplied by index.
                    if (!session.zOrderToggle) {
                        CropImageBase d = list.get(0);
                        list.remove(0);
                        list.add(d);
                    }
                    CropImageBase im0 = list.get(0);
                    CropImageBase im1 = list.get(1);
                    im0.setMatrix(om0);
                    im1.setMatrix(om1);
                    session.activeIndex = oindex;
                    // A negative saved selection means nothing was selected, so the crop frame's
                    // selection is reset instead.
                    if (oindex >= 0)
                        session.cropFrame.selectIndex(1);
                    else
                        session.cropFrame.resetSelection();

                    this.selectedIndex = selectedIndex;
                } else if (counts == 1) {
                    int oindex = session.selectedIndex;
                    Matrix om0 = list.get(0).getMatrix();
                    session.removeItem(0);
                    loadItemBitmap(selectedIndex);
                    if (!session.zOrderToggle) {
                        CropImageBase d = list.get(0);
                        list.remove(0);
                        list.add(d);
                    }
                    CropImageBase im0 = list.get(0);
                    CropImageBase im1 = list.get(1);
                    im0.setMatrix(om0);
                    // With only one earlier layer, the second new layer takes the session's saved
                    // matrix.
                    im1.setMatrix(session.savedMatrix);
                    session.activeIndex = oindex;
                    if (oindex >= 0)
                        session.cropFrame.selectIndex(1);

                    this.selectedIndex = selectedIndex;
                }
            }
        }
    }

    /*
    * 加载底部gallery对应位置的素材图片，并交给监听器
    * */

    public void loadItemBitmap(int position) {
        if (adapter.hasPlaceholder() && position == 0)
            return;     // 0号位置是 添加

        Bitmap bitmap = null;
        Bitmap result = null;

        // Frame items that are not decoded here are reported as an EffectItem with a null bitmap,
        // and the method stops.
        if (effect == EffectType.FRAME && bitmapListener != null) {
            boolean success = false;
            EffectItem item = new EffectItem();
            // Storage frames whose parent folder passes isFramePath become enabled items. Their
            // icons live in the unzip directory under "frame/" when the path contains the FRAME_N
            // value, otherwise under "dynamicframe/", followed by the file name.
            if (adapter.sdFiles != null && position - placeholderOffset() < adapter.sdFiles.size()) {
                if (isFramePath(adapter.sdFiles.get(position - placeholderOffset()).getPath())) {
                    success = true;
                    item.enabled = true;
                    item.resourcePath = adapter.sdFiles.get(position - placeholderOffset()).getPath();
                    item.iconPath = item.resourcePath.contains(MaterialType.FRAME_N.getValue()) ?
                            ZipUtil.UNZIP_DIR + "frame/" + adapter.sdFiles.get(position - placeholderOffset()).getName() + "/"
                            : ZipUtil.UNZIP_DIR + "dynamicframe/" + adapter.sdFiles.get(position - placeholderOffset()).getName() + "/";
                }
            } else {
                String assetName;
                // The asset index skips the add entry and the storage files, matching the
                // adapter's layout.
                if (adapter.sdFiles != null)
                    assetName = adapter.assetNames[position - placeholderOffset() - adapter.sdFiles.size()];
                else
                    assetName = adapter.assetNames[position - placeholderOffset()];
                // Asset names containing "cf" become disabled items titled by the name without its
                // extension, e.g. "xcf.png" gives "xcf".
                if (assetName.contains("cf")) {
                    success = true;
                    item.enabled = false;
                    item.title = assetName;
                    if (item.title.contains(".")) {
                        item.title = item.title.substring(0, item.title.lastIndexOf("."));
                    }
                }
            }

            if (success) {
                bitmapListener.onBitmapReady(null, item);
                return;
            }
        }

        // Load bitmap according to effect type
        try {
            // Non-frame effects take the adapter's data image; the listener receives a mutable
            // ARGB_8888 copy of it.
            if (!effect.isFrame()) {
                bitmap = adapter.loadBitmap(position, PathUtils.FileKind.DATA_FILE);
                if (bitmap == null)
                    return;

                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                if (adapter.sdFiles != null && position - placeholderOffset() < adapter.sdFiles.size()) {
                    // Storage frames whose path contains the FRAME_HV value are nine-patch lace
                    // frames, read from their extracted zip folder.
                    boolean use9patch = adapter.sdFiles.get(position - placeholderOffset()).getPath().contains(MaterialType.FRAME_HV.getValue());

                    if (use9patch) {
                        //take out 9path from zip
                        String zipFolderPath = ZipUtil.UNZIP_DIR + "frame_lace/" + adapter.sdFiles.get(position - placeholderOffset()).getName() + "/";
                        // The extracted folder holds a "v" image for portrait crop views and an
                        // "h" image for landscape ones.
                        String p9pBitmapPath = zipFolderPath + "v";
                        ImageZoomController cropView = host.getEditSession().getCropView();
                        if (cropView.isLandscape())
                            p9pBitmapPath = zipFolderPath + "h";
                        File p9pFile = new File(p9pBitmapPath);
                        // If the image is not extracted yet, the zip is unpacked in the background
                        // and ExtractFrameTask delivers the bitmap later, so this call returns
                        // without notifying the listener.
                        if (!p9pFile.exists()) {
                            File zipFolderDir = new File(zipFolderPath);
                            zipFolderDir.mkdirs();
                            new ExtractFrameTask(zipFolderPath, p9pBitmapPath, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            return;

                        } else {
                            bitmap = BitmapFactory.decodeFile(p9pBitmapPath);
                            if (bitmap != null) {
                                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            } else
                                return;
                        }
                    } else {
                        //从SD卡获取素材
                        bitmap = BitmapFilters.loadBitmap(adapter.sdFiles.get(position - placeholderOffset()).getPath());
                        if (bitmap == null) return;
                        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                } else {
                    //从apk内部获取素材文件
                    String assetName;
                    if (adapter.sdFiles != null)
                        assetName = adapter.assetNames[position - placeholderOffset() - adapter.sdFiles.size()];
                    else
                        assetName = adapter.assetNames[position - placeholderOffset()];

                    String p = "";
                    ImageZoomController cropView = host.getEditSession().getCropView();
                    // The orientation letter is joined straight to the asset name, e.g. landscape
                    // "x.png" opens the FRAME_N value + "_img/hx.png".
                    if (cropView.isLandscape())
                        p = "_img/h";
                    else
                        p = "_img/v";
                    BufferedInputStream in = new BufferedInputStream(activity.getAssets().open(MaterialType.FRAME_N.getValue() + p + assetName));
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    if (bitmap != null)
                        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    else
                        return;
                }
            }
        } catch (CryptoException e) {
            // Decryption errors show a short message; out-of-memory and other failures return
            // quietly, and in no case is the listener notified.
            ToastUtil.showShort(R.string.encrypt_decrypt_error);
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
            return;
        } catch (Exception e2) {
            return;
        }

        // Once its mutable copy exists, the decoded original is freed.
        if (result != bitmap && bitmap != null)
            bitmap.recycle();

        if (bitmapListener != null)
            bitmapListener.onBitmapReady(result, new Integer(position));
    }

    /**
     * Unzips one storage lace frame off the UI thread, then delivers its oriented image as
     * loadItemBitmap would, showing the host's progress dialog meanwhile.
     */
    private class ExtractFrameTask extends AsyncTask<Void, Void, Void> {
        private String targetDir;
        private String bitmapPath;
        private int position;

        public ExtractFrameTask(String targetDir, String bitmapPath, int position) {
            this.targetDir = targetDir;
            this.bitmapPath = bitmapPath;
            this.position = position;
        }

        protected Void extract(Void... args) {
            try {
                // The zip is looked up by position when the task runs, so it depends on the
                // adapter's storage list at that moment.
                ZipUtil.unzip(adapter.sdFiles.get(position - placeholderOffset()).getPath(), targetDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
            // If the image is still missing after extraction, the listener is not called, but the
            // dialog is still dismissed.
            if (bitmap != null) {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (copy != bitmap)
                    bitmap.recycle();
                if (bitmapListener != null) {
                    bitmapListener.onBitmapReady(copy, new Integer(position));
                }
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // extraction.
            progressDialog = host.createProgressDialog();
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return extract(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

    }

    public void setItemClickListener(OnItemSelectedListener l) {
        itemClickListener = l;
    }

    public void setDataChangeListener(GalleryAdapter.DataChangeListener l) {
        adapter.setListener(l);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection listener hears only about material positions, not about the add entry at
        // 0.
        if (itemClickListener != null && (position > 0 || hasPlaceholder == false))
            itemClickListener.onItemSelected(position);

        try {
            // The selection is set first, so the highlight moves even if loading fails.
            adapter.setSelected(position);

            if (effect == EffectType.BLUSH || effect == EffectType.EYELINE) {
                handleLayerSelection(position);
            } else {
                List<DecorationPackage> items = adapter.getItems();
                // The bitmap is loaded when the position is the add entry (loadItemBitmap then
                // returns at once), when the adapter's item list is empty, or when the position
                // lies past that list.
                if ((position <= 0 && hasPlaceholder) || items.size() <= 0 || position > items.size() - 1 + placeholderOffset()) {
                    loadItemBitmap(position);
                }
                adapter.notifyDataSetChanged();

            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnBitmapReadyListener {
        /**
         * data is an Integer position, or an EffectItem paired with a null bitmap for some frames.
         */
        public CropImageBase onBitmapReady(Bitmap bitmap, Object data);
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int index);
    }
}
