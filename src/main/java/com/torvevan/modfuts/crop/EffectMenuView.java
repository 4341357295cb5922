/*
 * Presents the one-tap effect menu: a selector of effect types, a horizontal gallery of filters
 * for the chosen type, an alpha slider and a hold-to-compare button. The constructor wires these
 * views, adds the editor's preview image, hidden and locked, to the editor container, and then
 * calls selectEffect for the initial type. selectEffect builds a fresh FilterAdapter whose load
 * callback either applies the original effect or replays a click on the remembered filter id.
 * Gallery clicks apply downloaded filters through the EditorPanel or start a download on the item
 * widget.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.filters.SmoothSkinProcessor;

import com.torvevan.modfuts.R;

import java.util.HashMap;

public class EffectMenuView extends RelativeLayout implements View.OnTouchListener, AdapterView.OnItemClickListener, BottomSelectorView.OnItemClickListener {
    private Context context;
    private CropEditor editor;
    private View rootView;
    private BottomSelectorView selector;
    /* 效果列表 */
    private HorizontalListView gallery;
    /* 滑动条 */
    public VerticalDegreeBarLayout alphaSeekBar;
    /* 滑动中的数字 */
    private TextView alphaText;
    /* 对比图 */
    private  TextView compareButton;
    /**
     * Its image view sits in the editor container and is shown or hidden by the compare button.
     */
    private CropImageBase previewView;
    private EditorPanel controller;

    /* 效果资源xml */
    private final int[] effectIds = {R.array.effect_ren_xiang_conf,
            R.array.effect_jingdian_conf,
            R.array.effect_qing_jing_conf,
            R.array.effect_yi_shu_conf_50};
    /**
     * Index i here matches selector item i and effectIds[i].
     */
    private final com.torvevan.modfuts.util.MaterialType[] effectTypes = { com.torvevan.modfuts.util.MaterialType.EFFECT_PORTRAIT, com.torvevan.modfuts.util.MaterialType.EFFECT_CLASSIC,
            com.torvevan.modfuts.util.MaterialType.EFFECT_SCENE, com.torvevan.modfuts.util.MaterialType.EFFECT_ART };

    /**
     * Per-name alpha values, read by getAlpha and written by putAlpha.
     */
    private HashMap<String, Integer> alphaMap;
    private com.torvevan.modfuts.util.MaterialType selectedEffect = null;
    /**
     * A filter product id, not a gallery position; -1 means none, and onLoad maps it back to a
     * position.
     */
    private int selectedIndex = -1;
    FilterAdapter adapter = null;
    /**
     * The title captured when comparing starts and restored when it ends.
     */
    private String savedTitle = "";

    public EffectMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectMenuView(Context context, AttributeSet attrs, CropEditor cropEditor, com.torvevan.modfuts.util.MaterialType selectedEffect, int selectedIndex) {
        this(context, attrs);
        // On API 19 and lower the fourth configuration is swapped; the array belongs to this
        // instance, so other instances are unaffected.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            effectIds[3] = R.array.effect_yi_shu_conf;
        }
        this.context = context;
        this.editor = cropEditor;
        this.controller = this.editor.getHostContext();
        this.selectedEffect = selectedEffect;
        this.selectedIndex = selectedIndex;

        rootView = LayoutInflater.from(context).inflate(R.layout.effect_menu_layout, this);
        selector = (BottomSelectorView) rootView.findViewById(R.id.effect_menu);
        selector.setOnItemClickListener(this);
        /* 初始化效果列表 */
        gallery = (HorizontalListView) rootView.findViewById(R.id.effect_menu_gallery);
        /* 初始化滑动条 */
        alphaSeekBar = (VerticalDegreeBarLayout) rootView.findViewById(R.id.effect_alpha_seekbar);
        alphaSeekBar.setVisibility(GONE);
        /* 初始化滑动中数字 */
        alphaText = (TextView) rootView.findViewById(R.id.effect_alpha_textview);
        alphaText.setVisibility(GONE);
        /* 初始化对比图 */
        compareButton = (TextView)rootView.findViewById(R.id.effect_compare);
        compareButton.setOnTouchListener(this);
        compareButton.setVisibility(INVISIBLE);
        /* 初始化预览图 */
        previewView = this.editor.getPreviewView();
        // The preview image starts hidden and cannot be moved or scaled.
        this.editor.getContainer().addView(previewView.getImageView());
        previewView.getImageView().setVisibility(View.GONE);
        /* 设置图片不可动 */
        previewView.setTranslateEnabled(false);
        previewView.setScaleEnabled(false);
        /* 初始化alpha map */
        alphaMap = new HashMap<String, Integer>();

        // A null selected type matches no item, so no selector item is marked.
        for (int i = 0; i < effectTypes.length; i++) {
            if (effectTypes[i].equals(this.selectedEffect)) {
                selector.setSelectedItem(i);
            }
        }

        // Builds the gallery for the initial type; after loading, the saved index or the original
        // is applied.
        selectEffect(this.selectedIndex, this.selectedEffect);
    }

    /**
     * For the selected art or scene type whose feature flag is not yet set, this sets the flag and
     * clears that item's badge; once both flags are set, the bottom menu's effect button loses its
     * new marker. The art and scene items end with their badges cleared whatever the flags hold.
     */
    private void updateNewBadges() {
        for (int i = 0; i < effectTypes.length; i++) {
            // effectTypes[i].equals is tested first, so selectedEffect is non-null by the time its
            // own equals runs.
            if (effectTypes[i].equals(selectedEffect) && selectedEffect.equals( com.torvevan.modfuts.util.MaterialType.EFFECT_ART) && !FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_shui_mo))) {

                FeatureFlags.setFunctionNew(context.getString(R.string.func_name_effect_shui_mo), true);
                selector.setItemNewBadge(i, false);

                if (FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_xian_jian)) && FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_shui_mo))) {
                    BottomItemLayout layout = (BottomItemLayout) controller.getBottomMenu().findViewById(R.id.effect_button_layout);
                    layout.setNew(false);
                }
            }

            if (effectTypes[i].equals(selectedEffect) && selectedEffect.equals( com.torvevan.modfuts.util.MaterialType.EFFECT_SCENE) && !FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_xian_jian))) {
                FeatureFlags.setFunctionNew(context.getString(R.string.func_name_effect_xian_jian), true);
                selector.setItemNewBadge(i, false);

                if (FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_xian_jian)) && FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_shui_mo))) {
                    BottomItemLayout layout = (BottomItemLayout) controller.getBottomMenu().findViewById(R.id.effect_button_layout);
                    layout.setNew(false);
                }
            }

            if (effectTypes[i].equals( com.torvevan.modfuts.util.MaterialType.EFFECT_ART)) {
                if (!FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_shui_mo))) {
                    selector.setItemNewBadge(i, false);

                } else {
                    selector.setItemNewBadge(i, false);
                }
            }

            if (effectTypes[i].equals( com.torvevan.modfuts.util.MaterialType.EFFECT_SCENE)) {
                if (!FeatureFlags.isFunctionNew(context.getString(R.string.func_name_effect_xian_jian))) {
                    selector.setItemNewBadge(i, false);
                } else {
                    selector.setItemNewBadge(i, false);
                }
            }
        }
    }

    private void selectEffect(int index, com.torvevan.modfuts.util.MaterialType type) {
        // With no editor or no crop view, the selection, adapter and gallery stay unchanged.
        if (editor == null) return;
        if (editor.getCropView() == null) return;

        selectedEffect = type;
        for (int i = 0; i < effectTypes.length; i++) {
            if (effectTypes[i].equals(selectedEffect)) {
                selector.setSelectedItem(i);
            }
        }

        updateNewBadges();

        // Each call replaces the adapter, so the gallery always lists the current type.
        adapter = new FilterAdapter(context, selectedEffect, editor);
        adapter.setOnLoadListener(new FilterAdapter.OnLoadListener() {
                @Override
                public void onLoad(boolean result) {
                    // 显示gallery, 则不显示alpha
                    if (result) {
                        // A successful load shows the gallery and hides the alpha slider, its text
                        // and the compare button.
                        setAlphaControlsVisible(false);
                    }

                    if (selectedIndex < 0) {
                        applyOriginal();
                    } else {
                        // Replays a click at the position of the saved id, with a null view and
                        // the id as the row id.
                        onItemClick(gallery, null, adapter.getPositionOfId(selectedIndex), selectedIndex);
                    }

                    // Clears the selected state of the bottom menu's effect button after each
                    // load.
                    controller.getBottomMenu().findViewById(R.id.effect_button_layout).setSelected(false);
                    SmoothSkinProcessor.b();
            }
        });

        // The divider width comes from a 50dp item size and the screen width.
        int gap = com.torvevan.modfuts.util.ScreenUtils.computeGap(com.torvevan.modfuts.util.ScreenUtils.dpToPx(50.0F),
                com.torvevan.modfuts.util.ScreenUtil.getScreenWidth());
        gallery.setDividerWidth(gap);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    private void applyMaterial(Filter data, int position) {
        // The product id is stored so that a reload can find the item again; the adapter
        // highlights by position.
        selectedIndex = data.getProductId();
        controller.applyOneKeyEffect(data);
        adapter.setSelectedId(position);
        adapter.notifyDataSetChanged();
    }

    private void applyOriginal() {
        com.torvevan.modfuts.effectlib.EffectAttributes attrs = new com.torvevan.modfuts.effectlib.EffectAttributes(controller.getActivity().getResources().getString(R.string.yuan_tu),
                "OneKeyOriginalEffect", "Orignal");
        controller.applyEffect(attrs);
    }

    /**
     * Pressing hides the preview image and shows the R.string.yuan_tu title; releasing shows the
     * preview and restores the saved title, which is empty if no press came first.
     */
    private void setComparing(boolean flag) {
        if (flag) {
            previewView.getImageView().setVisibility(View.GONE);
        } else {
            previewView.getImageView().setVisibility(View.VISIBLE);
        }

        if (flag) {
            savedTitle = controller.getTitle().toString();
            controller.setTitleFromRes(R.string.yuan_tu);
        } else {
            controller.setTitle(savedTitle);
        }
    }

    public Integer getAlpha(String name, int defaultValue) {
        Integer alpha;

        // A missing key yields the default, while a key stored with null yields null.
        if (alphaMap != null && alphaMap.containsKey(name)) {
            alpha = alphaMap.get(name);
        } else {
            alpha = defaultValue;
        }
        return alpha;
    }

    public void putAlpha(String name, Integer alpha) {
        if (alphaMap != null) {
            alphaMap.put(name, alpha);
        }
    }

    public void setAlphaControlsVisible(boolean value) {
        if (value) {
            alphaSeekBar.setVisibility(VISIBLE);
            alphaText.setVisibility(VISIBLE);
            compareButton.setVisibility(VISIBLE);
        } else {
            alphaSeekBar.setVisibility(GONE);
            alphaText.setVisibility(GONE);
            compareButton.setVisibility(GONE);
        }
    }

    @Override
    public boolean canSelectItem(int position) {
        // Choosing another type clears the saved index and rebuilds the gallery; choosing the
        // current type changes nothing. Selection is always allowed.
        if (!effectTypes[position].equals(selectedEffect)) {
            selectedIndex = -1;
            selectEffect(-1, effectTypes[position]);
        }

        return true;
    }

    public HorizontalListView getGallery() {
        return gallery;
    }
    public CropImageBase getPreviewView() {
        return previewView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored until the controller reports that it is ready.
        if (position == 0 && !controller.isReady()) {
            return;
        }

        Filter materialData = adapter.getFilterAt(position);
        // Positions with no filter do nothing.
        if (materialData != null) {
            if (materialData.isDownloaded()) {
                applyMaterial(materialData, position);
            } else {
                // For a filter that is not yet downloaded, the widget stored in the view tag
                // handles the tap, with an empty finish listener.
                View tag = (View) view.getTag(R.id.material_item_widget);
                if (tag instanceof MaterialFilterIconWidget) {
                    MaterialFilterIconWidget widget = (MaterialFilterIconWidget) tag;
                    widget.setDownloadFinishListener(new MaterialItemView.MaterialItemListener() {});
                    widget.handleTap(false);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed; only the compare button's down and up events change state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.effect_compare:
                    setComparing(true);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.effect_compare:
                    setComparing(false);
                    break;
            }
        }

        return true;
    }

    public void setAlphaText(int percentValue) {
        // Shows the value with a percent sign, so 75 becomes "75%".
        alphaText.setText(percentValue + "%");
    }
}
