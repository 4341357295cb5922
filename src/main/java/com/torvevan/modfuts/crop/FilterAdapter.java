/*
 * Feeds a list of filter thumbnails to the crop editor. The constructor captures the editor's
 * current bitmap and starts a background load. That load reads custom filters from storage
 * folders, then built-in filters from typed-array resources, and renders each thumbnail by
 * applying the filter's effect to a square crop of the source. The new list is merged on the main
 * thread, and the post-execute step notifies the view and any load listener. When the host context
 * is not ready, position 0 is an extra header cell offering more materials, and every filter
 * shifts down by one.
 */
package com.torvevan.modfuts.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.EffectManager;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilterAdapter extends BaseAdapter {

    /**
     * Changed only by reloadFilters and by the merge runnable posted to the main looper.
     */
    private ArrayList<DecorationPackage> filters = new ArrayList<>();
    private MaterialType effectType;
    protected Context context;
    protected CropEditor host;
    /**
     * Holds a product id, not a list position; -1 means nothing is selected.
     */
    protected int selectedId = -1;
    /**
     * Starts true, so a listener set before the first load ends is called by onLoadResult and not
     * at once.
     */
    private boolean loading = true;
    private boolean loadSucceeded;
    private Bitmap sourceBitmap;
    private OnLoadListener listener;
    private ProgressDialog progressDialog;

    public FilterAdapter(Context context, MaterialType effectType, CropEditor host) {
        this.context = context;
        this.host = host;
        this.effectType = effectType;
        // Captured once; every later reload builds its thumbnails from this same bitmap.
        this.sourceBitmap = host.getCurrentBitmap();
        reloadFilters();
    }

    private int getHeaderCount() {
        // Returns 1 when the host context is not ready; that header cell takes position 0.
        return host.getHostContext().isReady() ? 0 : 1;
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.pd1));
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.listener = onLoadListener;
        // A listener set after loading has finished gets the stored result straight away, so it
        // still hears about the earlier load.
        if (!loading && this.listener != null) {
            listener.onLoad(loadSucceeded);
        }
    }

    protected int getItemLayoutId() {
        return R.layout.item_bounce_gallery_filters;
    }

    public void setSelectedId(int pos) {
        // Turns a position into a product id; the header or any position with no filter clears the
        // selection.
        if (getFilterAt(pos) != null) {
            selectedId = getFilterAt(pos).getProductId();
        } else {
            selectedId = -1;
        }
    }

    /**
     * Linear scan over getItemId; since the header's id is -1, asking for -1 returns 0 when a
     * header is shown.
     */
    public int getPositionOfId(int id) {
        int ret = -1;
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public int getCount() {
        return filters != null ? filters.size() + getHeaderCount() : 1;
    }

    public Filter getFilterAt(int position) {
        // Returns null for the header position and for an empty list. Otherwise the header offset
        // is subtracted: with a header, position 3 maps to list index 2.
        if (filters == null || filters.size() <= 0 || position > filters.size() || (position <= 0 && getHeaderCount() > 0)) {
            return null;
        } else {
            int ret = position - getHeaderCount();
            return (Filter) filters.get(ret);
        }
    }

    @Override
    public Object getItem(int position) {
        return getFilterAt(position);
    }

    @Override
    public long getItemId(int position) {
        return getFilterAt(position) != null ? getFilterAt(position).getProductId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        try {
            // A recycled view is reused only if it is a LinearLayout. A freshly inflated one
            // stores its holder as the default tag and its widget under a keyed tag.
            if (view == null || !(view instanceof LinearLayout)) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(getItemLayoutId(), parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
                view.setTag(R.id.material_item_widget, holder.widget);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Header cell: icon shown and widget hidden. The red download icon is used when
            // FeatureFlags reports a positive sort count for this effect type.
            if (position == 0 && !host.getHostContext().isReady()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.widget.setVisibility(View.INVISIBLE);
                holder.title.setText(R.string.material_more);
                if (FeatureFlags.getSortCount(effectType.getValue()) > 0) {
                    holder.icon.setImageResource(R.drawable.material_download_red);
                } else {
                    holder.icon.setImageResource(R.drawable.material_square_download);
                }
            } else {

                holder.icon.setVisibility(View.INVISIBLE);
                holder.widget.setVisibility(View.VISIBLE);
                Filter template = getFilterAt(position);
                holder.bind(template);
                // Highlighting compares product ids with selectedId, so a selection still holds
                // after the list is reordered.
                holder.widget.setSelected(selectedId == template.getProductId());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void reloadFilters() {
        // The dialog shown here is dismissed in onLoadResult. The list is cleared at once, so
        // until the merge runs the count covers only the header.
        showProgress();
        filters.clear();
        new FilterLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnLoadListener {
        void onLoad(boolean success);
    }

    private class FilterLoadTask extends AsyncTask {

        /**
         * run in the background thread
         *
         *
         * @return 0 if load filters successfully, -1 otherwise
         */
        protected Integer loadFilters(Object... args) {

            try {
                ArrayList<DecorationPackage> newFilters = new ArrayList<DecorationPackage>();

                MaterialRepository.getTypeDir(effectType);
                final String srcRoot = MaterialRepository.getImageRoot(effectType, true);
                File srcDir = new  File(srcRoot);
                // listFiles gives null when the folder is missing or is not a directory; then no
                // custom filters are loaded.
                File[] customFilters = srcDir.listFiles();
                if (customFilters != null) {
                    for (final File one : customFilters) {
                        if (one != null) {
                            try {
                                if (one.exists() && one.isDirectory()) {
                                    File configFile = new File(one.getPath() + "/config");
                                    // A custom folder without a regular "config" file is deleted
                                    // from storage.
                                    if (configFile == null || !configFile.exists() || !configFile.isFile()) {
                                        FileUtils.deleteDirectory(one.getPath());
                                        continue;
                                    }
                                    String json = MaterialRepository.readFileText(configFile.getPath());
                                    if (json == null) {
                                        continue;
                                    }

                                    Filter localFilter = new Filter(json, true, context);
                                    localFilter.category = effectType;
                                    localFilter.setContext(context);
                                    localFilter.setSelected(true);
                                    localFilter.setKey("CustomOneKeyFilter");
                                    String fileName = one.getName();
                                    // The folder name must be an integer product id; otherwise the
                                    // NumberFormatException below skips that folder without
                                    // deleting it.
                                    localFilter.setProductId(Integer.parseInt(fileName));
                                    localFilter.lastModified = configFile.lastModified();

                                    localFilter.load();
                                    if (localFilter.isEnabled()) {
                                        newFilters.add(localFilter);
                                    } else {
                                        // A custom folder whose config does not parse to an
                                        // enabled filter is deleted.
                                        FileUtils.deleteDirectory(one.getPath());
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (newFilters != null && newFilters.size() > 0) {
                        // Only the custom filters are sorted, by DecorationPackage's natural
                        // order; built-in filters are appended after them in resource order.
                        Collections.sort(newFilters);
                    }
                }


                // built-in filters

                int confId = R.array.effect_ren_xiang_conf;
                // Effect types without a case keep the portrait array. The art type picks between
                // two arrays by SDK level, with the cutoff at API 19.
                switch (effectType) {
                    case EFFECT_PORTRAIT:
                        confId = R.array.effect_ren_xiang_conf;
                        break;
                    case EFFECT_CLASSIC:
                        confId = R.array.effect_jingdian_conf;
                        break;
                    case EFFECT_SCENE:
                        confId = R.array.effect_qing_jing_conf;
                        break;
                    case EFFECT_ART:
                        confId = Build.VERSION.SDK_INT <= 19 ? R.array.effect_yi_shu_conf : R.array.effect_yi_shu_conf_50;
                        break;
                    default:
                        break;
                }
                Resources res = context.getResources();
                TypedArray types = res.obtainTypedArray(confId);

                try {
                    // fetch filter entry
                    for (int i = 0; i < types.length(); i++) {

                        // Each entry is a nested typed array: index 0 name, 1 effect key, 2 tag, 3
                        // product id.
                        TypedArray filter = res.obtainTypedArray(types.getResourceId(i, 0));
                        Filter localFilter = new Filter();
                        localFilter.setSelected(false);
                        localFilter.category = effectType;
                        localFilter.setContext(context);
                        localFilter.setProductId(filter.getInt(3, 0));
                        localFilter.productName = filter.getString(0);
                        localFilter.setKey(filter.getString(1));
                        localFilter.tag = filter.getString(2);
                        localFilter.load();

                        if (localFilter.isEnabled()) {
                            newFilters.add(localFilter);
                        }

                        filter.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                types.recycle();

                // Scales the shorter side to the icon size and centre-crops a square. With size 60
                // and a 400x300 source: the new width is 400*60/300 = 80, offsetX = 10, and the
                // crop covers x 10 to 70 of an 80x60 bitmap.
                int size = context.getResources().getDimensionPixelSize(R.dimen.bottom_effect_icon_bound);
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                int offsetX = 0;
                int offsetY = 0;
                Bitmap small = null;

                if (width < height) {
                    int newHeight = (int) ((float) height * size / width);
                    offsetY = (newHeight - size) / 2;
                    offsetX = 0;
                    height = newHeight;
                    width = size;
                } else {
                    int newWidth = (int) ((float) width * size / height);
                    offsetX = (newWidth - size) / 2;
                    offsetY = 0;
                    height = size;
                    width = newWidth;
                }

                small = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);

                Bitmap cropped = null;
                // A square source scales to exactly size x size with zero offsets, and then the
                // scaled bitmap is used directly.
                if (offsetX + size >= small.getWidth() && offsetY + size >= small.getHeight()) {
                    cropped = small;
                } else {
                    cropped = Bitmap.createBitmap(small, offsetX, offsetY, size, size);
                }
                // The scaled bitmap is recycled only when a separate crop was made and
                // createScaledBitmap returned a new object and not the source.
                if (small != cropped && small != sourceBitmap) {
                    small.recycle();
                }


                for (int j = 0; j < newFilters.size(); j++) {
                    // Each filter renders into its own copy of the crop, so effects never stack on
                    // one another.
                    Bitmap effect = Bitmap.createBitmap(cropped, 0, 0, size, size);

                    Filter tmp = (Filter) newFilters.get(j);
                    // Custom filters need their parsed config attached through setEffectConfig
                    // before rendering; built-in effects are created from the key alone.
                    if (tmp.isSelected()) {
                        CustomOneKeyFilter filter = (CustomOneKeyFilter) EffectManager.createEffectObject(tmp.getKey(), null);
                        filter.setEffectConfig(tmp);
                        EffectManager.getInstance(null).applyEffect(context, filter, effect, host);
                        tmp.setThumbnail(BitmapFilters.toRoundedBitmap(effect, 8.0F));
                    } else {
                        Object filter = EffectManager.createEffectObject(tmp.getKey(), null);
                        EffectManager.getInstance(null).applyEffect(context, filter, effect, host);
                        tmp.setThumbnail(BitmapFilters.toRoundedBitmap(effect, 8.0F));
                    }
                }
                // Recycled only after every per-filter copy has been made from it.
                cropped.recycle();

                // Merges by DecorationPackage equality, replacing existing entries in place. This
                // runs on the UI thread, posted ahead of onPostExecute, which then notifies.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < newFilters.size(); i++) {
                            DecorationPackage one = newFilters.get(i);
                            if (!filters.contains(one)) {
                                filters.add(one);
                            } else {
                                filters.set(filters.indexOf(one), one);
                            }
                        }
                    }
                });

                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return -1;
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Stores the outcome so a listener registered later can still be told, then dismisses the
         * dialog and refreshes the list.
         */
        protected void onLoadResult(Integer result) {
            try {
                hideProgress();
                loading = false;
                loadSucceeded = (result == 0);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onLoad(loadSucceeded);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFilters(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Resets the flags so a listener set during a reload waits for that reload's result.
            loading = true;
            loadSucceeded = false;
        }
    }

    /**
     * Caches the three child views of an item so getView does not search them again.
     */
    private class ViewHolder {
        TextView title;
        ImageView icon;
        MaterialFilterIconWidget widget;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.text);
            icon = (ImageView) convertView.findViewById(R.id.effect_icon);
            widget = (MaterialFilterIconWidget) convertView.findViewById(R.id.widget_material_item);
        }

        public void bind(Filter filter) {
            title.setText(filter.productName);
            // Every binding passes the filter as not downloaded, with no network error, under a
            // fixed tag string.
            boolean downloaded = false;
            boolean networkError = false;
            String tag = "编辑场景预下载";
            widget.setMaterial(filter, downloaded, networkError, tag);
        }
    }
}
