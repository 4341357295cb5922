/*
 * Lets the user pick a watermark from a gallery, previews each pick on the crop view, and saves
 * the choice to the shared WatermarkManager on confirmation. setupWatermarkView, run from either
 * perform, fills the gallery from the manager's list and its stored selection. onItemClick moves
 * the adapter's highlight and updates the preview, and onOk copies the adapter's index back into
 * the manager. The effect adds no image layer, so onBitmapReady returns null.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.WatermarkItem;
import com.torvevan.modfuts.crop.WatermarkManager;

import java.util.List;

public class AddingWatermarkEffect extends AddingEffect implements AdapterView.OnItemClickListener {
	/**
	 * Shared instance from WatermarkManager.getInstance, holding the watermark list and the saved
	 * selection.
	 */
	private WatermarkManager watermarkStore;

	private WatermarkAdapter watermarkAdapter;

	public AddingWatermarkEffect(EditorPanel editorPanel) {
		super(editorPanel);
		this.titleResId = 0;
		this.watermarkStore = WatermarkManager.getInstance(this.context);
	}

	@Override
	public CropImageBase onBitmapReady(Bitmap bitmap, Object item) {
		return null;
	}

	@Override
	public boolean onCancel() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The clicked position becomes both the highlight and the preview; the choice is saved
		// only by onOk.
		WatermarkItem watermarkItem = (WatermarkItem) this.watermarkAdapter.getItem(position);
		this.watermarkAdapter.setSelectedIndex(position);
		getScreenControl().getCropView().setWatermark(watermarkItem);
	}

	@Override
	public boolean onOk() {
		// Commits the adapter's index; -1 (nothing valid was ever selected) keeps the stored choice.
		if (this.watermarkAdapter.getSelectedIndex() >= 0)
			this.watermarkStore.selectWatermark(this.watermarkAdapter.getSelectedIndex());
		return true;
	}

	@Override
	public void perform() {
		super.perform();
		setupWatermarkView();
	}

	@Override
	public void perform(String name, int position) {
		super.perform(name, position);
		setupWatermarkView();
	}

	private void setupWatermarkView() {
		AdapterView galleryView = getLayoutController().getGalleryView();
		galleryView.setVisibility(View.VISIBLE);
		// A stored selection outside the list's range leaves the adapter at -1, so onOk then keeps
		// the stored choice.
		this.watermarkAdapter = new WatermarkAdapter(this.watermarkStore.getWatermarks(), this.watermarkStore.getSelectedIndex());
		galleryView.setAdapter(this.watermarkAdapter);
		galleryView.setSelection(this.watermarkStore.getSelectedIndex());
		galleryView.setOnItemClickListener(this);
		getScreenControl().getCropView().setWatermark(this.watermarkStore.getSelected());
	}

	@Override
	public void updateView(String name, int position) {
		super.updateView(name, position);
	}

	/**
	 * Gallery adapter over the watermark list. Its selectedIndex is always -1 or a valid position,
	 * because the constructor and setSelectedIndex ignore out-of-range values.
	 */
	public class WatermarkAdapter extends BaseAdapter {
		private int selectedIndex = -1;
		private List<WatermarkItem> items;

		public WatermarkAdapter(List<WatermarkItem> items, int selectedIndex) {
			this.items = items;
			if (selectedIndex < 0)
				return;
			if (selectedIndex >= this.items.size())
				return;
			this.selectedIndex = selectedIndex;
		}

		public int getSelectedIndex() {
			return this.selectedIndex;
		}

		public void setSelectedIndex(int index) {
			if (index < 0)
				return;
			if (index >= this.items.size()) {
				return;
			}
			this.selectedIndex = index;
			// notifyDataSetChanged redraws the items so the bordered bitmap moves to the new
			// selection.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout is a RelativeLayout holding the watermark image and a text view;
			// the selected item shows a bordered copy of its bitmap
			WatermarkItem watermarkItem = this.items.get(position);
			Bitmap itemBitmap = watermarkItem.getImage();
			Bitmap magnifiedBitmap = null;
			if (position == this.selectedIndex) {
				// The selected item is drawn with a border on a canvas one pixel wider and taller than
				// the bitmap; if the border fails, the plain bitmap is shown.
				magnifiedBitmap = BitmapFilters.makeBorderedBitmapDefaultColor(itemBitmap, 1 + itemBitmap.getWidth(),
						1 + itemBitmap.getHeight(), 4.0F, 3);
				if (magnifiedBitmap == null)
					magnifiedBitmap = itemBitmap;
			}
			RelativeLayout layoutView;

			LayoutInflater inflater = (LayoutInflater) AddingWatermarkEffect.this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused only if it is a RelativeLayout; otherwise the item layout
			// is inflated.
			if ((convertView == null) || (!(convertView instanceof RelativeLayout))) {
				layoutView = (RelativeLayout) inflater.inflate(R.layout.item_watermark_gallery, parent, false);
			}
			else {
				layoutView = (RelativeLayout) convertView;
			}
			ImageView imageView = (ImageView) layoutView.findViewById(R.id.image);
			imageView.setImageBitmap(magnifiedBitmap != null ? magnifiedBitmap : itemBitmap);
			View textView = layoutView.findViewById(R.id.text);
			// Visibility is set on both branches because a reused row may carry the previous
			// item's setting.
			if (!watermarkItem.isTextVisible()) {
				textView.setVisibility(View.GONE);
			}
			else {
				textView.setVisibility(View.VISIBLE);
			}
			return layoutView;
		}
	}
}
