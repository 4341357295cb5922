package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.AddingWatermarkEffect;
import com.torvevan.modfuts.effectlib.BaseEffect;
import com.torvevan.modfuts.effectlib.EffectAttributes;
import com.torvevan.modfuts.effectlib.ZoomPanel.ZoomListener;
import com.torvevan.modfuts.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CropEditor implements View.OnTouchListener {

    /**
     * Hit codes are all negative, so a hit-test result of zero or more is always a layer index and
     * a negative one means no hit or a control: NO_HIT is -1 and the four control codes run from
     * -2 to -5.
     */
    public final int NO_HIT = -1;

    public final int HIT_FIRST_CONTROL = NO_HIT - 1;

    public final int HIT_SECOND_CONTROL = NO_HIT - 2;

    public final int HIT_THIRD_CONTROL = NO_HIT - 3;

    public final int HIT_FOURTH_CONTROL = NO_HIT - 4;

    /**
     * Selectors for getHandleBitmap: 1 picks the drag-point-down drawable, 2 the corner point and
     * 3 the mid point.
     */
    public final int MODE_DRAG = 1;
    /**
     * 模板掩模四角点，拉伸
     */
    public final int MODE_POINT = 2;

    /**
     * 模板掩模中点，拉伸
     */
    public final int MODE_MID = 3;

    /**
     * 手指 1
     */
    public final int ACTION_ONE = 1;

    /**
     * 手指 2
     */
    public final int ACTION_TWO = 2;

    /**
     * 手指 3
     */
    public final int ACTION_THREE = 3;
    /**
     * Static, so every editor shares them: initialize stores the full screen size,
     * computeImageParams later overwrites them with the area left for the image, and
     * addStickerItem reads screenHeight for the first item's offset.
     */
    public static int screenWidth;
    public static int screenHeight;
    private final String logTag = "SaveAndShareCompareActivity";
    /**
     * Flipped each time a layer is moved to the top of the stack, and set back to true when a
     * deletion leaves no layers.
     */
    public boolean zOrderToggle = true;
    /**
     * Diagonal offset for newly added layers. It grows by 40 per add so that items do not land
     * exactly on top of each other, and it wraps once it reaches a third of the image view width.
     */
    private int cascadeOffset = 0;
    /**
     * When the current effect is a ZoomListener, the touch handlers report point moves, zoom steps
     * and resets to it.
     */
    public BaseEffect effect;
    /**
     * Z-ordered layers: the last entry is drawn on top, so every hit test scans from the end, and
     * bringing a layer forward removes it and appends it again. The indices held in activeIndex,
     * hitIndex and editingIndex are positions in this list and shift when items are removed or
     * reordered.
     */
    private ArrayList<CropImageBase> layers = new ArrayList<>();
    public PaintView overlayView;
    public MirrorView mirrorView;
    /**
     * Holds the image matrix of the last layer deleted by a tap on the second control.
     */
    public Matrix savedMatrix;

    /**
     * 用于控制是否可以编辑文字，编辑了文字之后赋值给false
     */
    public boolean editingText = false;

    /**
     * Set by handleLegGesture on the first event of a touch: true when the touched text layer was
     * already the active one, false when the touch switched to another layer.
     */
    public boolean sameTargetFlag = false;
    boolean backgroundFlag = false;
    boolean rotateFlag = false;

    /**
     * handleLegGesture clears ready on release. On the next non-release event it sets ready again
     * and records in rotateFlag whether flagControls was shown when that gesture began.
     */
    boolean ready = true;
    private ImageView backgroundBlurView;
    /**
     * Counts the flipped layers added by addCropItem, minus those removed by removeItem;
     * hasStickers reports whether the count is non-zero.
     */
    private int stickerCount = 0;

    /**
     * Parent of the base image view and of every layer, handle, overlay and control view the
     * editor creates.
     */
    public RelativeLayout containerLayout = null;

    public RelativeLayout mainLayout = null;

    private ViewGroup.LayoutParams topBarParams;
    private ViewGroup.LayoutParams bottomBarParams;

    /**
     * Detaches the selection frame, then rebuilds the container with only the base image view. It
     * recycles each layer's bitmap before dropping the list, since recycled bitmaps can no longer
     * be drawn. Any exception is printed, and the remaining steps are skipped.
     */
    public void reset() {
        try {
            // 移除框
            if (cropFrame != null) {
                removeViewFromContainer(cropFrame.getImageView());
                cropFrame = null;
            }

            containerLayout.removeAllViews();

            containerLayout.addView(getCropView().getImageView());

            int itemCount = layers.size();
            for (int i = 0; i < itemCount; i++) {
                CropImageBase item = layers.get(i);

                // 回收bitmap
                item.getBitmap().recycle();
            }
            clearItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same teardown as reset, plus it restarts the cascade offset, clears the active type and
     * removes the flag controls view. It has no try block, so a failure propagates to the caller.
     */
    public void clearAll() {
        cascadeOffset = 0;
        activeType = -1;
        cropFrame = null;

        if (flagControls != null) {
            removeViewFromContainer(flagControls.getImageView());
            flagControls = null;
        }

        containerLayout.removeAllViews();

        containerLayout.addView(getCropView().getImageView());

        int itemCount = layers.size();
        for (int i = 0; i < itemCount; i++) {
            CropImageBase item = layers.get(i);

            // 回收bitmap
            item.getBitmap().recycle();
        }
        clearItems();
    }

    /**
     * Creates the overlay on first use and rebinds it to this editor. computeImageParams sizes it
     * to the area between the top bar and the bottom menu before it is added to the container.
     */
    public CropView showBottomOverlay() {
        if (bottomOverlay == null) {
            bottomOverlay = new CropView(activity);
        }
        bottomOverlay.setEditor(this);

        bottomOverlay.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = computeImageParams();
        bottomOverlay.setLayoutParams(layoutParams);
        getContainer().addView(bottomOverlay);

        return bottomOverlay;
    }

    private EditorPanel hostContext = null;
    private CropView bottomOverlay = null;

    public TouchDispatcherHolder getTouchDispatcher() {
        return touchDispatcher;
    }

    /**
     * Created together with this editor and returned as-is by getTouchDispatcher.
     */
    private TouchDispatcherHolder touchDispatcher = new TouchDispatcherHolder(this);

    /**
     * cropRotatedBitmap returns the rotated full bitmap and fills rect with x, y, width and
     * height, and the subset is then cut from it. The identity check keeps the returned bitmap
     * alive when createBitmap hands back the same object. Example: rect {12, 30, 400, 300} gives a
     * 400 by 300 bitmap starting at pixel (12, 30).
     */
    public Bitmap renderCroppedBitmap() {
        int[] rect = new int[4];
        Bitmap tempBitmap = cropRotatedBitmap(rect);
        Bitmap result = Bitmap.createBitmap(tempBitmap, rect[0], rect[1], rect[2], rect[3]);
        if (result != tempBitmap) {
            tempBitmap.recycle();
        }
        return result;
    }

    public CropImageBase getPreviewView() {
        return previewView;
    }

    public boolean isFlagModeEnabled() {
        return flagModeEnabled;
    }

    /**
     * Swaps the bitmap shown by the base image controller; does nothing before initialize has
     * created it.
     */
    public void replaceBaseBitmap(Bitmap bitmap) {
        if (cropView != null) {
            cropView.setBitmap(bitmap);
        }
    }

    /**
     * Crop mode and long-leg mode exclude each other: turning one on turns the other off, while
     * turning one off leaves the other unchanged.
     */
    public void setCropModeEnabled(Boolean cropModeEnabled) {
        this.cropModeEnabled = cropModeEnabled;

        if (cropModeEnabled) {
            longLegModeEnabled = false;
        }
    }

    public void setLongLegModeEnabled(Boolean longLegModeEnabled) {
        this.longLegModeEnabled = longLegModeEnabled;
        if (longLegModeEnabled) {
            cropModeEnabled = false;
        }
    }

    public void setDrawModeEnabled(Boolean drawModeEnabled) {
        this.drawModeEnabled = drawModeEnabled;
    }

    public void setShapeModeEnabled(Boolean shapeModeEnabled) {
        this.shapeModeEnabled = shapeModeEnabled;
    }

    public void setBubbleModeEnabled(boolean enabled) {
        bubbleModeEnabled = enabled;
    }

    public void setWatermarkDisabled(boolean disabled) {
        watermarkDisabled = disabled;
    }

    /**
     * Order matters here. The activity must be known before views are looked up, and the base
     * controller must exist before the preview controller can share its bitmap. The gesture
     * detector must be fetched before bindTouchListeners registers it. The preview view is taken
     * out of the container at once, so it appears only through showPreview. The blurred background
     * task runs on AsyncTask's thread-pool executor rather than the default serial one.
     */
    public void initialize(EditorPanel hostContext, Bitmap bitmap) {
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();

        this.hostContext = hostContext;
        activity = this.hostContext.getActivity();

        View imageView = activity.findViewById(R.id.image);
        cropView = new ImageZoomController((ImageView) imageView, bitmap, this);

        View previewImageView = activity.findViewById(R.id.previewImage);
        previewView = new ImageZoomController((ImageView) previewImageView, cropView.getBitmap(), this);
        containerLayout = (RelativeLayout) activity.findViewById(R.id.screenLayout);
        mainLayout = (RelativeLayout) activity.findViewById(R.id.main);

        cropView.resetImageView();

        containerLayout.removeView(previewView.getImageView());

        backgroundBlurView = (ImageView) activity.findViewById(R.id.background_blur);
        new BitmapLoadTask(activity, backgroundBlurView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);

        gestureDetector = cropView.getGestureDetector();
        bindTouchListeners();

        cropView.setWatermark(WatermarkManager.getInstance(activity).getSelected());
    }


    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }


    private Activity activity = null;

    /**
     * A mode other than these three leaves pointDrawable null, and the cast then fails. The
     * scaled copy has the same size, so it is just a separate bitmap.
     */
    public Bitmap getHandleBitmap(int mode) {
        Drawable pointDrawable = null;
        if (mode == MODE_DRAG) {
            pointDrawable = activity.getResources().getDrawable(R.drawable.i_crop_drag_point_down);
        } else if (mode == MODE_POINT) {
            pointDrawable = activity.getResources().getDrawable(R.drawable.i_crop_drag_point);
        } else if (mode == MODE_MID) {
            pointDrawable = activity.getResources().getDrawable(R.drawable.i_crop_drag_mid_point);
        }

        Bitmap pointBitmap = ((BitmapDrawable) pointDrawable).getBitmap();
        return Bitmap.createScaledBitmap(pointBitmap, pointBitmap.getWidth(), pointBitmap.getHeight(), false);
    }


    /**
     * Sizes the overlay to the image area and gives it the base image's current matrix so its
     * content lines up with the picture. It is added above the views already in the container.
     */
    public PaintView createOverlayView() {
        ViewGroup.LayoutParams layoutParams = computeImageParams();

        overlayView = new PaintView(activity, true, hostContext);
        overlayView.setLayoutParams(layoutParams);
        Matrix imageMatrix = cropView.getMatrix();
        overlayView.setImageMatrix(imageMatrix);
        addViewToContainer(overlayView);
        return overlayView;
    }

    /**
     * Reuses the existing mask with its path cleared, or creates one. The mask is added hidden and
     * sized to the base controller's viewWidth and viewHeight, so a caller must make it visible
     * before it can be seen.
     */
    public BrushOverlay addMaskView(boolean showPath) {

        if (maskView == null) {
            maskView = new BrushOverlay(activity, showPath, this);
        } else {
            maskView.resetPath();
        }
        getContainer().addView(maskView);

        maskView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
        layoutParams.height = getCropView().viewHeight;
        layoutParams.width = getCropView().viewWidth;
        maskView.setLayoutParams(layoutParams);
        maskView.invalidate();

        return maskView;
    }


    /**
     * Adds a text-capable layer: its image view and its text view both go into the container, and
     * the item becomes the active layer. createFlagControls must have run first, because the new
     * index is selected in flagControls.
     */
    public CropImageView addStickerItem(Bitmap bitmap, TextOverlayData cropData) {
        // Example: with a 900 px wide image view the limit is 300, so offsets go 40, 80 … 280. The
        // add that reaches 320 resets the offset to half the bitmap width minus half the view
        // width, which can be negative.
        cascadeOffset += 40;
        if (cascadeOffset >= getCropView().getImageView().getWidth() / 3) {
            cascadeOffset = bitmap.getWidth() / 2 - getCropView().getImageView().getWidth() / 2;
        }

        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CropImageView item = new CropImageView(view, bitmap, cropData, this);

        addViewToContainer(view);
        addViewToContainer(item.getTextView());

        layers.add(item);
        int index = layers.size();
        // The first layer is lifted above centre instead of cascaded: with screenHeight 1600 it
        // moves up (1600 / 2) * 0.4 = 320 px, and later items cascade from that offset.
        if (index == 1) {
            int offset = (int) (CropEditor.screenHeight / 2 * 0.4);
            item.translateMatrix(0, -offset);
            cascadeOffset = offset;
        } else {
            item.translateMatrix(cascadeOffset, cascadeOffset);
        }

        flagControls.selectIndex(index - 1);

        item.refreshView();

        hitIndex = NO_HIT;
        activeIndex = index - 1;

        return item;
    }

    /**
     * Adds a picture layer at the next cascade offset and makes it the active layer; returns null
     * for a null bitmap. Flipped items count toward hasStickers.
     */
    public StickerLayer addCropItem(Bitmap bitmap, boolean flipped) {
        if (bitmap == null) {
            return null;
        }

        cascadeOffset += 40;
        if (cascadeOffset >= getCropView().getImageView().getWidth() / 3) {
            cascadeOffset = bitmap.getWidth() / 2 - getCropView().getImageView().getWidth() / 2;
        }

        ImageView view = new ImageView(activity);
        StickerLayer item = new StickerLayer(view, bitmap, this);
        item.setFlipped(flipped);
        if (flipped) {
            stickerCount++;
        }
        addViewToContainer(view);

        layers.add(item);
        item.translateMatrix(cascadeOffset, cascadeOffset);

        // Both selection controls are optional here; whichever exists is pointed at the new top
        // layer.
        if (cropFrame != null) {
            cropFrame.selectIndex(layers.size() - 1);
        }

        if (extraFlagControls != null) {
            extraFlagControls.selectIndex(layers.size() - 1);
        }

        item.refreshView();

        hitIndex = NO_HIT;
        activeIndex = layers.size() - 1;

        return item;
    }

    public ArrayList<CropImageBase> getItems() {
        return layers;
    }

    /**
     * Throws IllegalArgumentException for an index outside the list. Removes the layer's view from
     * the container, clears both selections and passes the removed item to the listener.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= layers.size()) {
            throw new IllegalArgumentException();
        }

        selectedIndex = NO_HIT;

        CropImageBase item = layers.get(index);
        ImageView view = item.imageView;

        if (item.isFlipped()) {
            stickerCount--;
        }

        layers.remove(index);
        containerLayout.removeView(view);

        resetSelection();

        if (cropFrame != null) {
            cropFrame.resetSelection();
        }

        if (extraFlagControls != null) {
            extraFlagControls.resetSelection();
        }

        // The removed item is passed to listeners, so every layer removed this way must be a
        // StickerLayer or the cast fails.
        notifyItemSelected((StickerLayer) item);
    }

    /**
     * Text-layer variant of removeItem: it ends any text edit, removes both the image view and the
     * text view, and clears the flagControls selection and the active type. The layer at the index
     * must be a CropImageView.
     */
    public void removeTextItem(int index) {
        if (index < 0 || index >= layers.size()) {
            throw new IllegalArgumentException();
        }

        selectedIndex = NO_HIT;

        if (editingText) {
            editingIndex = -1;
            resetEditingFlag();
        }

        CropImageView item = (CropImageView) layers.get(index);
        ImageView view = item.imageView;

        layers.remove(index);
        containerLayout.removeView(view);
        containerLayout.removeView(item.getTextView());

        resetSelection();

        flagControls.resetSelection();

        activeType = -1;
    }

    public void setEventListener(EditorListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Concatenates the same matrix onto each layer, so the layers follow a transform applied to
     * the base image.
     */
    public void applyMatrixToItems(Matrix matrix) {
        for (CropImageBase item : layers) {
            item.concatMatrix(matrix);
        }
    }

    /**
     * Paints the given bitmap onto the base bitmap itself at its top-left corner with an identity
     * matrix. Coordinates are therefore in base-bitmap pixels, and the base is changed in place.
     */
    public void drawOverBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Canvas canvas = new Canvas(cropView.getBitmap());
            AlphaPaint paint = new AlphaPaint();
            canvas.drawBitmap(bitmap, new Matrix(), paint);
        }
    }

    /**
     * Flattens the given text layers into the base bitmap in place and returns that same bitmap,
     * or null when the list is null or empty. Layer matrices are in view coordinates, so each is
     * followed by the inverse of the base image matrix to land in bitmap pixels.
     */
    public Bitmap renderLayers(List<CropImageBase> items, AlphaPaint alphaPaint) {
        Bitmap result = null;
        if (items != null && items.size() > 0) {
            Canvas canvas = new Canvas(cropView.getBitmap());
            AlphaPaint innerPaint = new AlphaPaint();
            // A supplied paint provides the base settings, and each item's alpha then overrides
            // the alpha.
            if (alphaPaint != null) {
                innerPaint.set(alphaPaint);
            }

            int itemCount = items.size();
            Matrix inverseMatrix = new Matrix();
            cropView.getMatrix().invert(inverseMatrix);
            for (int i = 0; i < itemCount; i++) {
                try {
                    // A non-CropImageView item throws here; the catch below prints the exception
                    // and moves on to the next item.
                    CropImageView item = (CropImageView) items.get(i);

                    innerPaint.setAlpha(item.getAlpha());

                    Matrix composedMatrix = item.getMatrix();
                    composedMatrix.postConcat(inverseMatrix);

                    // Layers named bubble01.png or bubble02.png skip their picture but still get
                    // their text drawn below.
                    if (!item.getCropData().dataName.equalsIgnoreCase("bubble01.png") && !item.getCropData().dataName.equalsIgnoreCase("bubble02.png")) {
                        canvas.drawBitmap(item.getBitmap(), composedMatrix, innerPaint);
                    }

                    StickerTextView textView = item.getTextView();
                    // Blank text adds nothing more for this item.
                    if (textView.getText().toString().trim().equals("")) {
                        continue;
                    }
                    // The text view's drawing cache gives a bitmap of the text as laid out on
                    // screen. It is drawn with only the inverse base matrix, recycled, and the
                    // cache is then turned off again.
                    textView.setDrawingCacheEnabled(true);
                    Bitmap textBitmap = textView.getDrawingCache();

                    if (textBitmap != null) {
                        canvas.drawBitmap(textBitmap, inverseMatrix, innerPaint);
                        textBitmap.recycle();
                    }

                    textView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result = cropView.getBitmap();
        }

        return result;
    }


    /**
     * Recycles the overlay and mirror bitmaps and resets the host's overlay controller when the
     * overlay had a draw state. It then drops both views and rebuilds the container with only the
     * base image view.
     */
    public void releaseBitmaps() {
        if (overlayView != null) {
            if (overlayView.bitmap != null) {
                overlayView.bitmap.recycle();
                overlayView.bitmap = null;

                if (overlayView.getDrawState() != null) {
                    hostContext.getOverlayController().reset();
                }
            }
        }

        if (mirrorView != null) {
            if (mirrorView.bitmap != null) {
                mirrorView.bitmap.recycle();
                mirrorView.bitmap = null;
            }
        }

        overlayView = null;
        mirrorView = null;

        containerLayout.removeAllViews();

        if (getCropView() != null) {
            containerLayout.addView(getCropView().getImageView());
        }
    }

    public ImageView getImageView() {
        return cropView.getImageView();
    }

    /**
     * Dropping the reference means the next addMaskView builds a new mask instead of reusing this
     * one.
     */
    public void removeMaskView() {
        getContainer().removeView(maskView);
        maskView = null;
    }

    /**
     * 有贴纸添加过，返回true
     */
    public boolean hasStickers() {
        return stickerCount != 0;
    }

    /**
     * createHandles must have run first; hideHandles has the same requirement.
     */
    public void showAllHandles() {
        // 显示按钮
        for (int i = 0; i < handles.length; i++) {
            handles[i].imageView.setVisibility(View.VISIBLE);
        }
    }

    public void hideHandles() {
        for (int i = 0; i < handles.length; i++) {
            handles[i].imageView.setVisibility(View.GONE);
        }
    }

    public void resetStickerCount() {
        stickerCount = 0;
    }

    /**
     * Returns false, after a toast where a limit applies, when the base bitmap does not suit the
     * effect. CropEffect needs at least 55 px on both sides. LongLegEffect allows a long-to-short
     * side ratio of at most 3, so 1000 by 300 (3.33) is refused while 900 by 300 (3.0) passes. Any
     * other name passes, and a null name or a missing base controller returns false.
     */
    public boolean checkImageSize(String effectName) {
        if (effectName != null && cropView != null) {
            Bitmap drawBitmap = cropView.getBitmap();
            if (effectName.equals("CropEffect")) {
                // 像素不能小于55
                if (drawBitmap.getHeight() < 55 || drawBitmap.getWidth() < 55) {
                    ToastUtil.showCenter(R.string.crop_range_toast);
                    return false;
                }
            } else if (effectName.equals("LongLegEffect")) {
                int width = drawBitmap.getWidth();
                int height = drawBitmap.getHeight();

                float percent;
                if (width > height) {
                    percent = width * 1.0f / height;
                } else {
                    percent = height * 1.0f / width;
                }

                if (percent > 3) {
                    ToastUtil.showCenter(R.string.long_leg_limit_toast);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the rendered crop in the preview view and adds it to the container, then hides the
     * handles, the bottom overlay and the base image; exitPreview undoes each step. createHandles
     * and showBottomOverlay must have run first.
     */
    private void showPreview(Bitmap bitmap) {
        // 设置预览
        previewView.setBitmap(bitmap);
        previewView.resetImageView();

        previewView.getImageView().setVisibility(View.VISIBLE);

        containerLayout.addView(previewView.getImageView());

        hideHandles();

        bottomOverlay.setVisibility(View.GONE);

        cropView.getImageView().setVisibility(View.GONE);
    }

    /**
     * Rendering can fail, including with OutOfMemoryError. Both are printed, and the bar still
     * switches to preview mode.
     */
    public void enterPreview(CropBarView chooseBarView) {
        try {
            showPreview(renderCroppedBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (chooseBarView != null) {
            chooseBarView.setPreviewMode(true);
        }
    }

    public void exitPreview(CropBarView chooseBarView) {
        previewView.getImageView().setVisibility(View.GONE);

        cropView.getImageView().setVisibility(View.VISIBLE);
        containerLayout.removeView(previewView.getImageView());
        showAllHandles();

        bottomOverlay.setVisibility(View.VISIBLE);
        if (chooseBarView != null) {
            chooseBarView.setPreviewMode(false);
        }
    }

    public void clearItems() {
        layers.clear();
    }

    /**
     * Receives a bubble index and its new centre in base-bitmap coordinates after the layer named
     * by that index is released.
     */
    public interface PointChangeListener {
        void onPointChanged(int index, Point p);
    }

    /**
     * Callbacks for index changes, for the layer selected on release, and for all layers being
     * shown or hidden.
     */
    public interface EditorListener {

        void onIndexChanged(int index);

        void onItemSelected(StickerLayer item);

        void onLayerSelected(CropImageBase item);

        void onShown();

        void onHidden();
    }

    private EditorListener eventListener = null;

    /**
     * Clears both the touched layer index and the active layer index.
     */
    public void resetSelection() {
        hitIndex = NO_HIT;
        activeIndex = NO_HIT;
    }

    private CropHandles[] handles = null;

    /**
     * Builds four corner handles and one mid handle, each a new ImageView sized crop_symbol_size
     * square and added to the container. The array is kept across calls, but each call creates and
     * adds a fresh set of views.
     */
    public CropHandles[] createHandles() {
        Resources resources = activity.getResources();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.crop_symbol_size), resources.getDimensionPixelSize(R.dimen.crop_symbol_size));

        if (handles == null) {
            handles = new CropHandles[5];
        }

        for (int i = 0; i < 4; i++) {
            ImageView view = new ImageView(activity);
            view.setLayoutParams(layoutParams);
            Bitmap pointDstBitmap = getHandleBitmap(MODE_POINT);
            handles[i] = new CropHandles(view, pointDstBitmap, this);
            getContainer().addView(view);
        }

        ImageView view = new ImageView(activity);
        view.setLayoutParams(layoutParams);
        Bitmap pointDstBitmap = getHandleBitmap(MODE_MID);
        handles[4] = new CropHandles(view, pointDstBitmap, this);
        getContainer().addView(view);
        return handles;
    }

    /**
     * 放大、旋转控件
     */
    public FlagPairController flagControls = null;
    /**
     * 放大、旋转控件 和涂抹模式的控件
     */
    public CropFlagView extraFlagControls = null;

    /**
     * Builds rotate and close image views with the MATRIX scale type, so their position is set
     * through the image matrix, and hands them to a new FlagPairController. The views are not
     * added to the container here.
     */
    public void createFlagControls() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView rotateView = new ImageView(activity);
        rotateView.setLayoutParams(layoutParams);
        rotateView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable rotateDrawable = activity.getResources().getDrawable(R.drawable.flag_rotate_n);
        Bitmap rotateBitmap = ((BitmapDrawable) rotateDrawable).getBitmap();

        ImageView closeView = new ImageView(activity);
        closeView.setLayoutParams(layoutParams);
        closeView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable closeDrawable = activity.getResources().getDrawable(R.drawable.flag_close_n);
        Bitmap closeBitmap = ((BitmapDrawable) closeDrawable).getBitmap();

        flagControls = new FlagPairController(rotateView, rotateBitmap, closeView, closeBitmap, this);
    }

    /**
     * Built the same way as createFlagControls, but the pair goes to a CropFlagView in
     * extraFlagControls, which bubble mode hit-tests.
     */
    public void createSecondaryFlagControls() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView rotateView = new ImageView(activity);
        rotateView.setLayoutParams(layoutParams);
        rotateView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable rotateDrawable = activity.getResources().getDrawable(R.drawable.flag_rotate_n);
        Bitmap rotateBitmap = ((BitmapDrawable) rotateDrawable).getBitmap();

        ImageView closeView = new ImageView(activity);
        closeView.setLayoutParams(layoutParams);
        closeView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable closeDrawable = activity.getResources().getDrawable(R.drawable.flag_close_n);
        Bitmap closeBitmap = ((BitmapDrawable) closeDrawable).getBitmap();

        extraFlagControls = new CropFlagView(rotateView, rotateBitmap, closeView, closeBitmap, this);
    }

    /**
     * 选择框覆盖
     */
    public CropSelectionOverlay cropFrame = null;

    private CropImageBase previewView = null;
    private BrushOverlay maskView = null;

    /**
     * Updates the static screen size to the space left for the image and returns it as layout
     * params. Example: a 1080 by 2000 screen with a 20 px horizontal margin, a 150 px top bar, a
     * 250 px bottom menu and a 40 px vertical margin gives 1040 by 1560.
     */
    private ViewGroup.LayoutParams computeImageParams() {
        topBarParams = hostContext.getTopBar().getLayoutParams();
        bottomBarParams = hostContext.getBottomMenu().getLayoutParams();

        Resources resources = activity.getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.imageViewMargin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.imageViewMarginVertical);
        screenHeight = ScreenUtil.getScreenHeight() - topBarParams.height - bottomBarParams.height - verticalMargin;
        screenWidth = ScreenUtil.getScreenWidth() - horizontalMargin * 2;

        return new ViewGroup.LayoutParams(screenWidth, screenHeight);
    }

    /**
     * Mode flags read by handleTouchEvent: crop mode is tested first, then long-leg mode, then
     * bubble mode, and transformImage handles everything else.
     */
    public Boolean cropModeEnabled = false;
    public Boolean longLegModeEnabled = false;

    public Boolean drawModeEnabled = false;
    public Boolean shapeModeEnabled = false;
    /**
     * Inside crop mode with shape mode off, this flag routes touches to handleCropTouch.
     */
    public Boolean cropEffectActive = false;
    /**
     * 鼠标抬起
     */
    public Boolean touchUp = false;

    /**
     * Cleared by hideAllItems and set by showAllItems. handleCropTouch hides all layers after a
     * tap outside them only if the layers were shown when its gesture began.
     */
    public Boolean interactive = true;

    private boolean watermarkDisabled = false;

    private boolean bubbleModeEnabled = false;

    private Boolean stickerModeEnabled = false;

    private Boolean flagModeEnabled = false;

    /**
     * Source items for bubbleCenters: when the layer named n is released, the centre of
     * stickerItems[n]'s bitmap is mapped through that layer's matrix.
     */
    public StickerLayer[] stickerItems = null;

    /**
     * Priority of the active text layer's crop data in long-leg mode, or -1 when no layer is
     * active.
     */
    public int activeType = -1;

    /**
     * Sets the flag that onTouch clears at the start of every event. The handlers require it,
     * together with touchUp, before acting on a tap, for example before a deletion.
     */
    public void enableTouch() {
        touchActive = true;
    }

    /**
     * Hides every layer view that exists and tells the listener; the layers stay in the list with
     * their state.
     */
    public void hideAllItems() {
        interactive = false;
        if (layers != null) {
            for (CropImageBase item : layers) {
                if (item == null || item.getImageView() == null) {
                    continue;
                }
                item.getImageView().setVisibility(View.GONE);
            }
        }

        notifyHidden();
    }

    public void showAllItems() {
        interactive = true;
        if (layers != null) {
            for (CropImageBase item : layers) {
                item.getImageView().setVisibility(View.VISIBLE);
            }
        }

        notifyShown();
    }

    /**
     * Each notify helper reads the listener once into a local and skips the call when none is set.
     */
    private void notifyHidden() {
        EditorListener listener = eventListener;
        if (listener != null) {
            listener.onHidden();
        }
    }

    private void notifyShown() {
        EditorListener listener = eventListener;
        if (listener != null) {
            listener.onShown();
        }
    }

    private void notifyItemSelected(StickerLayer item) {
        EditorListener listener = eventListener;
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }


    private void notifyLayerSelected(CropImageBase item) {
        EditorListener listener = eventListener;
        if (listener != null) {
            listener.onLayerSelected(item);
        }
    }

    /**
     * 没有选中过
     */
    public Boolean noTargetFlag = false;

    /**
     * Gesture latches that the Gesture handlers reset on each release. isDraggingControl routes
     * movement to applyGestureFull on the active layer, and isRotatingControl pins hitIndex to the
     * second control. multiTouchFlag marks a drag begun with two fingers, and wasIdle makes
     * showAllItems run once per gesture.
     */
    public Boolean isDraggingControl = false;

    public Boolean isRotatingControl = false;

    public Boolean multiTouchFlag = false;

    public Boolean wasIdle = true;

    /**
     * Set by handleTouchEvent for the first event after the pointer count changes, and passed to
     * the handlers as firstGesture.
     */
    public Boolean gestureStarted = false;

    /**
     * Layer currently being moved, or NO_HIT. Whenever a handler brings a layer forward, this
     * index is set to the top position.
     */
    public int activeIndex = -1;
    /**
     * 可能选中的cropView实例的索引
     */
    public int selectedIndex;

    /**
     * Copy of selectedIndex taken while no saved selection is in use. It is reused as the hit when
     * an event misses every target and is not a tap.
     */
    private int savedSelection;
    /**
     * 选中过
     */
    public Boolean savedSelectionActive = false;
    /**
     * 选中的cropView实例的索引
     */
    public int hitIndex = NO_HIT;

    private void notifyIndexChanged(int index) {
        EditorListener listener = eventListener;
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    /**
     * The gesture detector sees each event first, and only events it does not consume become a
     * CropSnapshot. With one pointer the same point fills both slots; with more, only the first
     * two pointers are used. Returning true keeps this view receiving the rest of the gesture.
     * Errors, including OutOfMemoryError, are printed and the event is dropped.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchActive = false;

        if (!gestureDetector.onTouchEvent(event)) {

            try {
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                CropSnapshot state;
                if (event.getPointerCount() == 1) {
                    CropPoint point1 = new CropPoint(event.getX(0), event.getY(0));
                    // 用坐标把移动前和移动后都表示一下
                    state = new CropSnapshot(1, point1, point1, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP);
                } else {
                    CropPoint point1 = new CropPoint(event.getX(0), event.getY(0));
                    CropPoint point2 = new CropPoint(event.getX(1), event.getY(1));
                    // 用坐标把移动前和移动后都表示一下
                    state = new CropSnapshot(event.getPointerCount(), point1, point2, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP);
                }
                handleTouchEvent(state);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private GestureDetector gestureDetector = null;

    private ImageZoomController cropView = null;

    public ImageZoomController getCropView() {
        return cropView;
    }


    public RelativeLayout getContainer() {
        return containerLayout;
    }

    public EditorPanel getHostContext() {
        return hostContext;
    }

    /**
     * 重置编辑状态
     */
    public void resetEditingFlag() {
        editingText = false;
    }

    public void warnLocked() {
        ToastUtil.showShort(R.string.text_editing_toast);
    }

    public void addViewToContainer(View view) {
        containerLayout.addView(view);
    }

    /**
     * 手势处理的点
     */
    private CropPoint touchStart;
    /**
     * State for handleCropTouch: whether the finger has moved past the shape_touch_move distance,
     * whether a gesture is in progress, and whether layers were shown when it began.
     */
    private boolean movedBeyondThreshold = false;
    private Boolean gestureActive = false;
    private Boolean wasInteractive = false;

    /**
     * Handles crop and shape modes, taking its hit from hitTestBubbles. A miss that is not a tap
     * falls back to the previous selection, while any other miss latches noTargetFlag so the rest
     * of the gesture keeps NO_HIT. On release it clears the latches and acts on a tap: on empty
     * space it toggles the crop frame's auto mode, and on the second control it deletes the top
     * layer. Before release it moves the active layer or pans and zooms the image.
     */
    private void handleCropGesture(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center, double angle) {
        hitIndex = hitTestBubbles(oldPoint1);

        // A tap that hits nothing while no control is held reports NO_HIT to the listener as the
        // new index.
        if (hitIndex == NO_HIT && touchActive && !isRotatingControl) {
            notifyIndexChanged(hitIndex);
        }

        // savedSelection follows selectedIndex until a fallback takes effect, then stays fixed
        // until release.
        if (!savedSelectionActive) {
            savedSelection = selectedIndex;
        }

        if (hitIndex == NO_HIT && !touchActive && savedSelection >= 0) {
            // 恢复前一选中值
            hitIndex = savedSelection;
            savedSelectionActive = true;
        }

        // 没有选中过
        if (hitIndex == NO_HIT) {
            noTargetFlag = true;
        }

        if (noTargetFlag) {
            hitIndex = NO_HIT;
        }

        // Once a gesture has touched the second control, that control stays the target until
        // release, even if the finger leaves it.
        if (isRotatingControl) {
            hitIndex = HIT_SECOND_CONTROL;
        }

        if (hitIndex == HIT_SECOND_CONTROL) {
            isRotatingControl = true;
        }

        // Shows the layers once at the start of a gesture that touches a layer or a control.
        if (wasIdle && (hitIndex >= 0 || isRotatingControl || isDraggingControl)) {
            wasIdle = false;

            showAllItems();
        }

        // A release clears every gesture latch and resets the effect before acting on a tap.
        if (touchUp) {
            wasIdle = true;
            multiTouchFlag = false;
            isDraggingControl = false;
            isRotatingControl = false;
            noTargetFlag = false;
            savedSelectionActive = false;

            if (effect instanceof ZoomListener) {
                ((ZoomListener) effect).onReset();
            }
            // 没有点到cropView实例
            if (hitIndex == NO_HIT && touchActive && layers.size() > 0 && !shapeModeEnabled) {
                cropFrame.toggleAutoMode();
            }

            // 点到删除按钮
            if (hitIndex == HIT_SECOND_CONTROL && touchActive && layers.size() > 0) {
                // The second control acts on the last layer in the list; that layer's matrix is
                // kept in savedMatrix before the layer is removed.
                Matrix matrix = layers.get(layers.size() - 1).imageView.getImageMatrix();
                savedMatrix = matrix;

                removeItem(layers.size() - 1);

                if (layers.size() == 0) {
                    zOrderToggle = true;
                }
            }

            // 复原
            cropView.resetTransform();
        } else {
            if (touchUp) {
                if (activeIndex >= 0) {
                    showAllItems();
                }
            }

            if (firstGesture) {
                // On the first event of a gesture, touching the first control while a layer is
                // active starts a control drag. A miss clears the active layer, and a layer hit
                // makes that layer active.
                if (hitIndex == HIT_FIRST_CONTROL && activeIndex >= 0) {
                    isDraggingControl = true;
                }

                // 点到空白（未选中cropView）
                if (hitIndex == NO_HIT) {
                    activeIndex = NO_HIT;
                }

                // 点到cropView实例
                if (hitIndex >= 0) {
                    activeIndex = hitIndex;
                }
            }

            // Movement goes to a layer when a layer or control was hit with one finger, or when a
            // control drag is under way; otherwise the image itself is panned or zoomed.
            if (!(hitIndex == NO_HIT || actionIndex == 2) || isDraggingControl) {
                if (activeIndex == NO_HIT) {
                    activeIndex = layers.size() - 1;
                }

                //拖动控件
                if (isDraggingControl) {
                    StickerLayer item = (StickerLayer) layers.get(activeIndex);

                    item.applyGestureFull(dx, dy, scale, true, oldPoint1, newPoint1, multiTouchFlag, angle);

                    if (effect instanceof ZoomListener) {
                        // Converts the layer centre from view to base-bitmap pixels, using
                        // translation values[2] and values[5] and the scale values[0] for both
                        // axes. Example: centre (500, 400), translation (100, 50) and scale 2 give
                        // (200, 175).
                        float[] values = new float[9];
                        cropView.getMatrix().getValues(values);
                        CropPoint position = item.getCenter();

                        int x = (int) ((position.x - values[2]) / values[0]);
                        int y = (int) ((position.y - values[5]) / values[0]);
                        if (!touchUp) {
                            ((ZoomListener) effect).onPointMove(x, y, snapshot.getStartPoint());
                        }
                    }
                } else {
                    int lastIndex = layers.size() - 1;
                    // An index left over from a removal or reorder is clamped to the top layer;
                    // with no layers it stays -1 and the handler returns.
                    if ((activeIndex >= layers.size() || activeIndex < 0)) {
                        activeIndex = lastIndex;
                    }

                    if (activeIndex < 0) {
                        return;
                    }

                    StickerLayer item = (StickerLayer) layers.get(activeIndex);

                    // cropView实例不是当前栈中最顶层时移到最顶层
                    if (activeIndex != lastIndex) {
                        zOrderToggle = !zOrderToggle;

                        // Removing and appending moves the layer to the end of the list, and
                        // bringToFront does the same for its view, so list order and drawing order
                        // stay matched.
                        layers.remove(activeIndex);

                        layers.add(item);

                        item.imageView.bringToFront();

                        if (activeIndex != lastIndex) {
                        }
                    }
                    // After the move the active layer is always at the last index.
                    activeIndex = lastIndex;

                    item = (StickerLayer) layers.get(activeIndex);

                    item.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);

                    if (snapshot.isReleased()) {
                        notifyLayerSelected(item);
                    }

                    if (effect instanceof ZoomListener) {
                        float[] values = new float[9];
                        cropView.getMatrix().getValues(values);
                        CropPoint position = item.getCenter();

                        int x = (int) ((position.x - values[2]) / values[0]);
                        int y = (int) ((position.y - values[5]) / values[0]);
                        if (!touchUp) {
                            ((ZoomListener) effect).onPointMove(x, y, snapshot.getStartPoint());
                        }
                    }

                    if (touchUp) {
                        cropView.resetTransform();
                    }

                    if (snapshot.isReleased() && effect instanceof ZoomListener) {
                        ((ZoomListener) effect).onReset();
                    }
                }
            } else {
                if (actionIndex == 2) {
                    // A second finger on an active layer turns the gesture into a two-finger
                    // control drag from the next event on. With nothing active, the pinch zooms
                    // the image around the finger midpoint.
                    if (activeIndex >= 0) {
                        isDraggingControl = true;
                        multiTouchFlag = true;
                    } else {
                        cropView.applyZoomToChildren(dx, dy, scale, false, oldPoint1, newPoint1, center);
                    }
                }
                if (actionIndex == 1) {
                    // One finger on empty space pans the image with the scale fixed at 1.
                    cropView.applyZoomToChildren(dx, dy, 1f, false, oldPoint1, newPoint1, null);
                }
            }

            if (activeIndex >= 0) {
                cropFrame.selectIndex(activeIndex);
            }
        }
    }

    /**
     * 本次手势是不是第一次
     */
    private boolean firstGesture = true;

    /**
     * Pointer count of the previous event. It is reset to 0 on release, so the next touch always
     * counts as a change.
     */
    private int lastPointerCount = 0;

    /**
     * Cleared at the start of every onTouch and set only by enableTouch; the handlers need it
     * before acting on a tap.
     */
    private boolean touchActive = false;

    /**
     * Both are set when the pointer count changes and cleared by the next event that is processed.
     */
    private Boolean pointerCountChanged = false;
    private Boolean pointerDownChanged = false;

    /**
     * Pointer positions from the previous event, used as the base for the next deltas.
     */
    private CropPoint touchPoint1 = new CropPoint();
    private CropPoint touchPoint2 = new CropPoint();

    private CropPoint lastPoint1 = new CropPoint();
    private CropPoint lastPoint2 = new CropPoint();

    /**
     * Previous and current positions for this event, passed to the handlers and on to the layers.
     */
    private CropPoint oldPoint1 = new CropPoint();
    private CropPoint newPoint1 = new CropPoint();
    private CropPoint oldPoint2 = new CropPoint();
    private CropPoint newPoint2 = new CropPoint();

    /**
     * Finger distance and angle, previous and current, from which the per-event scale and rotation
     * are derived.
     */
    private float startSpan;
    private float currentSpan;
    private double startAngle;
    private double currentAngle;

    /**
     * Handles crop mode with cropEffectActive set. Only visible layers can be hit, and once a
     * layer is active it stays the target for the whole gesture. A layer moves only after the
     * finger travels past the shape_touch_move distance from where the gesture began; until then,
     * point moves report that start point. The current effect must be a ZoomListener, since its
     * callbacks are called directly.
     */
    private void handleCropTouch(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center) {
        ZoomListener zoomListener = null;
        if (effect instanceof ZoomListener) {
            zoomListener = (ZoomListener) effect;
        }

        hitIndex = findVisibleHitIndex(oldPoint1);

        if (activeIndex < 0 && hitIndex >= 0) {
            activeIndex = hitIndex;
        }

        if (activeIndex >= 0) {
            hitIndex = activeIndex;
        }

        // First event of a gesture: records where it began, resets the move check, remembers
        // whether layers were shown, then shows them all.
        if (!gestureActive) {
            touchStart = snapshot.startPoint;
            movedBeyondThreshold = false;
            gestureActive = true;
            wasInteractive = interactive;

            // 显示所有图片
            showAllItems();
        }

        if (!movedBeyondThreshold) {
            float touchMove = activity.getResources().getDimension(R.dimen.shape_touch_move);
            float distance = CropPoint.distance(touchStart, snapshot.startPoint);
            if (distance > touchMove) {
                movedBeyondThreshold = true;
            }
        }

        // A tap that releases on empty space while layers were shown hides them again.
        if (wasInteractive && hitIndex == NO_HIT) {
            // 没有点击到图片，并且抬起
            if (touchActive) {
                if (touchUp) {
                    hideAllItems();
                }
            }
        }

        zoomListener.onZoomDelay(System.currentTimeMillis());

        if (hitIndex >= 0) {
            if (actionIndex == 1) {
                Matrix matrix = getCropView().getMatrix();
                CropPoint startMovePoint;
                if (movedBeyondThreshold) {
                    // Both candidate points are mapped from view to base-bitmap coordinates
                    // through the inverse of the image matrix.
                    startMovePoint = snapshot.getStartPoint().transformInverse(matrix);
                } else {
                    startMovePoint = touchStart.transformInverse(matrix);
                }

                if (movedBeyondThreshold) {
                    StickerLayer item = (StickerLayer) layers.get(hitIndex);
                    item.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);
                }

                if (!touchUp) {
                    zoomListener.onPointMove((int) startMovePoint.x, (int) startMovePoint.y, snapshot.getStartPoint());
                }
            }
        }

        if (hitIndex >= 0) {
            if (touchUp) {
                // A released drag reports the zoom end and the layer's final centre in bitmap
                // pixels; onReset runs on every release over a layer.
                if (movedBeyondThreshold) {
                    Matrix matrix = getCropView().getMatrix();

                    zoomListener.onZoomEnd();

                    float[] array = new float[9];
                    matrix.getValues(array);

                    CropImageBase item = layers.get(hitIndex);
                    CropPoint itemCenter = item.getCenter();
                    int x = (int) ((itemCenter.x - array[2]) / array[0]);
                    int y = (int) ((itemCenter.y - array[5]) / array[0]);
                    zoomListener.onZoomStep(hitIndex, x, y);
                }

                zoomListener.onReset();
            }
        }

        // Two fingers scale the image's children around the midpoint; one finger over empty space
        // pans with scale 1.
        if (hitIndex == NO_HIT || actionIndex == 2) {
            if (actionIndex == 2) {
                cropView.applyChildScale(dx, dy, scale, false, oldPoint1, newPoint1, center);
            }

            if (actionIndex == 1) {
                cropView.applyZoomToChildren(dx, dy, 1f, false, oldPoint1, newPoint1, null);
            }
        }

        // Release ends the gesture, so the next touch starts the threshold check again.
        if (touchUp) {
            movedBeyondThreshold = false;
            cropView.resetTransform();
            activeIndex = NO_HIT;
            gestureActive = false;
        }
    }

    private Point[] cornerPoints = null;
    private Point[] rotatedCornerPoints = null;

    /**
     * Used when no layer mode is on. A tap resets the host menu selection unless the watermark is
     * disabled, and it applies the watermark effect when it lands inside the image. Every event
     * then scales and translates the base image, and the overlay and mirror views copy its matrix
     * to stay aligned.
     */
    private void transformImage(float dx, float dy, float scale, CropPoint center) {
        try {

            if (touchActive) {
                if (!watermarkDisabled) {
                    hostContext.resetMenuSelection();

                    if (cropView.hitTest(oldPoint1)) {
                        EffectAttributes effect = new EffectAttributes(hostContext.getActivity().getString(R.string.picks_watermark),
                                AddingWatermarkEffect.class.getSimpleName(), "Watermark");

                        hostContext.applyEffect(effect);
                    }
                }
            }

            cropView.applyScaleTranslateInverted(dx, dy, scale, false, null, null, center);

            // On release the base view is refreshed, except in draw mode.
            if (touchUp) {
                if (!drawModeEnabled) {
                    cropView.refreshView();
                }
            }

            if (overlayView != null) {
                overlayView.setImageMatrix(cropView.getMatrix());
                overlayView.reset();
            }

            if (mirrorView != null) {
                mirrorView.setImageMatrix(cropView.getMatrix());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAllHandlesAfterPreview() {
        showAllHandles();
    }

    /**
     * Handles sticker mode inside crop mode. A one-finger touch on a visible layer raises it to
     * the top, marks it active and moves it. Two fingers zoom the image when nothing is active, or
     * deactivate the touched layer. On a one-finger release over a layer it reports the zoom
     * result and updates bubbleCenters[n] when the layer's name is a number n; handleLegTouch
     * follows the same steps.
     */
    private void handleBubbleTouch(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center) {
        ZoomListener zoomListener = null;
        if (effect instanceof ZoomListener) {
            zoomListener = (ZoomListener) effect;
        }

        hitIndex = findVisibleHitIndex(oldPoint1);

        if (firstGesture) {
            if (hitIndex == NO_HIT) {
                activeIndex = NO_HIT;
            }

            if (hitIndex >= 0) {
                activeIndex = hitIndex;
            }
        }

        if (!(hitIndex == NO_HIT || actionIndex == 2)) {
            if (activeIndex == NO_HIT) {
                activeIndex = layers.size() - 1;
            }

            int lastIndex = layers.size() - 1;
            if ((activeIndex >= lastIndex + 1 || activeIndex < 0)) {
                activeIndex = lastIndex;
            }

            if (activeIndex < 0) {
                return;
            }

            StickerLayer item = (StickerLayer) layers.get(activeIndex);

            if (activeIndex != lastIndex) {
                layers.remove(activeIndex);

                layers.add(item);

                // 将这个view放在最前面
                item.imageView.bringToFront();
            }

            activeIndex = lastIndex;

            item.setActive(true);
            item.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);

            if (zoomListener != null) {
                float[] values = new float[9];
                cropView.getMatrix().getValues(values);
                CropPoint position = item.getCenter();

                int x = (int) ((position.x - values[2]) / values[0]);
                int y = (int) ((position.y - values[5]) / values[0]);
                if (!touchUp) {
                    zoomListener.onPointMove(x, y, snapshot.getStartPoint());
                }
            }
        } else {
            if (actionIndex == 2) {
                if (activeIndex < 0) {
                    cropView.applyZoomToChildren(dx, dy, scale, false, oldPoint1, newPoint1, center);
                } else if (hitIndex >= 0 && hitIndex < layers.size()) {
                    ((StickerLayer) layers.get(hitIndex)).setActive(false);
                }
            }

            if (actionIndex == 1) {
                cropView.applyZoomToChildren(dx, dy, 1f, false, oldPoint1, newPoint1, null);
            }
        }

        // Only a one-finger release over an existing layer reports the zoom result and updates the
        // bubble centre, after which the layer is deactivated.
        if (touchUp && actionIndex == 1 && hitIndex >= 0 && hitIndex < layers.size()) {
            Matrix matrix = getCropView().getMatrix();

            float[] values = new float[9];
            matrix.getValues(values);

            CropPoint itemCenter = layers.get(hitIndex).getCenter();

            int x = (int) ((itemCenter.x - values[2]) / values[0]);
            int y = (int) ((itemCenter.y - values[5]) / values[0]);

            if (zoomListener != null) {
                zoomListener.onZoomEnd();
                zoomListener.onZoomStep(hitIndex, x, y);
                zoomListener.onReset();
            }

            // The layer name is read as an index into bubbleCenters; a non-numeric name leaves the
            // index at 0.
            StickerLayer item1 = (StickerLayer) layers.get(hitIndex);
            String name = item1.getName();
            if (name != null) {
                Integer index = 0;
                try {
                    index = Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (index != null && bubbleCenters != null && index.intValue() >= 0 && index.intValue() < bubbleCenters.size()
                        && bubbleCenters.get(index) != null) {
                    // The centre of stickerItems[n]'s bitmap is mapped through the layer's matrix
                    // into view space, then back through the base image matrix into bitmap pixels.
                    // The result replaces the old entry at n.
                    Point point = CropPoint.mapPoint(new Point(stickerItems[index.intValue()].getBitmap().getWidth() / 2,
                            stickerItems[index.intValue()].getBitmap().getHeight() / 2), item1.getMatrix());
                    bubbleCenters.remove(index.intValue());
                    bubbleCenters.add(index.intValue(), CropPoint.mapPointInverse(point, getCropView().getMatrix()));

                    if (pointListener != null) {
                        pointListener.onPointChanged(index, bubbleCenters.get(index));
                    }
                }
            }

            item1.setActive(false);
        }

        // Every release clears the active layer, resets the effect and resets the image transform.
        if (touchUp) {
            activeIndex = NO_HIT;

            if (zoomListener != null) {
                zoomListener.onReset();
            }
            cropView.resetTransform();
        }
    }

    /**
     * Takes three consecutive handle corners, starting at the top corner, or one step before it
     * when hasShortTopEdge is true, so corner1 to corner2 is the top edge and corner3 the opposite
     * corner. The base bitmap is rotated by the view's rotation and then by minus that edge's
     * angle, which makes the edge horizontal. rect receives the crop's x, y, width and height
     * within the rotated bitmap.
     */
    public Bitmap cropRotatedBitmap(int[] rect) {
        int index = CropHandles.findTopPointIndex();

        CropPoint corner1;
        CropPoint corner2;
        CropPoint corner3;

        if (CropHandles.hasShortTopEdge()) {
            // Indices wrap modulo 4: with index 0, (0 + 3) % 4 picks corner 3 and (0 + 1) % 4
            // picks corner 1.
            corner1 = CropHandles.points[(index + 3) % 4];
            corner2 = CropHandles.points[index];
            corner3 = CropHandles.points[(index + 1) % 4];
        } else {
            corner1 = CropHandles.points[index];
            corner2 = CropHandles.points[(index + 1) % 4];
            corner3 = CropHandles.points[(index + 2) % 4];
        }

        double angle = TouchGeometry.angle(corner1.x, corner1.y, corner2.x, corner2.y);

        Bitmap bitmap = cropView.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = cropView.getMatrix();
        CropPoint fitPoint = CropPoint.rotationVector(matrix);

        Matrix rotateMatrix = new Matrix();

        // setSinCos takes the sine first and the cosine second, so rotationVector's x is used as
        // the sine and its y as the cosine.
        rotateMatrix.setSinCos(fitPoint.x, fitPoint.y);

        rotateMatrix.postRotate((float) (angle * -1.0));

        // The corners go from view coordinates to base-bitmap pixels before being rotated along
        // with the bitmap.
        CropPoint p1 = corner1.transformInverse(matrix);
        CropPoint p3 = corner3.transformInverse(matrix);

        p1 = p1.transform(rotateMatrix);
        p3 = p3.transform(rotateMatrix);

        CropPoint pc = new CropPoint(width / 2, height / 2);
        pc = pc.transform(rotateMatrix);

        // createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds, so its
        // contents do not sit where rotateMatrix alone puts them. The shift below moves each point
        // so that the rotated image centre pc lands at the middle of the new bitmap.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,
                0,
                0,
                width,
                height, rotateMatrix, true);

        // 重设中点
        p1.x += rotatedBitmap.getWidth() / 2 - pc.x;
        p1.y += rotatedBitmap.getHeight() / 2 - pc.y;

        p3.x += rotatedBitmap.getWidth() / 2 - pc.x;
        p3.y += rotatedBitmap.getHeight() / 2 - pc.y;

        float x = (p1.x);
        float y = (p1.y);

        float right = p3.x;
        float bottom = p3.y;

        // The crop is clamped to the rotated bitmap: x = -3.2 becomes 0, a right edge past the
        // width becomes the width, and floor then rounds each value down to whole pixels.
        if (x <= 0) {
            x = 0;
        }

        if (y <= 0) {
            y = 0;
        }

        if (right >= rotatedBitmap.getWidth()) {
            right = rotatedBitmap.getWidth();
        }

        if (bottom >= rotatedBitmap.getHeight()) {
            bottom = rotatedBitmap.getHeight();
        }

        float w = right - x;
        float h = bottom - y;

        rect[0] = (int) Math.floor(x);
        rect[1] = (int) Math.floor(y);
        rect[2] = (int) Math.floor(w);
        rect[3] = (int) Math.floor(h);

        return rotatedBitmap;
    }

    /**
     * Uses the same corner choice and rotation as cropRotatedBitmap but creates no bitmap. The
     * target size is the rotated image's edge lengths p_w and p_h, measured between the rotated
     * corners (0,0), (width,0) and (width,height), and the rectangle is clamped to that size.
     */
    public void computeCropBounds(int[] rect) {
        int index = CropHandles.findTopPointIndex();

        CropPoint corner1;
        CropPoint corner2;
        CropPoint corner3;

        if (CropHandles.hasShortTopEdge()) {
            corner1 = CropHandles.points[(index + 3) % 4];
            corner2 = CropHandles.points[index];
            corner3 = CropHandles.points[(index + 1) % 4];
        } else {
            corner1 = CropHandles.points[index];
            corner2 = CropHandles.points[(index + 1) % 4];
            corner3 = CropHandles.points[(index + 2) % 4];
        }

        double angle = TouchGeometry.angle(corner1.x, corner1.y, corner2.x, corner2.y);

        Bitmap bitmap = cropView.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = cropView.getMatrix();
        CropPoint fitPoint = CropPoint.rotationVector(matrix);

        Matrix rotateMatrix = new Matrix();

        rotateMatrix.setSinCos(fitPoint.x, fitPoint.y);

        rotateMatrix.postRotate((float) (angle * -1.0));

        CropPoint p1 = corner1.transformInverse(matrix);
        CropPoint p3 = corner3.transformInverse(matrix);


        p1 = p1.transform(rotateMatrix);
        p3 = p3.transform(rotateMatrix);

        CropPoint pc = new CropPoint(width / 2, height / 2);
        pc = pc.transform(rotateMatrix);

        CropPoint p_1 = new CropPoint(0, 0);
        CropPoint p_2 = new CropPoint(width, 0);
        CropPoint p_3 = new CropPoint(width, height);

        p_1 = p_1.transform(rotateMatrix);
        p_2 = p_2.transform(rotateMatrix);
        p_3 = p_3.transform(rotateMatrix);

        float p_w = CropPoint.distance(p_1, p_2);
        float p_h = CropPoint.distance(p_2, p_3);

        // 重设中点
        p1.x += p_w / 2 - pc.x;
        p1.y += p_h / 2 - pc.y;

        p3.x += p_w / 2 - pc.x;
        p3.y += p_h / 2 - pc.y;

        float x = (p1.x);
        float y = (p1.y);

        float right = p3.x;
        float bottom = p3.y;

        if (x <= 0) {
            x = 0;
        }

        if (y <= 0) {
            y = 0;
        }

        if (right >= p_w) {
            right = p_w;
        }

        if (bottom >= p_h) {
            bottom = p_h;
        }

        float w = right - x;
        float h = bottom - y;

        rect[0] = (int) Math.floor(x);
        rect[1] = (int) Math.floor(y);
        rect[2] = (int) Math.floor(w);
        rect[3] = (int) Math.floor(h);
    }


    /**
     * Returns null before initialize has created the base controller.
     */
    public Bitmap getCurrentBitmap() {
        return cropView == null ? null : cropView.getBitmap();
    }

    private int savedSelectionIndex;

    /**
     * Runs the same steps as handleBubbleTouch, for crop mode with flagModeEnabled set.
     */
    private void handleLegTouch(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center) {
        ZoomListener zoomListener = null;
        if (effect instanceof ZoomListener) {
            zoomListener = (ZoomListener) effect;
        }

        hitIndex = findVisibleHitIndex(oldPoint1);

        if (firstGesture) {
            if (hitIndex == NO_HIT) {
                activeIndex = NO_HIT;
            }

            if (hitIndex >= 0) {
                activeIndex = hitIndex;
            }
        }

        if (!(hitIndex == NO_HIT || actionIndex == 2)) {
            if (activeIndex == NO_HIT) {
                activeIndex = layers.size() - 1;
            }

            int lastIndex = layers.size() - 1;
            if ((activeIndex >= lastIndex + 1 || activeIndex < 0)) {
                activeIndex = lastIndex;
            }

            if (activeIndex < 0) {
                return;
            }

            StickerLayer item = (StickerLayer) layers.get(activeIndex);

            if (activeIndex != lastIndex) {
                layers.remove(activeIndex);

                layers.add(item);

                // 将这个view放在最前面
                item.imageView.bringToFront();
            }

            activeIndex = lastIndex;

            item.setActive(true);
            item.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);

            if (zoomListener != null) {
                float[] values = new float[9];
                cropView.getMatrix().getValues(values);
                CropPoint position = item.getCenter();

                int x = (int) ((position.x - values[2]) / values[0]);
                int y = (int) ((position.y - values[5]) / values[0]);
                if (!touchUp) {
                    zoomListener.onPointMove(x, y, snapshot.getStartPoint());
                }
            }
        } else {
            if (actionIndex == 2) {
                if (activeIndex < 0) {
                    cropView.applyZoomToChildren(dx, dy, scale, false, oldPoint1, newPoint1, center);
                } else if (hitIndex >= 0 && hitIndex < layers.size()) {
                    ((StickerLayer) layers.get(hitIndex)).setActive(false);
                }
            }

            if (actionIndex == 1) {
                cropView.applyZoomToChildren(dx, dy, 1f, false, oldPoint1, newPoint1, null);
            }
        }

        if (touchUp && actionIndex == 1 && hitIndex >= 0 && hitIndex < layers.size()) {
            Matrix matrix = getCropView().getMatrix();

            float[] values = new float[9];
            matrix.getValues(values);

            CropPoint itemCenter = layers.get(hitIndex).getCenter();

            int x = (int) ((itemCenter.x - values[2]) / values[0]);
            int y = (int) ((itemCenter.y - values[5]) / values[0]);

            if (zoomListener != null) {
                zoomListener.onZoomEnd();
                zoomListener.onZoomStep(hitIndex, x, y);
                zoomListener.onReset();
            }

            StickerLayer item1 = (StickerLayer) layers.get(hitIndex);
            String name = item1.getName();
            if (name != null) {
                Integer index = 0;
                try {
                    index = Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (index != null && bubbleCenters != null && index.intValue() >= 0 && index.intValue() < bubbleCenters.size()
                        && bubbleCenters.get(index) != null) {
                    Point point = CropPoint.mapPoint(new Point(stickerItems[index.intValue()].getBitmap().getWidth() / 2,
                            stickerItems[index.intValue()].getBitmap().getHeight() / 2), item1.getMatrix());
                    bubbleCenters.remove(index.intValue());
                    bubbleCenters.add(index.intValue(), CropPoint.mapPointInverse(point, getCropView().getMatrix()));

                    if (pointListener != null) {
                        pointListener.onPointChanged(index, bubbleCenters.get(index));
                    }
                }
            }

            item1.setActive(false);
        }

        if (touchUp) {
            activeIndex = NO_HIT;

            if (zoomListener != null) {
                zoomListener.onReset();
            }
            cropView.resetTransform();
        }
    }

    /**
     * Handles bubble mode, with hit testing and latches working as in handleCropGesture but using
     * extraFlagControls instead of the crop frame. A tap on empty space clears its selection, a
     * tap on the second control deletes the top layer, and a tap on the third control flips the
     * top layer's bitmap horizontally.
     */
    private void handleBubbleGesture(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center, double angle) {
        hitIndex = hitTestBubbles(oldPoint1);

        if (hitIndex == NO_HIT && touchActive && !isRotatingControl) {
            notifyIndexChanged(hitIndex);
        }

        if (!savedSelectionActive) {
            savedSelection = selectedIndex;
        }

        if (hitIndex == NO_HIT && !touchActive && savedSelection >= 0) {
            // 恢复前一选中值
            hitIndex = savedSelection;
            savedSelectionActive = true;
        }

        // 没有选中过
        if (hitIndex == NO_HIT) {
            noTargetFlag = true;
        }

        if (noTargetFlag) {
            hitIndex = NO_HIT;
        }

        if (isRotatingControl) {
            hitIndex = HIT_SECOND_CONTROL;
        }

        if (hitIndex == HIT_SECOND_CONTROL) {
            isRotatingControl = true;
        }

        if (wasIdle && (hitIndex >= 0 || isRotatingControl || isDraggingControl)) {
            wasIdle = false;

            showAllItems();
        }

        if (touchUp) {
            wasIdle = true;
            multiTouchFlag = false;
            isDraggingControl = false;
            isRotatingControl = false;
            noTargetFlag = false;
            savedSelectionActive = false;

            if (effect instanceof ZoomListener) {
                ((ZoomListener) effect).onReset();
            }
            // 没有点到cropView实例
            if (hitIndex == NO_HIT && touchActive && layers.size() > 0 && !shapeModeEnabled) {
                extraFlagControls.resetSelection();
            }

            // 点到删除按钮
            if (hitIndex == HIT_SECOND_CONTROL && touchActive && layers.size() > 0) {
                Matrix matrix = layers.get(layers.size() - 1).imageView.getImageMatrix();
                savedMatrix = matrix;

                removeItem(layers.size() - 1);

                if (layers.size() == 0) {
                    zOrderToggle = true;
                }
            }

            // 对最顶层的图片应用滤镜
            if (hitIndex == HIT_THIRD_CONTROL && touchActive && layers.size() > 0) {
                CropImageBase top = layers.get(layers.size() - 1);
                // The flipped bitmap replaces the layer's bitmap, and refreshView redraws it.
                top.setBitmap(BitmapFilters.applyOrientation(CropMode.FLIP_HORIZONTAL, top.getBitmap(), false));

                top.refreshView();
            }

            // 复原
            cropView.resetTransform();
        } else {
            if (touchUp) {
                if (activeIndex >= 0) {
                    showAllItems();
                }
            }

            if (firstGesture) {
                if (hitIndex == HIT_FIRST_CONTROL && activeIndex >= 0) {
                    isDraggingControl = true;
                }

                // 点到空白（未选中cropView）
                if (hitIndex == NO_HIT) {
                    activeIndex = NO_HIT;
                }

                // 点到cropView实例
                if (hitIndex >= 0) {
                    activeIndex = hitIndex;
                }
            }

            if (!(hitIndex == NO_HIT || actionIndex == 2) || isDraggingControl) {
                if (activeIndex == NO_HIT) {
                    activeIndex = layers.size() - 1;
                }

                //拖动控件
                if (isDraggingControl) {
                    StickerLayer item = (StickerLayer) layers.get(activeIndex);

                    item.applyGestureFull(dx, dy, scale, true, oldPoint1, newPoint1, multiTouchFlag, angle);

                    if (effect instanceof ZoomListener) {
                        float[] values = new float[9];
                        cropView.getMatrix().getValues(values);
                        CropPoint position = item.getCenter();

                        int x = (int) ((position.x - values[2]) / values[0]);
                        int y = (int) ((position.y - values[5]) / values[0]);
                        if (!touchUp) {
                            ((ZoomListener) effect).onPointMove(x, y, snapshot.getStartPoint());
                        }
                    }
                } else {
                    int lastIndex = layers.size() - 1;
                    if ((activeIndex >= layers.size() || activeIndex < 0)) {
                        activeIndex = lastIndex;
                    }

                    if (activeIndex < 0) {
                        return;
                    }

                    StickerLayer item = (StickerLayer) layers.get(activeIndex);

                    // cropView实例不是当前栈中最顶层时移到最顶层
                    if (activeIndex != lastIndex) {
                        zOrderToggle = !zOrderToggle;

                        layers.remove(activeIndex);

                        layers.add(item);

                        item.imageView.bringToFront();

                        if (activeIndex != lastIndex) {
                        }
                    }
                    activeIndex = lastIndex;

                    item = (StickerLayer) layers.get(activeIndex);

                    item.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);

                    if (snapshot.isReleased()) {
                        notifyLayerSelected(item);
                    }

                    if (effect instanceof ZoomListener) {
                        float[] values = new float[9];
                        cropView.getMatrix().getValues(values);
                        CropPoint position = item.getCenter();

                        int x = (int) ((position.x - values[2]) / values[0]);
                        int y = (int) ((position.y - values[5]) / values[0]);
                        if (!touchUp) {
                            ((ZoomListener) effect).onPointMove(x, y, snapshot.getStartPoint());
                        }
                    }

                    if (touchUp) {
                        cropView.resetTransform();
                    }

                    if (snapshot.isReleased() && effect instanceof ZoomListener) {
                        ((ZoomListener) effect).onReset();
                    }
                }
            } else {
                if (actionIndex == 2) {
                    if (activeIndex >= 0) {
                        isDraggingControl = true;
                        multiTouchFlag = true;
                    } else {
                        cropView.applyZoomToChildren(dx, dy, scale, false, oldPoint1, newPoint1, center);
                    }
                }
                if (actionIndex == 1) {
                    cropView.applyZoomToChildren(dx, dy, 1f, false, oldPoint1, newPoint1, null);
                }
            }

            if (activeIndex >= 0) {
                extraFlagControls.selectIndex(activeIndex);
            }
        }
    }

    /**
     * In long-leg mode the flag controls are tested first, in this order: the main view when
     * shown, its thumbnail, the convert part and the edit part, mapped to the first through fourth
     * control codes. Layers are then tested from the top down, skipping null or disabled ones.
     * Every test uses a 10 px tolerance.
     */
    public int hitTestFlags(CropPoint touch) {
        int hit = NO_HIT;

        if (longLegModeEnabled) {
            if (flagControls.getImageView().isShown() && flagControls.isPointInside(touch, 10)) {
                return HIT_FIRST_CONTROL;
            } else if (flagControls.hitsThumbnail(touch, 10)) {
                return HIT_SECOND_CONTROL;
            } else if (flagControls.onConvertTouch(touch, 10)) {
                return HIT_THIRD_CONTROL;
            } else if (flagControls.onEditTouch(touch, 10)) {
                return HIT_FOURTH_CONTROL;
            }
        }
        for (int i = layers.size() - 1; i >= 0; i--) {

            CropImageBase item = layers.get(i);

            if (item != null && item.isEnabled() && item.isPointInside(touch, 10)) {
                hit = i;
                return hit;
            }
        }

        return hit;
    }

    /**
     * Like the layer part of hitTestFlags, but it also requires the layer's view to be VISIBLE, so
     * layers hidden by hideAllItems cannot be hit.
     */
    private int findVisibleHitIndex(CropPoint touch) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            CropImageBase item = layers.get(i);
            if (item != null && item.isEnabled() && item.getImageView().getVisibility() == View.VISIBLE && item.isPointInside(touch, 10)) {
                return i;
            }
        }
        return NO_HIT;
    }

    /**
     * The crop frame is tested first in crop mode, then extraFlagControls in bubble mode, each
     * only while shown. A control hit wins over any layer under it.
     */
    private int hitTestBubbles(CropPoint touch) {
        if (cropModeEnabled && cropFrame != null && cropFrame.getImageView().isShown()) {
            if (cropFrame.isPointInside(touch, 10)) {
                return HIT_FIRST_CONTROL;
            } else if (cropFrame.hitsThumbnail(touch, 10)) {
                return HIT_SECOND_CONTROL;
            }
        }
        if (bubbleModeEnabled && extraFlagControls != null && extraFlagControls.getImageView().isShown()) {
            if (extraFlagControls.isPointInside(touch, 10)) {
                return HIT_FIRST_CONTROL;
            } else if (extraFlagControls.hitsThumbnail(touch, 10)) {
                return HIT_SECOND_CONTROL;
            } else if (extraFlagControls.hitTest(touch, 10)) {
                return HIT_THIRD_CONTROL;
            }
        }


        int hit = NO_HIT;
        for (int i = layers.size() - 1; i >= 0; i--) {
            CropImageBase item = layers.get(i);
            if (item != null && item.isEnabled() && item.isPointInside(touch, 10)) {
                hit = i;
                break;
            }
        }
        return hit;
    }

    /**
     * Turns one touch snapshot into a pan delta, a per-event scale and a rotation, then sends them
     * to the handler for the active mode. pointerCount is taken from snapshot.pointerCount.
     */
    public void handleTouchEvent(CropSnapshot snapshot) {
        int pointerCount = snapshot.pointerCount;

        // 中点位置
        CropPoint center = null;

        float dx1 = 0;
        float dy1 = 0;
        double angle = 1.0;

        // A change in finger count starts a new gesture step: both change flags are set, and the
        // first event after them carries no movement.
        if (pointerCount != lastPointerCount) {
            lastPointerCount = pointerCount;
            pointerCountChanged = true;
            pointerDownChanged = true;
        }

        // On release lastPointerCount drops to 0, so the next touch is always seen as a change.
        if (snapshot.released) {
            lastPointerCount = 0;
            touchUp = true;
        } else {
            touchUp = false;
        }

        float s;

        // 单指
        if (pointerCount == ACTION_ONE) {
            // The first single-finger event only records the position; later events take the delta
            // from the last position.
            if (pointerCountChanged) {
                touchPoint1.set(snapshot.startPoint);
            } else {
                dx1 = (snapshot.startPoint.x - touchPoint1.x);
                dy1 = (snapshot.startPoint.y - touchPoint1.y);
            }

            oldPoint1.set(touchPoint1);
            newPoint1.set(snapshot.startPoint);

            touchPoint1.set(snapshot.startPoint);
            s = 1.0f;
        } else {

            // 发现手指按下改变，手势变化
            if (pointerDownChanged) {
                // A new two-finger phase records both points with their distance and angle, and
                // leaves scale and rotation neutral.
                firstGesture = true;
                touchPoint1.set(snapshot.startPoint);
                touchPoint2.set(snapshot.endPoint);

                // 第一次触动的距离
                currentSpan = CropPoint.distance(touchPoint1, touchPoint2);
                currentAngle = TouchGeometry.angle(touchPoint1.x, touchPoint1.y, touchPoint2.x, touchPoint2.y);
                angle = 1;
                s = 1;
            } else {
                lastPoint1.set(snapshot.startPoint);
                lastPoint2.set(snapshot.endPoint);

                // 计算距离
                currentSpan = CropPoint.distance(lastPoint1, lastPoint2);
                currentAngle = TouchGeometry.angle(lastPoint1.x, lastPoint1.y, lastPoint2.x, lastPoint2.y);

                // 第一次触动，记录角度起点
                if (firstGesture) {
                    angle = 0;
                    firstGesture = false;
                } else {
                    // Rotation is per event: startAngle is overwritten with currentAngle below, so
                    // angle holds only the change since the previous event.
                    angle = currentAngle - startAngle;
                }

                // 判断是放大
                if (currentSpan > 20f) {
                    // Scale is the ratio to the previous distance, clamped per event to between
                    // 1/1.05 and 1.05. Example: fingers moving from 100 px apart to 110 px give
                    // 1.1, which is cut to 1.05. With fingers closer than 20 px the scale stays 1.
                    s = currentSpan / startSpan;
                    if (s > 1.05f) {
                        s = 1.05f;
                    } else if (s < 0.9523809956314903) {
                        s = 0.952381f;
                    }
                } else {
                    s = 1.0f;
                }
            }

            // The pan is the shift of the finger midpoint. Example: old points (0,0) and (100,0)
            // with new points (10,4) and (110,4) give dx 10 and dy 4.
            oldPoint1.set(touchPoint1);
            oldPoint2.set(touchPoint2);

            newPoint1.set(snapshot.startPoint);
            newPoint2.set(snapshot.endPoint);

            // 手指移动的距离
            dx1 = -(oldPoint1.x + oldPoint2.x) / 2 + (newPoint1.x + newPoint2.x) / 2;
            dy1 = -(oldPoint1.y + oldPoint2.y) / 2 + (newPoint1.y + newPoint2.y) / 2;

            // Pinches act around the current midpoint of the two fingers; single-finger events
            // leave center null.
            center = new CropPoint();
            center.x = (newPoint1.x + newPoint2.x) / 2;
            center.y = (newPoint1.y + newPoint2.y) / 2;

            touchPoint1.set(newPoint1);
            touchPoint2.set(newPoint2);

            startSpan = currentSpan;
            startAngle = currentAngle;
        }

        // gestureStarted is true only for the event right after a pointer-count change.
        if (pointerCountChanged || pointerDownChanged) {
            pointerCountChanged = false;
            pointerDownChanged = false;
            gestureStarted = true;
        } else {
            gestureStarted = false;
        }

        // In crop mode the shape, crop-effect, flag and sticker flags are checked in that order,
        // with handleCropGesture as the fallback. Outside crop mode, long-leg mode comes next,
        // then bubble mode, then transformImage for the plain image.
        if (cropModeEnabled) {
            if (shapeModeEnabled) {
                handleCropGesture(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center, angle);
            } else if (cropEffectActive) {
                handleCropTouch(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center);
            } else if (flagModeEnabled) {
                handleLegTouch(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center);
            } else if (stickerModeEnabled) {
                handleBubbleTouch(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center);
            } else {
                try {
                    handleCropGesture(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center, angle);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } else if (longLegModeEnabled) {
            handleLegGesture(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center, angle);
        } else if (bubbleModeEnabled) {
            try {
                handleBubbleGesture(dx1, dy1, s, gestureStarted, pointerCount, snapshot, center, angle);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            transformImage(dx1, dy1, s, center);
        }
    }

    /**
     * Handles long-leg mode over text layers, taking hits from hitTestFlags with the same fallback
     * and latches as handleCropGesture. A release on empty space clears the selection, resetting
     * flagControls only if they were shown when the gesture began. A tap on the second control
     * deletes the top text layer. Other touches select, raise and move text layers, but the
     * selection does not change while a text edit is in progress.
     */
    private void handleLegGesture(float dx, float dy, float scale, Boolean firstGesture, int actionIndex, CropSnapshot snapshot, CropPoint center, double angle) {
        hitIndex = hitTestFlags(oldPoint1);

        // 记录手势开始时控件是否显示
        if (touchUp) {
            ready = false;
        } else if (!ready) {
            ready = true;
            rotateFlag = flagControls.getImageView().isShown();
        }

        if (!savedSelectionActive) {
            savedSelection = selectedIndex;
        }

        if (hitIndex == NO_HIT && !touchActive && savedSelection >= 0) {
            hitIndex = savedSelection;
            savedSelectionActive = true;
        }

        if (hitIndex == NO_HIT) {
            noTargetFlag = true;
        }

        if (noTargetFlag) {
            hitIndex = NO_HIT;
        }

        // A control drag keeps the first control as the target for the rest of the gesture.
        if (isDraggingControl) {
            hitIndex = HIT_FIRST_CONTROL;
        }

        if (isRotatingControl) {
            hitIndex = HIT_SECOND_CONTROL;
        }

        if (hitIndex == HIT_SECOND_CONTROL) {
            isRotatingControl = true;
        }

        if (wasIdle && (hitIndex >= 0 || isRotatingControl || isDraggingControl)) {
            wasIdle = false;

            showAllItems();
        }

        if (touchUp) {
            wasIdle = true;
            multiTouchFlag = false;
            isDraggingControl = false;
            isRotatingControl = false;
            noTargetFlag = false;
            savedSelectionActive = false;
        }

        // 抬起并且没有点击到图片
        if (touchUp && hitIndex == NO_HIT && touchActive && layers.size() > 0) {
            if (rotateFlag) {
                flagControls.resetSelection();
            }
            isDraggingControl = false;
            isRotatingControl = false;
            noTargetFlag = false;
            savedSelectionActive = false;

            activeIndex = NO_HIT;
            activeType = NO_HIT;
        } else {
            if (touchUp) {
                if (activeIndex >= 0) {
                    showAllItems();
                }
            }

            // 点到删除按钮
            if (hitIndex == HIT_SECOND_CONTROL && touchActive && layers.size() > 0) {
                Matrix matrix = layers.get(layers.size() - 1).imageView.getImageMatrix();
                savedMatrix = matrix;

                removeTextItem(layers.size() - 1);

                if (layers.size() == 0) {
                    zOrderToggle = true;
                }

                isDraggingControl = false;
                isRotatingControl = false;
                noTargetFlag = false;
                savedSelectionActive = false;

            } else if (!isRotatingControl) {
                if (firstGesture) {
                    // A release starts no control drag; otherwise the next touch would drag the control.
                    if (hitIndex == HIT_FIRST_CONTROL && activeIndex >= 0 && !touchUp) {
                        isDraggingControl = true;
                    }

                    if (!editingText) {
                        // 点到空白（未选中cropView）
                        if (hitIndex == NO_HIT) {
                            activeIndex = NO_HIT;
                        }

                        // 点到cropView实例
                        if (hitIndex >= 0) {
                            // Touching the already active layer sets sameTargetFlag instead of
                            // changing the selection; either way activeType takes the layer's
                            // priority.
                            if (activeIndex != hitIndex) {
                                activeIndex = hitIndex;
                                sameTargetFlag = false;
                            } else {
                                sameTargetFlag = true;
                            }

                            activeType = ((CropImageView) layers.get(activeIndex)).getCropData().priority;
                        }
                    }
                }

                if (!(hitIndex == NO_HIT || actionIndex == 2) || isDraggingControl) {
                    if (activeIndex == HIT_FOURTH_CONTROL && !isDraggingControl) {
                        cropView.applyScaleTranslate(dx, dy, scale, false, oldPoint1, newPoint1);
                        if (touchUp) {
                            cropView.resetTransform();
                        }
                    } else {
                        if (activeIndex == NO_HIT) {
                            activeIndex = layers.size() - 1;
                            activeType = ((CropImageView) layers.get(activeIndex)).getCropData().priority;
                        }

                        //拖动控件
                        if (isDraggingControl) {
                            ((CropImageView) layers.get(activeIndex)).applyGestureFull(dx, dy, scale, true, oldPoint1, newPoint1, multiTouchFlag, angle);
                        } else {
                            int lastIndex = layers.size() - 1;
                            if ((activeIndex >= layers.size() || activeIndex < 0)) {
                                activeIndex = lastIndex;
                                activeType = ((CropImageView) layers.get(activeIndex)).getCropData().priority;
                            }

                            if (activeIndex < 0) {
                                return;
                            }

                            final CropImageView item = (CropImageView) layers.get(activeIndex);

                            if (activeIndex != lastIndex) {
                                zOrderToggle = !zOrderToggle;

                                layers.remove(activeIndex);

                                layers.add(item);

                                // Both the picture view and its text view are raised, so the text
                                // stays above its picture.
                                item.imageView.bringToFront();
                                item.getTextView().bringToFront();
                            }

                            activeIndex = lastIndex;

                            final CropImageView item1 = (CropImageView) layers.get(activeIndex);

                            activeType = item1.getCropData().priority;

                            // 缩放、旋转、移动操作
                            item1.applyGesture(dx, dy, scale, false, oldPoint1, newPoint1);

                            if (touchUp) {
                                cropView.resetTransform();
                            }
                        }
                    }
                } else {
                    if (actionIndex == 2) {
                        if (activeIndex >= 0) {
                            isDraggingControl = true;
                            multiTouchFlag = true;
                        } else {
                            // Here the image scales around the midpoint with two fingers and pans
                            // and scales with one, through applyScaleTranslateToChildren.
                            cropView.applyScaleTranslateToChildren(dx, dy, scale, false, oldPoint1, newPoint1, center);
                        }
                    }
                    if (actionIndex == 1) {
                        cropView.applyScaleTranslateToChildren(dx, dy, scale, false, oldPoint1, newPoint1, null);
                    }

                    if (touchUp) {
                        cropView.resetTransform();
                    }
                }

                if (activeIndex >= 0) {
                    flagControls.selectIndex(activeIndex);
                }
            }
        }
    }

    /**
     * Index of the layer under text edit, set by startTextEdit; it becomes -1 when a text layer is
     * removed during an edit.
     */
    private int editingIndex;

    /**
     * Centres of numbered bubble layers in base-bitmap pixels, indexed by the number in each
     * layer's name.
     */
    private ArrayList<Point> bubbleCenters = null;

    private PointChangeListener pointListener;

    /**
     * Writes the text from the input screen into the layer saved by startTextEdit and ends
     * editing; an index outside the list is ignored.
     */
    public void setBubbleText(String bubbleStr) {
        editingText = false;

        try {
            if (editingIndex >= 0 && editingIndex < layers.size()) {
                CropImageView cropImageTextView = (CropImageView) layers.get(editingIndex);
                cropImageTextView.getTextView().setText(bubbleStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IllegalArgumentException for an index outside the list. Marks text editing as active,
     * which stops handleLegGesture from changing the selection, and opens TextInputActivity with
     * the current text. The result returns to the host activity under request code 9.
     */
    public void startTextEdit(int index) {
        if (index < 0 || index >= layers.size()) {
            throw new IllegalArgumentException();
        }

        editingText = true;

        editingIndex = index;

        CropImageView item = (CropImageView) layers.get(index);

        StickerTextView textView = item.getTextView();

        Intent intent = new Intent(hostContext.getActivity(), TextInputActivity.class);
        intent.putExtra("text_bubble_pre_str", textView.getText().toString());
        hostContext.getActivity().startActivityForResult(intent, 9);
    }

    /**
     * Removes the view only when it is a child of the container.
     */
    public void removeViewFromContainer(View view) {
        if (containerLayout != null) {
            int childCount = containerLayout.getChildCount();
            int index = containerLayout.indexOfChild(view);
            if (index >= 0 && index < childCount) {
                containerLayout.removeView(view);
            }
        }
    }

    /**
     * Resets the base view, then disables long press on the detector and registers the base
     * controller as its double-tap listener and this editor as the touch listener.
     */
    public void bindTouchListeners() {
        try {
            cropView.resetImageView();
            cropView.getImageView().setOnTouchListener(this);
            gestureDetector.setOnDoubleTapListener(cropView);
            gestureDetector.setIsLongpressEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
