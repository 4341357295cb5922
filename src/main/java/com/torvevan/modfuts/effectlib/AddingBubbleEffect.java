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
	private int selectedBubbleId = -1;
	private BottomGalleryAdapter adapter;
	private int orderIndex = 1;
	private ArrayList<DecorationPackage> bubbles = new ArrayList<DecorationPackage>();
	private List<DecorationPackage> savedBubbles = new ArrayList<DecorationPackage>();
	
	public AddingBubbleEffect(EditorPanel editorPanel)
	{
		super(editorPanel);
		titleResId = R.string.accessoriesToast;
	}

	/**
	 * Resets the touch controls and attaches this class as the double-tap listener before the
	 * bubbles load asynchronously.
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
	 * Selects the first available package; if none is available, selectedBubbleId keeps its value.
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
		String str = getLayoutController().getActivity().getString(R.string.pd1);
		this.bubbles.clear();
		this.savedBubbles.clear();
		// The progress dialog is shown only when the task that dismisses it is started.
		if ((getLayoutController().getActivity() != null) && (!getLayoutController().getActivity().isFinishing())) {
			this.loadingDialog = ProgressDialog.show(getLayoutController().getActivity(), null, str);
			new LoadBubblesTask()
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
		}
	}

	
	/**
	 * Runs on a worker thread. Order of the result: savedBubbles first, then downloaded bubbles
	 * sorted, then built-in bubbles from resources in config order.
	 */
	private ArrayList<DecorationPackage> scanBubbles()
	{
		String str1 = MaterialRepository.getTypeDir(MaterialType.BUBBLE);
		String str2 = MaterialRepository.getImageRoot(MaterialType.BUBBLE, true);
		File[] arrayOfFile = new File(str2).listFiles();
		if (arrayOfFile != null)
		{
			for (int i = 0; i < arrayOfFile.length; i++)
			{
				File localDir = arrayOfFile[i];
				if (localDir == null)
					continue;
				try
				{
					boolean bool = localDir.exists();
					if (!bool)
						continue;
					bool = localDir.isDirectory();
					if (!bool)
						continue;
					// A downloaded bubble counts only when a same-named file also exists in the
					// type directory.
					File localFile = new File(str1 + localDir.getName());
					if (localFile == null)
						continue;
					bool = localFile.exists();
					if (!bool)
						continue;
					bool = localFile.isFile();
					if (!bool)
						continue;
					BubbleItem localBubbleItem = BubbleItem.load(localDir, this.context);
					if (localBubbleItem == null)
						continue;
					// A bubble already in savedBubbles replaces the entry at its existing position
					// instead of being added a second time.
					if (!this.savedBubbles.contains(localBubbleItem))
					{
						this.bubbles.add(localBubbleItem);
						continue;
					}
					int j = this.savedBubbles.indexOf(localBubbleItem);
					this.savedBubbles.set(j, localBubbleItem);
				}
				catch (NumberFormatException localNumberFormatException)
				{
					localNumberFormatException.printStackTrace();
				}
			}

			if (this.bubbles != null)
				Collections.sort(this.bubbles);
		}
		
		this.bubbles.addAll(0, this.savedBubbles);
		try
		{
			Resources localResources = this.context.getResources();
			TypedArray localTypedArray1 = localResources.obtainTypedArray(R.array.bubble_config);
			TypedArray localTypedArray2 = null;

			for (int j = 0; j < localTypedArray1.length(); j++)
			{
				// Each entry of bubble_config is itself a typed array resource describing one
				// built-in bubble. The previous one is recycled first.
				if (localTypedArray2 != null)
					localTypedArray2.recycle();
				localTypedArray2 = localResources.obtainTypedArray(localTypedArray1.getResourceId(j, 0));
				BubbleItem localBubbleItem = new BubbleItem(localTypedArray2);
				localBubbleItem.setContext(this.context);
				localBubbleItem.setProductId(j);
				localBubbleItem.load();
				boolean bool = localBubbleItem.isEnabled();
				if (!bool)
					continue;
				this.bubbles.add(localBubbleItem);
			}
			
			if (localTypedArray1 != null)
				localTypedArray1.recycle();
			
			// The last inner array is recycled here; earlier ones at the start of the next iteration.
			if (localTypedArray2 != null)
				localTypedArray2.recycle();
			
		} catch (OutOfMemoryError localOutOfMemoryError) {
			localOutOfMemoryError.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.bubbles;
	}

	
	@Override
	public CropImageBase onBitmapReady(Bitmap bitmap, Object obj) {
		boolean bool = false;
		Matrix localMatrix = new Matrix();
		TextOverlayData textOverlayData = (TextOverlayData) obj;
		String text = "";
		try {
			// A valid selection is removed only after its matrix and text have been copied.
			if (getScreenControl().selectedIndex >= 0 && getScreenControl().selectedIndex <= getScreenControl().getItems().size() - 1)
			{
				bool = true;
				CropImageView localCropImageView2 = (CropImageView)getScreenControl().getItems().get(getScreenControl().selectedIndex);
				localMatrix = localCropImageView2.getMatrix();
				if (localCropImageView2 != null && (localCropImageView2.getTextView() != null && localCropImageView2.getTextView().getText() != null))
				{
					text = localCropImageView2.getTextView().getText().toString();
				} else {
					text = "";
				}
				
				// Removes the old item before the new bubble is created, so the item count stays
				// the same after the replacement.
				getScreenControl().removeTextItem(getScreenControl().selectedIndex);
			} else {
				text = "";
			}
			

		} catch (Exception localException) {
			localException.printStackTrace();
		}
		
		CropImageView localCropImageView1 = getScreenControl().addStickerItem(bitmap, textOverlayData);

		if (bool) {
			localCropImageView1.setMatrix(localMatrix);
			int i = getScreenControl().getItems().size();
			// Selects the new bubble's controls; it is the last entry of the item list.
			getScreenControl().flagControls.selectIndex(i - 1);
			localCropImageView1.refreshView();
		}
		
		getScreenControl().activeType = localCropImageView1.getCropData().priority;
		
		if ((text != null) && (!text.equals("")))
			localCropImageView1.getTextView().setText(text);
		
		return null;
	}

	
	public void selectBubble(int paramInt)
	{
		// Converts a bubble id to an adapter position; a negative result means the id is not
		// present and nothing is applied.
		int i = this.adapter.findFramePosition(paramInt);
		if (i >= 0)
			applyBubble(i);
	}

	
	public void applyBubble(int paramInt)
	{
		
		try{
			BubbleItem localBubbleItem = (BubbleItem)this.adapter.getFrame(paramInt);
			if (localBubbleItem != null)
			{
				TextOverlayData localTextOverlayData = localBubbleItem.getConfig();
				if (localTextOverlayData != null)
				{
					this.adapter.setSelectedIndex(paramInt);
					this.selectedBubbleId = localBubbleItem.productId;
					Bitmap localBitmap = localBubbleItem.getBitmap();
					// Priority is one-based: adapter position 0 gives priority 1.
					localTextOverlayData.priority = paramInt + 1;
					onBitmapReady(localBitmap, localTextOverlayData);
				}
			}
			
		} catch (OutOfMemoryError localOutOfMemoryError){
			localOutOfMemoryError.printStackTrace();
		} catch (Exception localException){
			localException.printStackTrace();
		}

	}

	
	@Override
	public boolean disableBackKey()
	{
		// Returns true to consume the back key while an edit is locked.
		boolean bool = true;
		if (getScreenControl().editingText) {
			getScreenControl().warnLocked();
		} else {
			bool = false;
		}
		return bool;
	}

	
	@Override
	public boolean onCancel()
	{
		boolean bool = false;
		if (!getScreenControl().editingText)
		{
			getScreenControl().clearAll();
			getScreenControl().setLongLegModeEnabled(Boolean.valueOf(false));
			bool = true;
		} 
		else
		{
			getScreenControl().warnLocked();
			return bool;
		}

		return bool;
	}

	
	@Override
	public boolean onDoubleTap(MotionEvent paramMotionEvent)
	{
		// With no items, or when the tap hits no item, the double tap goes to the ground image.
		if (getScreenControl().getItems().size() == 0) {
			getGroundImage().onDoubleTap(paramMotionEvent);
		} else if (!getScreenControl().editingText) {
			CropPoint localCropPoint = new CropPoint(paramMotionEvent.getX(), paramMotionEvent.getY());
			int i = getScreenControl().hitTestFlags(localCropPoint);
			if (i == getScreenControl().NO_HIT) {
				getGroundImage().onDoubleTap(paramMotionEvent);
			} else if((i >= 0) && (i < getScreenControl().getItems().size())) {
				getScreenControl().startTextEdit(i);
			}

		}
		return true;
	}

	
	@Override
	public boolean onDoubleTapEvent(MotionEvent paramMotionEvent)
	{
		return false;
	}

	
	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		BubbleItem localBubbleItem = (BubbleItem)this.adapter.getFrame(paramInt);
		// A null item still reaches applyBubble, which ignores it.
		if (localBubbleItem == null || localBubbleItem.isEnabled()) {
			applyBubble(paramInt);
		}

	}

	
	@Override
	public boolean onOk()
	{
		Bitmap localBitmap1 =null;
		boolean bool = false;
		try{
			if (!getScreenControl().editingText)
			{
				// Flattens every item onto the ground bitmap and recycles the old bitmap unless
				// compose returned the same object.
				if (getScreenControl().getItems().size() == 0) {
					ToastUtil.showShort(R.string.no_meterial_added);
				} else {
					localBitmap1 = getGroundImage().getBitmap2();
					Bitmap localBitmap2 = getScreenControl().renderLayers(getScreenControl().getItems(), null);
					getGroundImage().setBitmap(localBitmap2);
					if (localBitmap1 != localBitmap2)
						localBitmap1.recycle();
					getScreenControl().clearAll();
					getScreenControl().setLongLegModeEnabled(Boolean.valueOf(false));
					bool = true;
				}
			}else {
				getScreenControl().warnLocked();
				bool = false;
			}

		} catch (Exception localException){
			localException.printStackTrace();
		}

		return bool;
	}

	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
	{
		if (!getScreenControl().editingText)
		{
			CropPoint localCropPoint = new CropPoint(paramMotionEvent.getX(), paramMotionEvent.getY());
			int i = getScreenControl().hitTestFlags(localCropPoint);
			List localList = getScreenControl().getItems();
			if ((getScreenControl().sameTargetFlag) && (i >= 0) && (i < localList.size())) {
				getScreenControl().startTextEdit(i);
			} else {
				// -5 and -4 are special results of findItemAt: -5 selects the last item and -4
				// rotates it.
				if ((i == getScreenControl().HIT_FOURTH_CONTROL) && (localList.size() > 0)) {
					getScreenControl().startTextEdit(localList.size() - 1);
				} else {
					if ((i == getScreenControl().HIT_THIRD_CONTROL) && (localList.size() > 0)){
						((CropImageView)localList.get(localList.size() - 1)).rotate();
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
	public void perform(String paramString, int paramInt) {
		// Calls both overloads of super.perform, the plain one first.
		super.perform();
		super.perform(paramString, paramInt);
		if (paramInt != -1)
			this.selectedBubbleId = paramInt;
		resetScreen();
		this.bubbleName = paramString;
	}

	
	@Override
	protected void setNewStateBack() {
		FeatureFlags.setTextBubbleNewShown(true);
		try
		{
			if(FeatureFlags.isNewStateSet() && FeatureFlags.hasNewFlag()){
				((BottomItemLayout)getLayoutController().getBottomMenu().findViewById(R.id.add_button_layout)).setNew(false);
			}
		} catch (Exception localException){
			localException.printStackTrace();
		}
	}

	
	@Override
	public void updateView(String paramString, int paramInt)
	{
		super.updateView(paramString, paramInt);
		if (paramInt != -1)
			this.selectedBubbleId = paramInt;
		this.bubbleName = null;
		loadBubbles();
	}

	
	private class LoadBubblesTask extends AsyncTask {
		private LoadBubblesTask() {
		}

		protected ArrayList<DecorationPackage> scanInBackground(Object[] arrayOfObject){
			return AddingBubbleEffect.this.scanBubbles();
		}

		
		protected void applyResult(ArrayList<DecorationPackage> bubbles){
			super.onPostExecute(bubbles);
			if (AddingBubbleEffect.this.loadingDialog != null)
				AddingBubbleEffect.this.loadingDialog.dismiss();
			
			//获取图片的载体
			AdapterView localAdapterView = AddingBubbleEffect.this.getLayoutController().getGalleryView();
			localAdapterView.setVisibility(View.VISIBLE);
			// The adapter gets the inverse of the controller's ready state.
			boolean bool = !AddingBubbleEffect.this.getLayoutController().isReady();
			
			//图片适配器
			AddingBubbleEffect.this.adapter = new BottomGalleryAdapter(AddingBubbleEffect.this.getLayoutController().getActivity(), MaterialType.BUBBLE, bool, AddingBubbleEffect.this.getLayoutController().getEditSession());
			
			localAdapterView.setAdapter(AddingBubbleEffect.this.adapter);
			AddingBubbleEffect.this.adapter.setFrameList(bubbles);
			localAdapterView.setOnItemClickListener(AddingBubbleEffect.this);

			//判断是否有被选择的缩略图
			if (AddingBubbleEffect.this.selectedBubbleId == -1)
				AddingBubbleEffect.this.findSelected(bubbles);
			AddingBubbleEffect.this.selectBubble(AddingBubbleEffect.this.selectedBubbleId);
			localAdapterView.setSelection(AddingBubbleEffect.this.adapter.getSelectedIndex());
			
			// For the first five positions the list does not scroll to the selection on layout.
			if (AddingBubbleEffect.this.adapter.getSelectedIndex() < 5)
				((HorizontalListView)localAdapterView).setScrollToSelectedViewWhenLayout(false);
		}

		
		/**
		 * Forwards to scanInBackground and applyResult, typed wrappers around the raw AsyncTask
		 * hooks.
		 */
		@Override
		protected Object doInBackground(Object[] paramArrayOfObject){
			return scanInBackground(paramArrayOfObject);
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
