/*
 * Builds and drives a photo editor screen inside a host Activity. init inflates the main layout
 * and wires the top bar (back, undo, redo, save), the secondary effect bar (cancel and OK) and the
 * bottom menu buttons. A bottom button opens a catalog in the horizontal action gallery. Picking
 * an item prepares an effect through EffectManager, switches to effect mode and binds OK and
 * Cancel to that effect. Both buttons end in restoreAfterEffect, and OK also records the result in
 * EditHistory and HistoryManager. Saving checks storage permission, asks for a name and writes the
 * image through ImageSaver; init must run first, since most methods dereference the views it
 * finds.
 */
package com.torvevan.modfuts.crop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevan.modfuts.FirstActivity;
import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.activity.MainActivity;
import com.torvevan.modfuts.dialog.AlertDialogBuilder;
import com.torvevan.modfuts.dialog.PrefsStore;
import com.torvevan.modfuts.effectlib.AddingNewFrameEffect;
import com.torvevan.modfuts.effectlib.AddingWatermarkEffect;
import com.torvevan.modfuts.effectlib.BaseEffect;
import com.torvevan.modfuts.effectlib.CropEffect;
import com.torvevan.modfuts.effectlib.EffectAttributes;
import com.torvevan.modfuts.effectlib.EffectManager;
import com.torvevan.modfuts.effectlib.OneKeyEffectImpl;
import com.torvevan.modfuts.effectlib.OneKeyOriginalEffect;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;
import com.torvevan.modfuts.util.ScreenUtil;
import com.torvevan.modfuts.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * checkSelfPermission and requestPermissions on Activity exist only from API 23, so lint's NewApi
 * check is silenced for the whole class.
 */
@SuppressLint("NewApi")
public class EditorPanel {
    /**
     * Set once by init; null before that, so any method that reaches a view or resource needs init
     * to have run.
     */
    private Activity activity = null;
    private View rootView = null;
    private TopBarLayout secondaryTopBar = null;
    private EffectMenuView subPanel = null;
    private UndoRedoBar undoRedoView = null;
    private TopBarLayout topBar = null;
    private View bottomMenu = null;
    private RelativeLayout adBanner = null;
    private RelativeLayout adContainer = null;
    private AdapterView galleryView = null;
    private HorizontalListView actionGallery;
    private RelativeLayout actionLayout = null;
    private View leftButtonView = null;
    private View rightButtonView = null;
    /**
     * The effect most recently prepared by applyEffect, applyEffectItem or applyOneKeyEffect. OK
     * and Cancel listeners keep their own reference, so a later assignment does not redirect an
     * already bound listener.
     */
    private BaseEffect currentEffect = null;
    private TextView leftButtonText = null;
    private ImageView cpuButton = null;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private TextView nextButtonText = null;
    /**
     * pendingFilePath, pendingMode and pendingSourceUri are filled by setPendingData and read in
     * saveToPath. When a source uri and a non-zero mode are set, saving is replaced by a prompt
     * that reopens that catalog.
     */
    private String pendingFilePath;
    private int pendingMode;
    private String pendingSourceUri;
    private SaveClickListener saveClickListener;
    /**
     * True from enterEffectMode until restoreAfterEffect, and reported by isEffectRunning.
     */
    private boolean effectRunning = false;
    public boolean isLocked = false;
    /**
     * Index 0 is the edit button, whose label MenuToggleListener and setMenuHidden rewrite to show
     * the menu state.
     */
    private final int bottomButtonIds[] = {R.id.edit_button_layout, R.id.cosmesis_button_layout,
            R.id.add_button_layout,
            R.id.effect_button_layout, R.id.frame_button_layout
    };
    private View overlayView = null;
    private EffectFlags panelState = new EffectFlags();
    /**
     * Each saved value is swapped with its view's live visibility by toggleVisibilities. Example:
     * bottomMenu VISIBLE with saved INVISIBLE becomes INVISIBLE with saved VISIBLE, and the next
     * toggle swaps it back. The INVISIBLE start makes the first toggle hide every panel.
     */
    private int savedBottomMenuVisibility = View.INVISIBLE;
    private int savedSecondaryBarVisibility = View.INVISIBLE;
    private int savedTopBarVisibility = View.INVISIBLE;
    private int savedGalleryVisibility = View.INVISIBLE;
    private int savedActionGalleryVisibility = View.INVISIBLE;
    private int savedOverlayVisibility = View.INVISIBLE;
    private int savedOverlayViewVisibility = View.INVISIBLE;
    private int savedSubPanelVisibility = View.INVISIBLE;
    /**
     * Used as the tag of every EditHistory.HistoryItem that OkClickListener records; nothing in
     * this class changes it from the empty string.
     */
    private String pendingTag = "";
    /**
     * Both controllers get this panel at construction. The undo/redo buttons and the OK, Cancel
     * and back paths all query or change historyManager.
     */
    private OverlayHistory overlayController = new OverlayHistory(this);
    private HistoryManager historyManager = new HistoryManager(this);
    /**
     * The edit session holds the crop view, the current bitmap and the active effect that every
     * effect path reads and writes.
     */
    private CropEditor editSession = new CropEditor();


    /**
     * Looks up the banner and its container; the banner is removed from layout (GONE) whenever
     * AdPolicy.isEnabled() returns true.
     */
    private void initAdBanner() {
        adBanner = (RelativeLayout) rootView.findViewById(R.id.ad_banner);
        adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        if (AdPolicy.isEnabled())
            adBanner.setVisibility(View.GONE);
    }


    private boolean shouldSkipSave() {
        return false;
    }

    private void initBottomButtons() {
        // One listener instance serves all five bottom buttons, because it reads the selection
        // state from the clicked view.
        MenuToggleListener menuToggleListener = new MenuToggleListener();
        for (int i = 0; i < this.bottomButtonIds.length; ++i) {
            BottomItemLayout layout = this.findBottomButton(this.bottomButtonIds[i]);
            layout.setListener(menuToggleListener);
        }
        // In a Korean locale the frame button is hidden, and createCatalogAdapter gives the add
        // button the decoration_withframe_catelog_conf array instead.
        if (LanguageUtils.isKoreanLanguage(this.activity)) {
            BottomItemLayout layout = this.findBottomButton(R.id.frame_button_layout);
            layout.setVisibility(View.GONE);
            if (!FeatureFlags.isEnabledFeature1()) {
            }
        }
        // With a pk entrance index, a click on the cosmesis button is simulated. That id matches
        // no case in openCatalogForView or createCatalogAdapter, so the click only marks it
        // selected and changes the first button's label.
        if (FirstActivity.pkEntranceIndex != -1) {
            try {
                // edit_pk_entrance
                menuToggleListener.onClick(findBottomButton(R.id.cosmesis_button_layout));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * INVISIBLE, not GONE, keeps each panel's layout space so the image area does not jump while
     * effect bars change.
     */
    private void hideAllPanels() {
        if (secondaryTopBar != null) secondaryTopBar.setVisibility(View.INVISIBLE);
        if (undoRedoView != null) undoRedoView.setVisibility(View.INVISIBLE);
        if (galleryView != null) galleryView.setVisibility(View.INVISIBLE);
        if (galleryView != null) actionGallery.setVisibility(View.INVISIBLE);
        if (overlayView != null) overlayView.setVisibility(View.INVISIBLE);
        if (subPanel != null) subPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before setLeftButtonLayout and setRightButtonLayout, which place their views on
     * this bar. The bar stays hidden until enterEffectMode shows it.
     */
    private void initSecondaryTopBar(LayoutInflater inflater) {
        secondaryTopBar = (TopBarLayout) (rootView.findViewById(R.id.topMenu_gc));
        secondaryTopBar.setVisibility(View.INVISIBLE);

        // At init currentEffect is null, so these buttons get no listener here; the apply methods
        // bind OK and Cancel once an effect exists.
        setLeftButtonLayout(R.layout.top_bar_cancel_button);
        setRightButtonLayout(R.layout.top_bar_ok_button);
    }

    /**
     * Same sequence as applyEffect, except that performEffect also receives the catalog name as
     * position and the caller's flags. Listeners must be bound before performEffect so they hold
     * the new effect.
     */
    private void applyEffectItem(EffectAttributes attributes, String position, int flags) {
        String filterName = attributes.getIconName();

        String resourceId = attributes.getResourceName();
        currentEffect = EffectManager.getInstance(null).prepareEffect(filterName, resourceId, this);

        enterEffectMode(currentEffect, attributes.getTitle());
        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));

        panelState.enableEffectByName(attributes.getIconName());
        getEditSession().effect = currentEffect;
        EffectManager.getInstance(null).performEffect(currentEffect, getEditSession(), position, flags);
    }

    /**
     * Unlike the icon-array path, an effect catalog opens as an EffectMenuView pinned to the
     * bottom of actionLayout. The material type filter is first reset to ALL.
     */
    private void showSubPanel(MaterialType materialType, int flags) {
        FeatureFlags.setMaterialType(MaterialType.ALL);
        bottomMenu.setVisibility(View.GONE);
        EffectMenuView v = new EffectMenuView(activity, null, getEditSession(), materialType, flags);
        // subPanel is only recorded when the view was attached. restoreAfterEffect relies on it
        // being non-null to remove the panel and to keep the action gallery hidden.
        if (addBottomView(v)) {
            subPanel = v;
        }
        panelState.setFilterEnabled(true);
        this.hideEditCatalog();
    }

    /**
     * The Booleans are auto-unboxed. If either button was not found in the top bar layout, the
     * resulting exception is printed rather than thrown.
     */
    private void setUndoRedoEnabled(Boolean undo, Boolean redo) {
        try {
            undoButton.setEnabled(undo);
            redoButton.setEnabled(redo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the main top bar. Back goes to handleBack. Undo and redo move EditHistory and
     * historyManager in step, then re-enable the buttons from historyManager's state.
     */
    private void initTopBar(LayoutInflater inflater) {
        topBar = (TopBarLayout) rootView.findViewById(R.id.topMenu);
        topBar.setVisibility(View.VISIBLE);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            public void onBack() {
                EditorPanel.this.handleBack();
            }
        });

        // Only when the starting intent carries the pwcamera extra is a text view placed as the
        // left view.
        if (activity.getIntent().getBooleanExtra("pwcamera", false)) {
            View v = inflater.inflate(R.layout.top_bar_button, null);
            leftButtonText = (TextView) v.findViewById(R.id.top_btn_text);
            topBar.setLeftView(v);
            leftButtonText.setText(R.string.snap_no_space);
        }

        undoButton = (ImageButton) topBar.findViewById(R.id.top_btn_undo);
        redoButton = (ImageButton) topBar.findViewById(R.id.top_btn_redo);

        this.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditHistory.getInstance().undo();
                historyManager.undo();
                EditorPanel.this.setUndoRedoEnabled(historyManager.canUndo(),
                        historyManager.canRedo());
            }
        });
        this.redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditHistory.getInstance().redo();
                historyManager.redo();
                EditorPanel.this.setUndoRedoEnabled(historyManager.canUndo(),
                        historyManager.canRedo());
            }
        });

        /* Save btn Area */
        View v = inflater.inflate(R.layout.top_bar_next_button, null);
        nextButtonText = (TextView) v.findViewById(R.id.top_btn_text);
        cpuButton = (ImageView) v.findViewById(R.id.cpu);
        PrefsStore mPreferences = new PrefsStore(getActivity(), "mskdm");
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cpuButton.setVisibility(View.GONE);
        topBar.setRightView(v);
        // Later checks override earlier ones. Example: a camera start in pick mode shows
        // camera_next, and a pk entrance shows edit_pk_entrance whatever else is set.
        nextButtonText.setText(R.string.saveas);
        if (FirstActivity.isPickMode) {
            nextButtonText.setText(R.string.ok);
        }
        if (FirstActivity.isFromCamera) {
            nextButtonText.setText(R.string.camera_next);
        }
        if (FirstActivity.pkEntranceIndex != -1) {
            nextButtonText.setText(R.string.edit_pk_entrance);
        }

        // Constructing SaveClickListener here also runs its constructor check on the watermark and
        // camera mode once, at init.
        saveClickListener = new SaveClickListener();
        nextButtonText.setOnClickListener(saveClickListener);
        // The cpu button is hidden above but still gets a listener that opens MainActivity.
        View.OnClickListener cpuListener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity.getApplicationContext(), MainActivity.class);
                activity.startActivity(intent);
            }
        };
        cpuButton.setOnClickListener(cpuListener);
    }

    /**
     * Returns the screen from effect mode to the main menus. The sub panel is removed if present,
     * the effect bars are hidden, and the top bar and bottom menu are shown again.
     */
    private void restoreAfterEffect(BaseEffect finishEffect) {
        boolean viewCreated = false;

        if (subPanel != null) {
            viewCreated = true;
            if (actionLayout != null) {
                actionLayout.removeView(subPanel);
                subPanel = null;
            }
        }

        hideAllPanels();

        topBar.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);

        // The action gallery comes back only when no sub panel was open, the effect was neither
        // watermark nor new frame, and the host's effectArrayId is 0.
        if (!viewCreated && !(finishEffect instanceof AddingWatermarkEffect)
                && !(finishEffect instanceof AddingNewFrameEffect) && ((FirstActivity) activity).effectArrayId == 0) {
            actionGallery.setVisibility(View.VISIBLE);
        }
        // effectArrayId is cleared after the check above, so only the effect that just ended is
        // affected by it.
        if (((FirstActivity) activity).effectArrayId != 0) {
            ((FirstActivity) activity).effectArrayId = 0;
        }
        // The static current effect in EffectManager and the running flag are cleared together, so
        // isEffectRunning and EffectManager agree.
        EffectManager.currentEffect = null;
        this.effectRunning = false;
        getEditSession().getCropView().setWatermark(WatermarkManager.getInstance(activity).getSelected());
        getEditSession().setWatermarkDisabled(false);
        // The menus come back on the next layout; the photo is fitted again once it is done.
        View image = getEditSession().getCropView().getImageView();
        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // The listener unregisters itself first, so only the next layout pass refits the
                // image, not every later one.
                v.removeOnLayoutChangeListener(this);
                getEditSession().getCropView().resetImageView();
            }
        });
        image.requestLayout();
    }

    /**
     * Returns false, leaving the view unattached, when actionLayout was not found; callers use
     * this to decide whether to keep a reference.
     */
    private boolean addBottomView(View view) {
        boolean result = false;
        if (actionLayout != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionLayout.addView(view, lp);
            result = true;
        }
        return result;
    }

    /**
     * Needs bottomMenu from init; an id not inside the bottom menu yields null.
     */
    private BottomItemLayout findBottomButton(int id) {
        return (BottomItemLayout) this.bottomMenu.findViewById(id);
    }

    /**
     * Only the edit and add buttons have catalog adapters; other ids return null and
     * openCatalogForView then opens no catalog.
     */
    private BounceGalleryAdapter createCatalogAdapter(View view) {
        // Any other id, such as the cosmesis, frame or effect buttons, leaves result null.
        BounceGalleryAdapter result = null;
        int id = view.getId();
        switch (id) {
            case R.id.edit_button_layout:
                result = new BounceGalleryAdapter(activity, R.array.edit_catelog_conf, this.getEditSession());
                break;
            case R.id.add_button_layout:
                if (LanguageUtils.isKoreanLanguage(activity)) {
                    result = new BounceGalleryAdapter(activity, R.array.decoration_withframe_catelog_conf,
                            this.getEditSession());
                } else {
                    result = new BounceGalleryAdapter(activity, R.array.decoration313_catelog_conf, this.getEditSession());
                }
                break;
        }
        return result;
    }

    /**
     * Goes straight to the name prompt, without the storage permission check that a tap on the
     * save text performs.
     */
    public void showSaveDialog() {
        saveClickListener.showSaveNameDialog();
    }

    /**
     * Always shows the edit catalog, whichever bottom button is selected.
     */
    public void showEditCatalog() {
        BounceGalleryAdapter result = null;
        result = new BounceGalleryAdapter(activity, R.array.edit_catelog_conf, this.getEditSession());
        if (result != null) {
            EffectFeatures.prepareGallery(this.activity, this.actionGallery);
            // The divider width comes from ScreenUtils.computeGap, given a 58dp item width and the
            // screen width less 10dp.
            int divider = ScreenUtils.computeGap(ScreenUtils.dpToPx(58.0F), ScreenUtil.getScreenWidth() - ScreenUtils.dpToPx(10.0F));
            actionGallery.setDividerWidth(divider);
            actionGallery.setAdapter(result);
            result.notifyDataSetChanged();
            actionGallery.setVisibility(View.VISIBLE);
            AdapterView.OnItemClickListener effectItemClick = new EffectItemClickListener();
            actionGallery.setOnItemClickListener(effectItemClick);
        }
    }

    /**
     * True only when the current effect is a CropEffect that reports it can undo.
     */
    public boolean isCropApplied() {
        if ((currentEffect instanceof CropEffect) && ((CropEffect) currentEffect).canUndo()) {
            return true;
        }
        return false;
    }

    /**
     * For a CropEffect this only refreshes its crop bar; other effects are ignored.
     */
    public void applyCrop() {
        if (currentEffect instanceof CropEffect) {
            ((CropEffect) currentEffect).refreshCropBar();
        }
    }

    /**
     * Replaces the secondary bar's left view. If an effect is active, its Cancel listener is
     * rebound to the new view. An inflation failure is printed and leaves the previous view in
     * place.
     */
    public void setLeftButtonLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            leftButtonView = inflater.inflate(layoutId, null);
            if (currentEffect != null) {
                leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
            }
            secondaryTopBar.setLeftView(leftButtonView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. rootView must exist before any lookup, and the secondary bar before anything
     * that sets its buttons. bottomMenu must be found before initBottomButtons uses
     * findBottomButton.
     */
    public void init(Activity act, int orientation) {
        this.activity = act;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.main, null);
        activity.setContentView(rootView);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.actionLayout);

        galleryView = (AdapterView) rootView.findViewById(R.id.gallery);
        actionGallery = (HorizontalListView) rootView.findViewById(R.id.action_gallery);

        initSecondaryTopBar(inflater);
        initTopBar(inflater);
        bottomMenu = rootView.findViewById(R.id.bottomMenu);
        bottomMenu.setVisibility(View.VISIBLE);
        this.initBottomButtons();
        // Undo and redo start disabled, since nothing has been recorded yet.
        setUndoRedoEnabled(Boolean.valueOf(false), Boolean.valueOf(false));
        this.effectRunning = false;
        initAdBanner();
        rootView.invalidate();
    }

    public void setOverlayView(View v) {
        overlayView = v;
    }

    /**
     * The one-key filter's key selects the effect, and its tag, cast to String, is the resource
     * name; a non-String tag would fail the cast. productName becomes the bar title.
     */
    public void applyOneKeyEffect(Filter aOneKeyFilter) {
        currentEffect = EffectManager.getInstance(null).prepareEffect(aOneKeyFilter.getKey(), (String) aOneKeyFilter.tag,
                this);
        enterEffectMode(currentEffect, aOneKeyFilter.productName);

        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
        getEditSession().effect = currentEffect;

        // A custom one-key filter needs the full filter configuration, which is handed over before
        // performEffect runs.
        if (currentEffect instanceof OneKeyEffectImpl) {
            OneKeyFilter filter = ((OneKeyEffectImpl) currentEffect).getFilter();
            if (filter instanceof CustomOneKeyFilter) {
                ((CustomOneKeyFilter) filter).setEffectConfig(aOneKeyFilter);
            }
        }

        panelState.enableEffectByName(aOneKeyFilter.getKey());
        EffectManager.getInstance(null).performEffect(currentEffect, getEditSession());
    }

    /**
     * Only one undo/redo bar can be attached. Further calls are ignored until removeUndoRedoView
     * clears the field. The attached bar also becomes the overlay controller's listener.
     */
    public void addUndoRedoView(UndoRedoBar aUndoRedoView) {
        if (actionLayout != null && null == undoRedoView) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionLayout.addView(aUndoRedoView, lp);
            undoRedoView = aUndoRedoView;
            overlayController.setListener(undoRedoView);
        }
    }

    /**
     * Runs the same teardown as an accepted Cancel, without asking the effect: history reapplied,
     * crop mode cleared, menus restored, view refreshed, undo/redo listener detached and image
     * refitted.
     */
    public void finishEffect(BaseEffect obj) {
        historyManager.reapply();
        getEditSession().cropEffectActive = false;
        restoreAfterEffect(obj);
        getEditSession().getCropView().refreshView();

        UndoRedoBar undorebar = getUndoRedoView();
        if (undorebar != null)
            undorebar.setOnUndoRedoListener(null);
        getEditSession().getCropView().resetImageView();
    }

    /**
     * Top bar and bottom menu become GONE while the action gallery only turns INVISIBLE. The
     * secondary bar shows the effect title. A new-frame effect also hides the edit catalog.
     */
    public void enterEffectMode(BaseEffect effect, String title) {
        if (topBar != null) topBar.setVisibility(View.GONE);

        if (actionGallery != null) actionGallery.setVisibility(View.INVISIBLE);


        if (bottomMenu != null) bottomMenu.setVisibility(View.GONE);


        if (secondaryTopBar != null) {

            secondaryTopBar.setVisibility(View.VISIBLE);
            setTitle(title);
        }
        if (effect instanceof AddingNewFrameEffect) {
            // For Frame.
            hideEditCatalog();
        }
        effectRunning = true;
        getEditSession().getCropView().refreshView();
    }

    /**
     * Prepares the effect named by the item's icon and resource names, enters effect mode and
     * binds OK and Cancel to it before running it on the edit session.
     */
    public void applyEffect(EffectAttributes effectAttrs) {
        String key = effectAttrs.getIconName();
        String resId = effectAttrs.getResourceName();
        currentEffect = EffectManager.getInstance(null).prepareEffect(key, resId, this);

        enterEffectMode(currentEffect, effectAttrs.getTitle());
        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
        panelState.enableEffectByName(effectAttrs.getIconName());
        getEditSession().effect = currentEffect;
        EffectManager.getInstance(null).performEffect(currentEffect, getEditSession());
    }

    public void setTitle(String title) {
        secondaryTopBar.setTitle(title);
    }

    /**
     * Maps the catalog name to a material type and its icon configuration array. TEXT, ACCESSORY,
     * STICKER and HOT share the decoration array. Types not listed keep arrayId 0 and open nothing
     * unless they are effect types.
     */
    public void openCatalog(String catalogName, int flags) {
        if (activity != null) {
            MaterialType materialType = MaterialRepository.typeOfName(catalogName);
            int arrayId = 0;
            switch (materialType) {
                case FRAME_HV:
                case FRAME_N:
                    arrayId = R.array.icon_conf_frame;
                    break;
                case TEXT:
                    arrayId = R.array.icon_conf_decoration;
                    break;
                case ACCESSORY:
                case STICKER:
                case HOT:
                    arrayId = R.array.icon_conf_decoration;
                    break;
                case SCRAWL:
                    arrayId = R.array.icon_conf_edit_scrawl;
                    break;
                case MOSAIC:
                    arrayId = R.array.icon_conf_edit_mosaic;
                    break;
            }

            // Effect types always go to the sub panel, even when an arrayId was found.
            if (materialType.isEffect()) {
                this.showSubPanel(materialType, flags);
            } else if (arrayId != 0) {
                // The array is recycled right after EffectAttributes is built, so that constructor
                // must read everything it needs from it.
                TypedArray array = activity.getResources().obtainTypedArray(arrayId);
                if (array != null) {
                    EffectAttributes effectAttrs = new EffectAttributes(array);
                    if (array != null) {
                        array.recycle();
                    }
                    // The catalog name becomes the position argument given to performEffect.
                    applyEffectItem(effectAttrs, catalogName, flags);
                    this.hideEditCatalog();
                }
            }
        }
    }

    /**
     * Stored for saveToPath, which may reopen the catalog named by filePath with mode as its flags
     * instead of saving.
     */
    public void setPendingData(String filePath, int mode, String sourceUri) {
        pendingFilePath = filePath;
        pendingMode = mode;
        pendingSourceUri = sourceUri;
    }

    /**
     * Sets the edit button's selection to isHidden and writes its label; the label text is the
     * same for either value.
     */
    public void setMenuHidden(boolean isHidden) {
        findBottomButton(bottomButtonIds[0]).setSelected(isHidden);
        findBottomButton(bottomButtonIds[0]).setTxt("隐藏菜单");
    }

    public boolean isReady() {
        return true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setRightButtonLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rightButtonView = inflater.inflate(layoutId, null);
        if (currentEffect != null) {
            rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        }
        secondaryTopBar.setRightView(rightButtonView);
    }

    /**
     * Frame and effect buttons open their catalogs at once with flags -1. The frame button is
     * deselected because effect mode, not a gallery, follows. Only edit and add then get a gallery
     * adapter.
     */
    public void openCatalogForView(View view) {
        if (view.getId() == R.id.frame_button_layout) {
            openCatalog("frame_n", -1);
            view.setSelected(false);
        }
        if (view.getId() == R.id.effect_button_layout)
            openCatalog("effect_portrait", -1);
        BounceGalleryAdapter result = createCatalogAdapter(view);
        if (result != null) {
            EffectFeatures.prepareGallery(view.getContext(), this.actionGallery);
            int divider = ScreenUtils.computeGap(ScreenUtils.dpToPx(58.0F), ScreenUtil.getScreenWidth() - ScreenUtils.dpToPx(10.0F));
            actionGallery.setDividerWidth(divider);
            actionGallery.setAdapter(result);
            result.notifyDataSetChanged();
            actionGallery.setVisibility(View.VISIBLE);
            AdapterView.OnItemClickListener effectItemClick = new EffectItemClickListener();
            actionGallery.setOnItemClickListener(effectItemClick);

            // The edit button is marked selected explicitly as well, for calls that do not come
            // through MenuToggleListener.
            if (view.getId() == R.id.edit_button_layout) {
                View menuView = findBottomButton(R.id.edit_button_layout);
                if (menuView != null) {
                    menuView.setSelected(true);
                }
            }
        }
    }

    /**
     * Removes the given bar and clears the stored one, so addUndoRedoView can attach a new bar.
     */
    public void removeUndoRedoView(UndoRedoBar aUndoRedoView) {
        if (aUndoRedoView != null && actionLayout != null) {
            actionLayout.removeView(aUndoRedoView);
            undoRedoView = null;
        }
    }

    /**
     * Each panel swaps its live visibility with its saved value, so two calls in a row restore the
     * original screen. The undo/redo bar uses savedOverlayVisibility as its slot.
     */
    public void toggleVisibilities() {
        if (bottomMenu != null) {
            int cur_v = bottomMenu.getVisibility();
            bottomMenu.setVisibility(savedBottomMenuVisibility);
            savedBottomMenuVisibility = cur_v;
        }
        if (secondaryTopBar != null) {
            int cur_v = secondaryTopBar.getVisibility();
            secondaryTopBar.setVisibility(savedSecondaryBarVisibility);
            savedSecondaryBarVisibility = cur_v;
        }
        if (topBar != null) {
            int cur_v = topBar.getVisibility();
            topBar.setVisibility(savedTopBarVisibility);
            savedTopBarVisibility = cur_v;
        }
        if (galleryView != null) {
            int cur_v = galleryView.getVisibility();
            galleryView.setVisibility(savedGalleryVisibility);
            savedGalleryVisibility = cur_v;
        }
        if (actionGallery != null) {
            int cur_v = actionGallery.getVisibility();
            actionGallery.setVisibility(savedActionGalleryVisibility);
            savedActionGalleryVisibility = cur_v;
        }
        if (undoRedoView != null) {
            int cur_v = undoRedoView.getVisibility();
            undoRedoView.setVisibility(savedOverlayVisibility);
            savedOverlayVisibility = cur_v;
        }
        if (overlayView != null) {
            int cur_v = overlayView.getVisibility();
            overlayView.setVisibility(savedOverlayViewVisibility);
            savedOverlayViewVisibility = cur_v;
        }
        if (subPanel != null) {
            int cur_v = subPanel.getVisibility();
            subPanel.setVisibility(savedSubPanelVisibility);
            savedSubPanelVisibility = cur_v;
        }
    }

    public void setTitleFromRes(int resId) {
        secondaryTopBar.setTitle(activity.getString(resId));
    }

    /**
     * True if any listed panel is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isAnyPanelVisible() {
        return ((bottomMenu != null) && (bottomMenu.getVisibility() == View.VISIBLE))
                || ((secondaryTopBar != null) && (secondaryTopBar.getVisibility() == View.VISIBLE))
                || ((topBar != null) && (topBar.getVisibility() == View.VISIBLE))
                || ((galleryView != null) && (galleryView.getVisibility() == View.VISIBLE))
                || ((actionGallery != null) && (actionGallery.getVisibility() == View.VISIBLE))
                || ((overlayView != null) && (overlayView.getVisibility() == View.VISIBLE))
                || ((subPanel != null) && (subPanel.getVisibility() == View.VISIBLE));
    }

    public void hideEditCatalog() {
        // A running view animation is cleared first so it cannot keep drawing the gallery after it
        // is hidden.
        actionGallery.clearAnimation();
        this.actionGallery.setVisibility(View.INVISIBLE);
    }

    /**
     * Deselects every selected bottom button and hides the catalog for each one found selected.
     */
    public void resetMenuSelection() {
        View bottomMenuView = this.getBottomMenu();
        for (int i = 0; i < this.bottomButtonIds.length; ++i) {
            View menuView = bottomMenuView.findViewById(bottomButtonIds[i]);
            if (menuView.isSelected()) {
                menuView.setSelected(false);
                this.hideEditCatalog();
            }
        }
    }

    public CropEditor getEditSession() {
        return editSession;
    }

    public OverlayHistory getOverlayController() {
        return overlayController;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public UndoRedoBar getUndoRedoView() {
        return undoRedoView;
    }

    public AdapterView getGalleryView() {
        return galleryView;
    }

    public AdapterView<ListAdapter> getActionGallery() {
        return actionGallery;
    }

    /**
     * Looks the bar up lazily when it was not found yet but the root view exists.
     */
    public TopBarLayout getSecondaryTopBar() {
        if (secondaryTopBar == null && rootView != null) {
            secondaryTopBar = (TopBarLayout) rootView.findViewById(R.id.topMenu_gc);
        }
        return secondaryTopBar;
    }

    public ViewGroup getActionLayout() {
        return actionLayout;
    }

    public TopBarLayout getTopBar() {
        return topBar;
    }

    public View getBottomMenu() {
        return bottomMenu;
    }

    public View getAdBanner() {
        return adBanner;
    }

    /**
     * Requires init; before it, secondaryTopBar is null.
     */
    public CharSequence getTitle() {
        return secondaryTopBar.getTitle();
    }

    public boolean isEffectRunning() {
        return effectRunning;
    }

    /**
     * The dialog cannot be dismissed by the user; the caller must show it and dismiss it.
     */
    public Dialog createProgressDialog() {
        Dialog result = new Dialog(this.activity, R.style.TransparentDialog);
        result.setContentView(R.layout.progress_dialog);
        result.setCancelable(false);
        return result;
    }


    /**
     * Bound to the cancel view for one effect. onCancel returning true lets the panel leave effect
     * mode; false keeps the effect open.
     */
    private class CancelClickListener implements View.OnClickListener {
        private BaseEffect effect = null;

        public CancelClickListener(BaseEffect effect) {
            this.effect = effect;
        }

        public void onClick(View view) {
            // The teardown order matches finishEffect: reapply history, clear crop mode, restore
            // menus, then refresh, detach the undo/redo listener and refit the image.
            if (effect != null && effect.onCancel() == true) {
                historyManager.reapply();
                getEditSession().cropEffectActive = false;
                restoreAfterEffect(effect);
                getEditSession().getCropView().refreshView();

                UndoRedoBar bar = getUndoRedoView();
                if (bar != null)
                    bar.setOnUndoRedoListener(null);

                getEditSession().getCropView().resetImageView();
            }
        }
    }

    /**
     * Returns true only when the unsaved-changes dialog is shown. That dialog's action finishes
     * the activity.
     */
    public boolean handleBack() {
        boolean res = false;
        try {
            if (!historyManager.isSavedState()) {
                SaveDialogFragment dialogFragment = SaveDialogFragment
                        .newInstance(new CommonDialogFragment.ActionListener() {

                            @Override
                            public void onAction() {
                                finishActivity();
                            }
                        });
                dialogFragment.show(activity.getFragmentManager(), "");
                res = true;
            } else {
                // After a pk entrance the caller gets RESULT_CANCELED. Otherwise it gets RESULT_OK
                // with the history's pending Uri, which may be null if nothing was saved.
                if (FirstActivity.pkEntranceIndex != -1) {
                    // edit_pk_entrance
                    activity.setResult(Activity.RESULT_CANCELED);
                    finishActivity();
                } else {
                    Intent intent = new Intent();
                    Uri hisUri = historyManager.getPendingUri();
                    intent.setData(hisUri);
                    activity.setResult(Activity.RESULT_OK, intent);

                    finishActivity();

                    if (shouldSkipSave()) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishActivity();
        }
        return res;
    }

    /**
     * The history is reset right after finish so its bitmaps can be collected; System.gc only
     * requests a collection.
     */
    public void finishActivity() {
        try {
            activity.finish();
            releaseMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseMemory() {
        try {
            historyManager.reset();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearOverlayView() {
        overlayView = null;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public EffectMenuView getSubPanel() {
        return subPanel;
    }

    /**
     * Handles taps in the edit and add catalogs. The adapter is cast to BounceGalleryAdapter,
     * which both catalog openers install.
     */
    private class EffectItemClickListener implements AdapterView.OnItemClickListener {
        public EffectItemClickListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (view != null) {
                EffectAttributes effectAttrs = (EffectAttributes) parent.getItemAtPosition(pos);
                // The item is applied when isSupported(activity) returns false and the edit
                // session accepts the image size for its icon name.
                if (effectAttrs.isSupported(activity) == false) {
                    if (getEditSession().checkImageSize(effectAttrs.getIconName()) == true) {
                        applyEffect(effectAttrs);
                    }
                }
            }
            // Whether or not an effect started, the catalog is hidden and the tapped position is
            // kept as the adapter's selection.
            hideEditCatalog();
            BounceGalleryAdapter adapter = (BounceGalleryAdapter) parent.getAdapter();
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A second tap on a selected button deselects it and hides the catalog; a tap on an unselected
     * one selects it and opens its catalog. The first button's label changes in both cases.
     */
    private class MenuToggleListener implements View.OnClickListener {
        public void onClick(View view) {
            try {
                if (view.isSelected() == true) {
                    view.setSelected(false);
                    findBottomButton(bottomButtonIds[0]).setTxt("显示菜单");
                    hideEditCatalog();
                } else {
                    view.setSelected(true);
                    findBottomButton(bottomButtonIds[0]).setTxt("隐藏菜单");
                    openCatalogForView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShort(R.string.oom_retry);
                finishActivity();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                ToastUtil.showShort(R.string.oom_retry);
                finishActivity();
            }
        }

    }

    /**
     * Bound to the OK view for one effect. onOk returning true accepts the result and records it;
     * false keeps the effect open.
     */
    private class OkClickListener implements View.OnClickListener {
        private BaseEffect effect;

        OkClickListener(BaseEffect effect) {
            this.effect = effect;
        }

        public void onClick(View view) {
            if ((this.effect != null) && (this.effect.onOk())) {
                String path = null;
                // The class is compared exactly, so subclasses of the two one-key effects get
                // their path from PathStore instead.
                if ((this.effect.getClass() == OneKeyEffectImpl.class)
                        || (this.effect.getClass() == OneKeyOriginalEffect.class)) {
                    path = "beautify_effect";
                }

                if (TextUtils.isEmpty(path)) {
                    path = PathStore.getPath();
                }
                EditHistory.HistoryItem hisItem = new EditHistory.HistoryItem(path, pendingTag);

                // for scrawl
                if (!(effect instanceof AddingWatermarkEffect)) {
                    EditHistory.getInstance().recordItem(hisItem);
                    historyManager.push(getEditSession().getCurrentBitmap());
                    setUndoRedoEnabled(historyManager.canUndo(), historyManager.canRedo());
                }
                // Any accepted edit marks the image as not saved, with no pending Uri, so back
                // will ask before leaving.
                historyManager.setPending(false, null);
                // In camera mode the save button reads saveas again once an edit has been made.
                if (FirstActivity.isFromCamera) {
                    String next = activity.getResources()
                            .getString(R.string.saveas);
                    nextButtonText.setText(next);
                }

                getEditSession().cropEffectActive = false;
                restoreAfterEffect(effect);
                getEditSession().getCropView().refreshView();

                UndoRedoBar bar = getUndoRedoView();
                if (bar != null)
                    bar.setOnUndoRedoListener(null);

                getEditSession().getCropView().resetImageView();
            }
        }
    }

    /**
     * Handles the save text: permission check, name prompt, then the save itself, with a
     * SavingDialog for progress.
     */
    private class SaveClickListener implements View.OnClickListener {
        private SavingDialog savingDialog;

        public SaveClickListener() {
            WatermarkItem item = WatermarkManager.getInstance(getActivity())
                    .getSelected();
            // In camera mode with no watermark selected, setPending(true, null) is called at once,
            // the same call a successful save makes with its output Uri.
            if (FirstActivity.isFromCamera && (item == null || item.isEmpty())) {
                historyManager.setPending(true, null);
            }
        }

        /**
         * Only one progress dialog at a time. Each outcome clears the field so the next save
         * creates a fresh dialog.
         */
        private void showSavingDialog() {
            if (savingDialog == null || savingDialog.isShowing() == false) {
                savingDialog = SavingDialog.showProgress(activity,
                        R.string.share_saving_file, 0);
                savingDialog.setCancelable(false);
                savingDialog.setListener(new SavingDialog.SavingDialogListener() {
                    public void onSuccess() {
                        ToastUtil.showLong("已保存至"
                                + StorageDirs.getSaveRoot());
                        savingDialog = null;
                    }

                    public void onError() {
                        savingDialog = null;
                    }

                    public void onCanceled() {
                        savingDialog = null;
                    }
                });
            }
        }


        private void handleSavedUri(Uri imageUri) {
            if (activity != null) {
                FirstActivity mainActivity = (FirstActivity) activity;
                if (FirstActivity.pkEntranceIndex != -1) {
                }
            }
        }

        /**
         * Three paths. A pending source with a non-zero mode and no stickers shows a prompt
         * instead of saving. An already saved state reuses its Uri. Anything else writes a new
         * file named aPath.
         */
        private void saveToPath(String aPath) {
            if (activity != null) {
                if (!TextUtils.isEmpty(pendingSourceUri)) {
                }
                if (!TextUtils.isEmpty(pendingSourceUri) && pendingMode != 0
                        && getEditSession().hasStickers() == false) {
                    MaterialPromptDialog d = MaterialPromptDialog.newInstance();
                    d.setListener(new MaterialPromptDialog.OnParticipateListener() {
                        public void onParticipate() {
                            openCatalog(pendingFilePath, pendingMode);
                        }
                    });
                    d.showIn(getActivity());
                } else {
                    if (getHistoryManager().getCurrent().getSavedUri() != null
                            && historyManager.isSavedState()
                            && getHistoryManager().getPendingUri() != null) {
                        Uri outUri = getHistoryManager().getPendingUri();
                        handleSavedUri(outUri);
                    } else {
                        if (shouldSkipSave()) {
                        }
                        showSavingDialog();

                        ImageSaver.SaveCallback callback = new ImageSaver.SaveCallback() {
                            @Override
                            public void onSaved(int result, Uri outputUri,
                                                Object specialAttr) {
                                // Result 0 finishes the dialog and records the output Uri as
                                // saved. -7, -1 and -8 show the memory, unknown and IO failure
                                // messages. Any other code leaves the dialog as it is.
                                switch (result) {
                                    case 0:
                                        WatermarkItem item = WatermarkManager
                                                .getInstance(activity)
                                                .getSelected();
                                        if (item != null && item.isEmpty()) {
                                        }
                                        // The dialog is only closed while the activity is still
                                        // alive, since finishing it on a dead activity would touch
                                        // a destroyed window.
                                        if ((activity != null)
                                                && !activity.isFinishing()
                                                && savingDialog != null) {
                                            savingDialog.finishOk();
                                        }
                                        historyManager.setPending(true, outputUri);

                                        break;
                                    case -7:
                                        if (savingDialog != null) {
                                            savingDialog
                                                    .finishError(
                                                            R.string.save_to_local_fail,
                                                            R.string.save_fail_memory);
                                        }
                                        break;
                                    case -1:
                                        if (savingDialog != null) {
                                            savingDialog
                                                    .finishError(
                                                            R.string.save_to_local_fail,
                                                            R.string.save_fail_unkown);
                                        }
                                        break;
                                    case -8:
                                        if (savingDialog != null) {
                                            savingDialog
                                                    .finishError(
                                                            R.string.save_to_local_fail,
                                                            R.string.save_fail_io);
                                        }
                                        break;
                                }
                            }
                        };

                        WatermarkItem item = WatermarkManager.getInstance(
                                activity).getSelected();
                        // A camera image already saved without a watermark is copied from its
                        // file through saveUri. Other images without a watermark use getBitmap,
                        // and watermarked ones use getCompositeBitmap.
                        boolean addWatermark = (item != null && !item.isEmpty());
                        if (FirstActivity.isFromCamera
                                && getHistoryManager().isSavedState()
                                && !addWatermark) {
                            new ImageSaver().saveUri(activity, ImageSaver.getImageUri(activity.getIntent()), aPath,
                                    callback);
                        } else {
                            if (getHistoryManager().getCurrent().getSavedUri() != null
                                    && !addWatermark) {
                                Bitmap outImg = getEditSession().getCropView()
                                        .getBitmap();
                                new ImageSaver().saveBitmap(activity, outImg, aPath,
                                        callback);
                            } else {
                                Bitmap outImg = getEditSession().getCropView()
                                        .getCompositeBitmap();
                                new ImageSaver().saveBitmap(activity, outImg, aPath,
                                        callback);
                            }
                            // Categories are collected only on the bitmap paths, not when the
                            // camera file is copied through saveUri.
                            EditHistory.getInstance().collectCategories();
                        }
                    }
                }
            }
        }

        /**
         * The input is prefilled with a timestamp name from StorageDirs. An empty or null entry
         * does nothing, and the negative button only closes the prompt.
         */
        private void showSaveNameDialog() {
            final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.create().setPrivacyVisible(false).setBlueButtons().setTitle("保存为")
                    .setInput(true, StorageDirs.timestampName(""))
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = builder.getInputText();
                            if (text != null && !text.equals("")) {
                                saveToPath(text);
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }

        @Override
        public void onClick(View view) {
            // Only the write permission is checked. The list form lets more permissions be
            // requested in one call.
            List<String> lackPermissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                lackPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (lackPermissions.size() == 0) {
                showSaveNameDialog();
            } else {
                String[] permissions =
                        new String[lackPermissions.size()];
                lackPermissions.toArray(permissions);
                // When a permission is missing, only the request is made, with request code 1028;
                // the name prompt is not shown for this tap.
                activity.requestPermissions(permissions, 1028);
            }
        }
    }
}
