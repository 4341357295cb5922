/*
 * Runs a brush painting mode, mosaic by default, over the editor's image. perform builds the
 * undo/redo bar and the mosaic menu, routes image touches to inkCanvas, then starts a background
 * task that gathers brushes from material folders and a resource array. When that task finishes, a
 * BrushAdapter is filled, a default brush is resolved and the list is shown; brush clicks, type
 * changes and width-bar callbacks then set the brush and width on inkCanvas. inkCanvas is not
 * assigned in this class, and perform calls addInkCanvas before it first uses the canvas. onOk
 * commits the drawing through drawInkCanvas and then releases, while onCancel only releases.
 */
package com.torvevan.modfuts.effectlib;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BrushAdapter;
import com.torvevan.modfuts.crop.BrushTypes;
import com.torvevan.modfuts.crop.BrushItem;
import com.torvevan.modfuts.crop.BrushDrawState;
import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.EraserTool;
import com.torvevan.modfuts.crop.MosaicBarLayout;
import com.torvevan.modfuts.crop.MosaicBarLayout.MosaicType;
import com.torvevan.modfuts.crop.PaintView;
import com.torvevan.modfuts.crop.ShaderBrush;
import com.torvevan.modfuts.crop.UndoRedoBar;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DrawEffect extends BaseEffect implements BrushAdapter.BrushSelectListener, MosaicBarLayout.OnMosaicTypeChangeListener, UndoRedoBar.OnUndoRedoListener, DegreeBarController.DegreeBarListener {
  protected int brushRes = R.array.mosaic_config;
  /**
   * Integer-divided by 12 to give the position passed to setupList: the default 1 gives 1 / 12 =
   * 0.
   */
  protected int defaultBrushPosition;
  /**
   * productId of the brush to keep; -1 means none, so showBrushMenu falls back to the first item
   * flagged as default.
   */
  protected int defaultBrushId;
  protected int INITIAL_PEN_WIDTH;
  /**
   * Scales a stored width to the width set on the canvas, truncated to int: 55 * 1.0F gives 55.
   */
  protected float PEN_WIDTH_FACTOR;
  /**
   * Width at seek-bar progress 0; every width here is MIN_PEN_WIDTH + progress.
   */
  protected int MIN_PEN_WIDTH;
  protected PaintView inkCanvas;
  protected MosaicBarLayout mMenuLayout;
  protected UndoRedoBar mUndoRedoLayout;
  protected MaterialType mProductType;
  protected BrushAdapter mAdapter;
  private CropPoint centerPoint;
  /**
   * Pen and eraser widths are stored apart so that switching between drawing and erasing restores
   * each one's own bar position.
   */
  protected int mPenWidth;
  private int mEraserWidth;
  /**
   * Decides whether update and stopUpdate change mPenWidth or mEraserWidth.
   */
  private MosaicType mDrawType;
  private DataPrepareTask mDataPrepareTask;
  private String mMaterialTypeReport;
  private ProgressDialog mProgressDialog;


  /**
   * Filled on the worker thread by scanBrushes and read on the UI thread in onPostExecute;
   * prepareDataAsync clears it before each load.
   */
  final ArrayList<BrushItem> brushList = new ArrayList();
  /**
   * A scanned item equal to an entry here replaces that entry instead of being appended, and the
   * whole list is put in front of the sorted scanned brushes.
   */
  private List<BrushItem> preloads = new ArrayList();


  public DrawEffect(EditorPanel editorPanel) {
    super(editorPanel);
    this.defaultBrushPosition = 1;
    this.defaultBrushId = -1;
    this.INITIAL_PEN_WIDTH = 50;
    this.PEN_WIDTH_FACTOR = 1.0F;
    this.MIN_PEN_WIDTH = 5;
    this.mMenuLayout = null;
    this.mUndoRedoLayout = null;
    this.mProductType = MaterialType.MOSAIC;
    this.centerPoint = new CropPoint();
    this.mPenWidth = this.INITIAL_PEN_WIDTH;
    this.mEraserWidth = this.INITIAL_PEN_WIDTH;
    this.mDrawType = MosaicType.Image;
    this.mShouldDetectFace = true;
  }

  /**
   * Starts a brush reload. If the activity is null or finishing, both lists are left empty and no
   * task runs, so the menu list is never set up.
   */
  private void prepareDataAsync() {
    this.brushList.clear();
    this.preloads.clear();
    // The dialog is shown only when the task that dismisses it is started.
    if (this.getLayoutController().getActivity() != null && !this.getLayoutController().getActivity().isFinishing()) {
      this.mProgressDialog = ProgressDialog.show(this.getLayoutController().getActivity(), null, this.getLayoutController().getActivity().getString(R.string.pd1));
      this.mDataPrepareTask = new DrawEffect.DataPrepareTask();
      // The thread-pool executor lets this load run alongside other AsyncTasks instead of waiting
      // in the default serial queue.
      this.mDataPrepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

  }

  /**
   * The pending load is cancelled first so that its onPostExecute does not run; showBrushMenu
   * would also return early once releaseMenuLayout has cleared mMenuLayout.
   */
  private void release() {
    if (this.mDataPrepareTask != null) {
      this.mDataPrepareTask.cancel(true);
    }

    this.getScreenControl().releaseBitmaps();
    this.getLayoutController().getOverlayController().reset();
    this.releaseMenuLayout();
  }

  /**
   * Hook that showBrushMenu calls after the adapter listener is set and before the list is set up;
   * empty here.
   */
  protected void addCheckPoint() {
  }

  protected void addInkCanvas() {
  }

  /**
   * Image only acts when the canvas is erasing. It restores the state used before the eraser and
   * then either moves the bar to the pen width or reselects the adapter's selected brush, which
   * reapplies that width. Eraser width 30 with MIN_PEN_WIDTH 5 puts the bar at 25.
   */
  public void changeType(MosaicType type) {
    if (type == MosaicType.Image) {
      this.mDrawType = MosaicType.Image;
      if (this.inkCanvas.getDrawState() instanceof EraserTool) {
        this.inkCanvas.restorePreDrawState();
        if (!(this.inkCanvas.getDrawState() instanceof ShaderBrush) && !(this.inkCanvas.getDrawState() instanceof BrushDrawState)) {
          this.mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(this.mPenWidth - this.MIN_PEN_WIDTH);
        } else {
          this.chooseBrush(this.mAdapter.getBrushAt(this.mAdapter.getSelectedIndex()));
        }
      }
    } else {
      this.mDrawType = MosaicType.Eraser;
      this.inkCanvas.switchToEraser();
      this.mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(this.mEraserWidth - this.MIN_PEN_WIDTH);
      this.inkCanvas.setPenWidth((int)(this.mEraserWidth * this.PEN_WIDTH_FACTOR));
    }

  }

  /**
   * A null brush is ignored. The stored mPenWidth is reapplied, so changing brush keeps the
   * current pen width.
   */
  protected void chooseBrush(BrushItem brush) {
    if (brush != null) {
      this.inkCanvas.setPenBrush(brush);
      this.mMenuLayout.setCurrentBrush(brush);
      this.inkCanvas.setPenWidth((int)(this.mPenWidth * this.PEN_WIDTH_FACTOR));
      this.mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(this.mPenWidth - this.MIN_PEN_WIDTH);
    }

  }

  public void clickBrush(BrushItem brush) {
    // A locked brush is ignored here; only the other branch selects it.
    if (brush.isLocked()) {
      ;
    } else {
      // Picking a brush while erasing returns the type to Image, so later width callbacks edit
      // mPenWidth.
      if (this.mDrawType == MosaicType.Eraser) {
        this.mDrawType = MosaicType.Image;
      }
      this.saveBrush(brush);
      // Kept across reloads only if the adapter has this brush and it is flagged default;
      // otherwise showBrushMenu replaces it.
      this.defaultBrushId = brush.productId;
      this.chooseBrush(brush);
    }
  }

  /**
   * Raw AsyncTask: doInBackground returns the list from scanBrushes, and onPostExecute casts it
   * back before building the menu.
   */
  private class DataPrepareTask extends AsyncTask {
    private DataPrepareTask() {
    }

    private ArrayList<BrushItem> scanBrushes() {
      // Brushes from the downloaded material folders
      String typeDir = MaterialRepository.getTypeDir(mProductType);
      String dir = MaterialRepository.getImageRoot(mProductType, true);

      File dirFile = new File(dir);
      File[] files = dirFile.listFiles();
      // listFiles returns null when the directory is missing or cannot be read; scanned brushes
      // are then skipped, but preloads and built-in brushes are still added.
      if(files != null) {
        for (File file : files) {
          if (file != null) {
            try {
              // A folder counts only when an entry of the same name also exists under typeDir.
              if (file.exists() && file.isDirectory() && new File(typeDir + file.getName()).exists()) {
                BrushItem item = BrushItem.load(file, getLayoutController(), mProductType);
                if (item != null) {
                  // contains and indexOf rely on BrushItem equality.
                  if (preloads.contains(item)) {
                    preloads.set(preloads.indexOf(item), item);
                  } else {
                    brushList.add(item);
                  }
                }
              }
            } catch (NumberFormatException e) {
              e.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        if (brushList != null) {
          // Orders scanned brushes by BrushItem's natural ordering before the preloads are put in
          // front.
          Collections.sort(brushList);
        }
      }
      brushList.addAll(0, preloads);

      // Built-in brushes from the resource configuration
      int configRes = mProductType.equals(MaterialType.SCRAWL) ? 0 : R.array.mosaic_config;

      TypedArray configArray = null;
      TypedArray brushArray = null;

      try {
        configArray = getLayoutController().getActivity().getResources().obtainTypedArray(configRes);
        for (int i = 0; i < configArray.length(); ++i) {
          // Each entry is the resource id of a nested typed array that holds one brush's
          // attributes. The previous one is recycled first.
          if (brushArray != null) {
            brushArray.recycle();
          }
          brushArray = getLayoutController().getActivity().getResources().obtainTypedArray(configArray.getResourceId(i, 0));
          // The loop index is passed as the item's position in the configuration.
          BrushItem item = new BrushItem(getLayoutController().getActivity(), i, brushArray);
          // Only enabled items whose brush type matches the product type are kept; other product
          // types add no built-in brushes.
          if (item.isEnabled()) {
            if (mProductType.equals(MaterialType.SCRAWL)) {
              if (BrushTypes.isScrawlType(item.getBrushType())) {
                brushList.add(item);
              }
            } else if (mProductType.equals(MaterialType.MOSAIC)) {
              if (BrushTypes.isMosaicType(item.getBrushType())) {
                brushList.add(item);
              }
            }

          }
        }
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }

      if (configArray != null) {
        configArray.recycle();
      }

      // The last nested array is recycled here; earlier ones at the start of the next iteration.
      if (brushArray != null) {
        brushArray.recycle();
      }

      return brushList;
    }

    /**
     * The first item flagged as default wins; when none is flagged, defaultBrushId stays
     * unchanged.
     */
    private void selectDefaultBrush(List<BrushItem> list) {
      for (int i = 0; i < list.size(); i++) {
        BrushItem entity = list.get(i);
        if (entity.isDefault()) {
          defaultBrushId = list.get(i).productId;
          break;
        }
      }
    }

    /**
     * Runs on a worker thread and mutates shared lists without locking, so nothing should read
     * them until onPostExecute.
     */
    protected ArrayList<BrushItem> runInBackground(Object... params) {
      return scanBrushes();
    }

    protected void showBrushMenu(ArrayList<BrushItem> list) {
      super.onPostExecute(list);
      if (mMenuLayout != null) {
        boolean isReady = !getLayoutController().isReady();
        mAdapter = new BrushAdapter(getActivity(), mProductType, isReady, getScreenControl());
        mAdapter.setBrushes(list);
        if (defaultBrushId < 0 || (mAdapter.getBrush(defaultBrushId) == null) || !mAdapter.getBrush(defaultBrushId).isDefault()) {
          selectDefaultBrush(list);
        }
        mAdapter.setListener(DrawEffect.this);
        addCheckPoint();
        mMenuLayout.setupList(mAdapter, defaultBrushPosition / 12);
        mMenuLayout.setListVisible(true);
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
      }
    }

    protected Object doInBackground(Object... arg0) {
      return runInBackground(arg0);
    }

    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
      showBrushMenu((ArrayList<BrushItem>) result);
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }
  }


  /**
   * Called by onOk before release frees the screen bitmaps and resets the overlay.
   */
  protected abstract void drawInkCanvas();

  public boolean onCancel() {
    this.release();
    return true;
  }

  public boolean onOk() {
    this.drawInkCanvas();
    this.release();
    // The constructor sets mShouldDetectFace to true, so by default the touch dispatcher is
    // re-enabled on confirm.
    if (this.mShouldDetectFace) {
      this.getScreenControl().getTouchDispatcher().setEnabled(true);
    }

    if (this.mMaterialTypeReport != null) {
    }

    return true;
  }

  /**
   * Order matters: addInkCanvas runs before inkCanvas is bound to touches, and the layouts exist
   * before the reload, since showBrushMenu does nothing without mMenuLayout.
   */
  public void perform() {
    this.mMaterialTypeReport = null;
    this.setNewStateBack();
    // 50 + 5 = 55, so the bar starts at progress 55 - 5 = 50 for both pen and eraser.
    this.mPenWidth = this.INITIAL_PEN_WIDTH + this.MIN_PEN_WIDTH;
    this.mEraserWidth = this.INITIAL_PEN_WIDTH + this.MIN_PEN_WIDTH;
    this.getGroundImage().resetImageView();
    this.addInkCanvas();
    this.mUndoRedoLayout = new UndoRedoBar(this.getLayoutController().getActivity(), null);
    this.getLayoutController().addUndoRedoView(this.mUndoRedoLayout);
    this.mUndoRedoLayout.setOnUndoRedoListener(this);
    this.mUndoRedoLayout.setVisibility(View.VISIBLE);
    this.mUndoRedoLayout.updateButtons(false, false);
    this.mMenuLayout = new MosaicBarLayout(this.getLayoutController().getActivity(), null);
    this.addMenuLayout(this.mMenuLayout);
    this.mMenuLayout.setOnMosaicTypeChangeListener(this);
    new DegreeBarController(this.mMenuLayout.getDegreeBarLayout(), this, this.mPenWidth - this.MIN_PEN_WIDTH);
    this.mMenuLayout.setVisibility(View.VISIBLE);
    this.mMenuLayout.reset();
    // Screen centre lifted by the top menu height; update and stopUpdate put the width preview
    // circle here.
    this.centerPoint.x = CropEditor.screenWidth / 2;
    this.centerPoint.y = CropEditor.screenHeight / 2 - this.getGroundImage().getImageView().getContext().getResources().getDimension(R.dimen.top_menu_height);
    this.getGroundImage().getImageView().setOnTouchListener(this.inkCanvas);
    this.prepareDataAsync();
  }

  /**
   * The id is set before perform so the reload sees it, and the report is assigned after perform,
   * which resets it to null.
   */
  public void perform(String mosaicId, int defaultBrush) {
    this.defaultBrushId = defaultBrush;
    this.perform();
    super.perform(mosaicId, defaultBrush);
    this.mMaterialTypeReport = mosaicId;
  }

  public void redo() {
    this.getLayoutController().getOverlayController().redo(this.inkCanvas);
  }

  /**
   * Each null check makes repeat calls harmless, and the undo/redo listener is detached before its
   * bar is dropped.
   */
  protected void releaseMenuLayout() {
    if (this.mMenuLayout != null) {
      this.removeMenuLayout(this.mMenuLayout);
      this.mMenuLayout = null;
    }

    if (this.mUndoRedoLayout != null) {
      this.getLayoutController().removeUndoRedoView(this.mUndoRedoLayout);
      this.mUndoRedoLayout.setOnUndoRedoListener(null);
      this.mUndoRedoLayout = null;
    }

  }

  protected void saveBrush(BrushItem brush) {
  }

  /**
   * Same width mapping as update, but ends the preview by hiding the circle; progress 20 gives
   * width 25.
   */
  public void stopUpdate(int progress, boolean isTrackingTouch) {
    if (this.mDrawType == MosaicType.Image) {
      this.mPenWidth = this.MIN_PEN_WIDTH + progress;
      this.inkCanvas.setPenWidth((int)(this.mPenWidth * this.PEN_WIDTH_FACTOR));
    } else if (this.mDrawType == MosaicType.Eraser) {
      this.mEraserWidth = this.MIN_PEN_WIDTH + progress;
      this.inkCanvas.setPenWidth((int)(this.mEraserWidth * this.PEN_WIDTH_FACTOR));
    }

    this.inkCanvas.touchPoint = this.centerPoint;
    this.inkCanvas.showCircle = false;
    this.inkCanvas.invalidate();
  }

  public void undo() {
    // A snapshot skipped while saves were pending is pushed now, before the history steps back.
    if (this.getLayoutController().getOverlayController().skipped) {
      this.getLayoutController().getOverlayController().push(this.inkCanvas.bitmap, true);
    }

    this.getLayoutController().getOverlayController().undo(this.inkCanvas);
  }

  public void update(int progress) {
    if (this.mDrawType == MosaicType.Image) {
      this.mPenWidth = this.MIN_PEN_WIDTH + progress;
      this.inkCanvas.setPenWidth((int)(this.mPenWidth * this.PEN_WIDTH_FACTOR));
    } else if (this.mDrawType == MosaicType.Eraser) {
      this.mEraserWidth = this.MIN_PEN_WIDTH + progress;
      this.inkCanvas.setPenWidth((int)(this.mEraserWidth * this.PEN_WIDTH_FACTOR));
    }

    this.inkCanvas.touchPoint = this.centerPoint;
    // While the bar moves, the circle previews the new width at centerPoint and drawing is turned
    // off.
    this.inkCanvas.showCircle = true;
    this.inkCanvas.drawing = false;
    this.inkCanvas.invalidate();
  }

  /**
   * Reloads brushes without recreating the layouts; -1 keeps the current default brush id.
   */
  public void updateView(String scrawlId, int defaultBrush) {
    super.updateView(scrawlId, defaultBrush);
    this.mMaterialTypeReport = null;
    if (defaultBrush != -1) {
      this.defaultBrushId = defaultBrush;
    }

    this.prepareDataAsync();
  }
}
