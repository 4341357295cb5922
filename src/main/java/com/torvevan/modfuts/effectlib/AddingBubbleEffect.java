/*
 * Runs the bubble-sticker step of the image editor. perform() resets the edit screen and starts
 * LoadBubblesTask, which gathers downloaded bubble folders and built-in config resources off the
 * UI thread, then fills the bottom gallery and applies the preselected bubble. Picking a gallery
 * item becomes a CropImageView sticker through applyBubble() and onBitmapReady(), replacing the
 * currently selected sticker if there is one. Taps and double taps open text editing or rotate the
 * last sticker; onOk() flattens all stickers into the ground image and onCancel() discards them,
 * and both only warn while text editing is active.
 */
package com.torvevan.modfuts.effectlib;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BottomGalleryAdapter;
import com.torvevan.modfuts.crop.BottomItemLayout;
import com.torvevan.modfuts.crop.BubbleItem;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.CropImageView;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.CryptoKeyManager;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FeatureFlags;
import com.torvevan.modfuts.crop.HorizontalListView;
import com.torvevan.modfuts.crop.TextOverlayData;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddingBubbleEffect
extends AddingEffect
implements GestureDetector.OnDoubleTapListener, AdapterView.OnItemClickListener
{
	
	GestureDetector gestureDetector;
	private String bubbleName;
	private ProgressDialog loadingDialog;
	/**
	 * productId of the bubble to apply once loading ends; -1 means none was asked for, and
	 * findSelected() then picks one.
	 */
	private int selectedBubbleId = -1;
	private BottomGalleryAdapter adapter;
	/**
	 * Stored list of bubbles; its entries are put ahead of the scanned ones in scanBubbles().
	 */
	private int orderIndex = 1;
	private ArrayList<DecorationPackage> bubbles = new ArrayList<DecorationPackage>();
	private List<DecorationPackage> savedBubbles = new ArrayList<DecorationPackage>();
	
	public AddingBubbleEffect(EditorPanel editorPanel)
	{
		super(editorPanel);
		titleResId = R.string.accessoriesToast;
	}

	/**
	 * Enables translate and scale on the crop view, rebuilds the flag controls and registers this
	 * object for double taps before loading, so the gallery is filled on a reset screen.
	 */
	private void resetScreen()
	{
		CryptoKeyManager.initKey(getLayoutController().getActivity());
		setNewStateBack();
		getScreenControl().setLongLegModeEnabled(Boolean.valueOf(true));
		getScreenControl().getCropView().setTranslateEnabled(Boolean.valueOf(true));
		getScreenControl().getCropView().setScaleEnabled(Boolean.valueOf(true));
		getScreenControl().resetSelection();
		getScreenControl().createFlagControls();
		getScreenControl().getCropView().resetTransform();
		this.gestureDetector = getScreenControl().getGestureDetector();
		this.gestureDetector.setOnDoubleTapListener(this);
		loadBubbles();
	}

	
	/**
	 * Takes the productId of the first enabled item and stops; with no enabled item the id stays
	 * unchanged.
	 */
	private void findSelected(List<DecorationPackage> list)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).isEnabled())
			{
				this.selectedBubbleId = list.get(i).productId;
				break;
			}
	}

	
	private void loadBubbles()
	{
		String message = getLayoutController().getActivity().getString(R.string.pd1);
		// Both lists are emptied before the task starts, since scanBubbles() only appends to them.
		this.bubbles.clear();
		this.savedBubbles.clear();
		// The progress dialog is shown only when the task that dismisses it is started.
		if ((getLayoutController().getActivity() != null) && (!getLayoutController().getActivity().isFinishing())) {
			this.loadingDialog = ProgressDialog.show(getLayoutController().getActivity(), null, message);
			new LoadBubblesTask()
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
		}
	}

	
	/**
	 * Runs on the background thread and fills this.bubbles, which is then returned. A folder under
	 * the image root is used only if a regular file with the same name exists in the type
	 * directory. Scanned items are sorted, the stored list is put in front, and enabled built-in
	 * bubbles from R.array.bubble_config are appended last.
	 */
	private ArrayList<DecorationPackage> scanBubbles()
	{
		String typeDir = MaterialRepository.getTypeDir(MaterialType.BUBBLE);
		String imageRoot = MaterialRepository.getImageRoot(MaterialType.BUBBLE, true);
		File[] files = new File(imageRoot).listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				File dir = files[i];
				if (dir == null)
					continue;
				try
				{
					if (!dir.exists())
						continue;
					if (!dir.isDirectory())
						continue;
					File typeFile = new File(typeDir + dir.getName());
					if (typeFile == null)
						continue;
					if (!typeFile.exists())
						continue;
					if (!typeFile.isFile())
						continue;
					BubbleItem item = BubbleItem.load(dir, this.context);
					if (item == null)
						continue;
					// An item already in savedBubbles replaces the equal entry in place instead of
					// being added to bubbles.
					if (!this.savedBubbles.contains(item))
					{
						this.bubbles.add(item);
						continue;
					}
					int j = this.savedBubbles.indexOf(item);
					this.savedBubbles.set(j, item);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}

			if (this.bubbles != null)
				Collections.sort(this.bubbles);
		}
		
		this.bubbles.addAll(0, this.savedBubbles);
		try
		{
			Resources resources = this.context.getResources();
			TypedArray configArray = resources.obtainTypedArray(R.array.bubble_config);
			TypedArray bubbleArray = null;

			for (int j = 0; j < configArray.length(); j++)
			{
				// Each entry of bubble_config is itself a typed array resource describing one
				// built-in bubble. The previous one is recycled first.
				if (bubbleArray != null)
					bubbleArray.recycle();
				bubbleArray = resources.obtainTypedArray(configArray.getResourceId(j, 0));
				BubbleItem item = new BubbleItem(bubbleArray);
				item.setContext(this.context);
				// A built-in bubble's productId is its index in bubble_config, e.g. the third
				// entry gets id 2.
				item.setProductId(j);
				item.load();
				if (!item.isEnabled())
					continue;
				this.bubbles.add(item);
			}
			
			if (configArray != null)
				configArray.recycle();
			
			// The last inner array is recycled here; earlier ones at the start of the next iteration.
			if (bubbleArray != null)
				bubbleArray.recycle();
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.bubbles;
	}

	
	@Override
	public CropImageBase onBitmapReady(Bitmap bitmap, Object obj) {
		boolean replacing = false;
		Matrix matrix = new Matrix();
		TextOverlayData textOverlayData = (TextOverlayData) obj;
		String text = "";
		try {
			// A valid selected index means the new bubble replaces that sticker, keeping its
			// matrix and its text.
			if (getScreenControl().selectedIndex >= 0 && getScreenControl().selectedIndex <= getScreenControl().getItems().size() - 1)
			{
				replacing = true;
				CropImageView selectedItem = (CropImageView)getScreenControl().getItems().get(getScreenControl().selectedIndex);
				matrix = selectedItem.getMatrix();
				if (selectedItem != null && (selectedItem.getTextView() != null && selectedItem.getTextView().getText() != null))
				{
					text = selectedItem.getTextView().getText().toString();
				} else {
					text = "";
				}
				
				// The old sticker is removed before the new one is added, so the new one ends up
				// last in the item list.
				getScreenControl().removeTextItem(getScreenControl().selectedIndex);
			} else {
				text = "";
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CropImageView bubbleView = getScreenControl().addStickerItem(bitmap, textOverlayData);

		if (replacing) {
			bubbleView.setMatrix(matrix);
			// Selects the new bubble's controls; it is the last entry of the item list.
			getScreenControl().flagControls.selectIndex(getScreenControl().getItems().size() - 1);
			bubbleView.refreshView();
		}
		
		// activeType takes the priority set in applyBubble(), i.e. the gallery position plus one.
		getScreenControl().activeType = bubbleView.getCropData().priority;
		
		if ((text != null) && (!text.equals("")))
			bubbleView.getTextView().setText(text);
		
		// Always returns null; the result is the sticker added to the screen control.
		return null;
	}

	
	public void selectBubble(int bubbleId)
	{
		// Maps the bubble id to its gallery position; a negative position means the id is not
		// listed and nothing is applied.
		int i = this.adapter.findFramePosition(bubbleId);
		if (i >= 0)
			applyBubble(i);
	}

	
	public void applyBubble(int position)
	{
		
		try{
			BubbleItem item = (BubbleItem)this.adapter.getFrame(position);
			if (item != null)
			{
				TextOverlayData overlayData = item.getConfig();
				if (overlayData != null)
				{
					this.adapter.setSelectedIndex(position);
					this.selectedBubbleId = item.productId;
					Bitmap bitmap = item.getBitmap();
					// Priority is the gallery position plus one, e.g. position 0 gives priority 1.
					overlayData.priority = position + 1;
					onBitmapReady(bitmap, overlayData);
				}
			}
			
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	
	@Override
	public boolean disableBackKey()
	{
		// While text is being edited the back key is consumed and a warning shown; otherwise it is
		// passed on.
		boolean consumed = true;
		if (getScreenControl().editingText) {
			getScreenControl().warnLocked();
		} else {
			consumed = false;
		}
		return consumed;
	}

	
	@Override
	public boolean onCancel()
	{
		boolean result = false;
		if (!getScreenControl().editingText)
		{
			getScreenControl().clearAll();
			getScreenControl().setLongLegModeEnabled(Boolean.valueOf(false));
			result = true;
		} 
		else
		{
			getScreenControl().warnLocked();
			return result;
		}

		return result;
	}

	
	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		// With no stickers, or on a double tap that hits no sticker, the event goes to the ground
		// image; a sticker hit opens text editing for that sticker.
		if (getScreenControl().getItems().size() == 0) {
			getGroundImage().onDoubleTap(event);
		} else if (!getScreenControl().editingText) {
			CropPoint point = new CropPoint(event.getX(), event.getY());
			int i = getScreenControl().hitTestFlags(point);
			if (i == getScreenControl().NO_HIT) {
				getGroundImage().onDoubleTap(event);
			} else if((i >= 0) && (i < getScreenControl().getItems().size())) {
				getScreenControl().startTextEdit(i);
			}

		}
		return true;
	}

	
	@Override
	public boolean onDoubleTapEvent(MotionEvent event)
	{
		return false;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BubbleItem item = (BubbleItem)this.adapter.getFrame(position);
		// A null item is passed through too; applyBubble() ignores it.
		if (item == null || item.isEnabled()) {
			applyBubble(position);
		}

	}

	
	@Override
	public boolean onOk()
	{
		Bitmap oldBitmap =null;
		boolean result = false;
		try{
			if (!getScreenControl().editingText)
			{
				if (getScreenControl().getItems().size() == 0) {
					ToastUtil.showShort(R.string.no_meterial_added);
				} else {
					// The rendered bitmap replaces the ground image, and the old one is recycled
					// only when it is a different object.
					oldBitmap = getGroundImage().getBitmap();
					Bitmap newBitmap = getScreenControl().renderLayers(getScreenControl().getItems(), null);
					getGroundImage().setBitmap(newBitmap);
					if (oldBitmap != newBitmap)
						oldBitmap.recycle();
					getScreenControl().clearAll();
					getScreenControl().setLongLegModeEnabled(Boolean.valueOf(false));
					result = true;
				}
			}else {
				getScreenControl().warnLocked();
				result = false;
			}

		} catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		if (!getScreenControl().editingText)
		{
			CropPoint point = new CropPoint(event.getX(), event.getY());
			int i = getScreenControl().hitTestFlags(point);
			List items = getScreenControl().getItems();
			// With sameTargetFlag set, a tap on a sticker edits it; otherwise the fourth control
			// edits the last sticker and the third rotates it.
			if ((getScreenControl().sameTargetFlag) && (i >= 0) && (i < items.size())) {
				getScreenControl().startTextEdit(i);
			} else {
				if ((i == getScreenControl().HIT_FOURTH_CONTROL) && (items.size() > 0)) {
					getScreenControl().startTextEdit(items.size() - 1);
				} else {
					if ((i == getScreenControl().HIT_THIRD_CONTROL) && (items.size() > 0)){
						((CropImageView)items.get(items.size() - 1)).rotate();
					}
				}
			}
		}
		return true;
	}

	
	@Override
	public void perform()
	{
		
		super.perform();
		resetScreen();
		this.bubbleName = null;
	}

	
	@Override
	public void perform(String name, int bubbleId) {
		super.perform();
		// Runs the base no-argument perform() and then the named overload before resetting the
		// screen.
		super.perform(name, bubbleId);
		// -1 keeps the previously selected id.
		if (bubbleId != -1)
			this.selectedBubbleId = bubbleId;
		resetScreen();
		this.bubbleName = name;
	}

	
	@Override
	protected void setNewStateBack() {
		// The add button's "new" mark is cleared only once both the text bubble and decoration
		// flags are set.
		FeatureFlags.setTextBubbleNewShown(true);
		try
		{
			if(FeatureFlags.isTextBubbleNewShown() && FeatureFlags.isDecorationNewShown()){
				((BottomItemLayout)getLayoutController().getBottomMenu().findViewById(R.id.add_button_layout)).setNew(false);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	
	@Override
	public void updateView(String name, int bubbleId)
	{
		super.updateView(name, bubbleId);
		if (bubbleId != -1)
			this.selectedBubbleId = bubbleId;
		this.bubbleName = null;
		// Reloads the gallery, which applies the bubble chosen here when the task finishes.
		loadBubbles();
	}

	
	/**
	 * Raw AsyncTask whose doInBackground and onPostExecute forward to typed helpers.
	 */
	private class LoadBubblesTask extends AsyncTask {
		private LoadBubblesTask() {
		}

		protected ArrayList<DecorationPackage> scanInBackground(Object[] params){
			return AddingBubbleEffect.this.scanBubbles();
		}

		
		protected void applyResult(ArrayList<DecorationPackage> bubbles){
			super.onPostExecute(bubbles);
			if (AddingBubbleEffect.this.loadingDialog != null)
				AddingBubbleEffect.this.loadingDialog.dismiss();
			
			//获取图片的载体
			AdapterView galleryView = AddingBubbleEffect.this.getLayoutController().getGalleryView();
			galleryView.setVisibility(View.VISIBLE);
			// The adapter shows an extra add-new item when the layout controller is not ready.
			boolean addNewItem = !AddingBubbleEffect.this.getLayoutController().isReady();
			
			//图片适配器
			AddingBubbleEffect.this.adapter = new BottomGalleryAdapter(AddingBubbleEffect.this.getLayoutController().getActivity(), MaterialType.BUBBLE, addNewItem, AddingBubbleEffect.this.getLayoutController().getEditSession());
			
			galleryView.setAdapter(AddingBubbleEffect.this.adapter);
			AddingBubbleEffect.this.adapter.setFrameList(bubbles);
			galleryView.setOnItemClickListener(AddingBubbleEffect.this);

			//判断是否有被选择的缩略图
			if (AddingBubbleEffect.this.selectedBubbleId == -1)
				AddingBubbleEffect.this.findSelected(bubbles);
			AddingBubbleEffect.this.selectBubble(AddingBubbleEffect.this.selectedBubbleId);
			galleryView.setSelection(AddingBubbleEffect.this.adapter.getSelectedIndex());
			
			// For a selection among the first five items the gallery does not auto-scroll to it on
			// layout.
			if (AddingBubbleEffect.this.adapter.getSelectedIndex() < 5)
				((HorizontalListView)galleryView).setScrollToSelectedViewWhenLayout(false);
		}

		
		@Override
		protected Object doInBackground(Object[] params){
			return scanInBackground(params);
		}

		
		@Override
		protected void onPostExecute(Object obj){
			applyResult((ArrayList)obj);
		}

		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
	}
}
