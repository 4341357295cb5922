/*
 * Shows brushes in a ViewPager, twelve tiles per page. When showDownload is set, a download tile
 * takes overall index 0, so brush i sits at index i+1, and every index helper applies that offset.
 * setBrushes recomputes the page count. instantiateItem reuses layouts from viewCache and hands
 * each page to bindPage, which turns a page and slot into an overall index. bindPage and the click
 * handlers share selectedIndex and selectedView: a click on an unlocked tile moves the highlight,
 * and the listener hears about every click, locked or not.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.MaterialType;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends BannerPagerAdapter {

	private CropEditor editor;
	private MaterialType materialType;
	private List<BrushItem> brushes;

	private BrushSelectListener listener;

	private int initialIndex = 0;
	private int selectedIndex = 0;
	private View selectedView = null;
	private boolean showDownload = true;

	/**
	 * Must equal the number of tile ids PageHolder looks up, since bindPage indexes
	 * views[0..pageSize-1].
	 */
	public final int pageSize = 12;

	public class PageHolder {
		private LockableView[] views;

		public PageHolder(View layout) {
			views = new LockableView[pageSize];
			views[0] = (LockableView) layout.findViewById(R.id.iv_1);
			views[1] = (LockableView) layout.findViewById(R.id.iv_2);
			views[2] = (LockableView) layout.findViewById(R.id.iv_3);
			views[3] = (LockableView) layout.findViewById(R.id.iv_4);
			views[4] = (LockableView) layout.findViewById(R.id.iv_5);
			views[5] = (LockableView) layout.findViewById(R.id.iv_6);
			views[6] = (LockableView) layout.findViewById(R.id.iv_7);
			views[7] = (LockableView) layout.findViewById(R.id.iv_8);
			views[8] = (LockableView) layout.findViewById(R.id.iv_9);
			views[9] = (LockableView) layout.findViewById(R.id.iv_10);
			views[10] = (LockableView) layout.findViewById(R.id.iv_11);
			views[11] = (LockableView) layout.findViewById(R.id.iv_12);
		}

		public LockableView[] getViews() {
			return views;
		}
	}

	public BrushAdapter(Context context, MaterialType materialType,
                        boolean showDownload, CropEditor editor) {
		super(context);
		this.showDownload = showDownload;
		this.materialType = materialType;
		this.editor = editor;
	}

	public void setListener(BrushSelectListener listener) {
		this.listener = listener;
	}

	public void setBrushes(List<BrushItem> brushes) {
		if (brushes == null)
			this.brushes = new ArrayList<BrushItem>();
		else
			this.brushes = brushes;
		// Ceiling division over tiles, download tile included: 24 tiles give 2 pages, 25 give 3.
		if (getItemCount() % pageSize == 0)
			itemCount = getItemCount() / pageSize;
		else
			itemCount = getItemCount() / pageSize + 1;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 通过笔刷ID查找笔刷对象
	 * 
	 * @param productId
	 * @return
	 */
	public BrushItem getBrush(int productId) {
		// Returns null for an empty or unset list as well as for an unknown id.
		if (brushes == null || brushes.size() == 0)
			return null;

		for (BrushItem brush : brushes)
			if (brush.getProductId() == productId)
				return brush;
		return null;
	}

	public int findBrushIndex(int packageId) {
		if (brushes != null) {
			for (int i = 0; i < brushes.size(); i++)
				if (brushes.get(i).getProductId() == packageId)
					return (showDownload ? 1 : 0) + i;
			return -1;
		}
		return -1;
	}

	public BrushItem getBrushAt(int index) {
		// Removes the download offset first. Any index outside the list falls back to the first
		// brush, or null when the list is empty; with showDownload, index 0 maps to -1 and so
		// returns the first brush.
		return (index - (showDownload ? 1 : 0)) < brushes.size()
				&& (index - (showDownload ? 1 : 0)) >= 0 ? brushes
				.get(index - (showDownload ? 1 : 0)) : (brushes.size() > 0 ? brushes
				.get(0) : null);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getItemCount() {
		// Counts tiles, not pages: brushes plus one for the download tile, or 0 before setBrushes.
		return brushes != null ? (showDownload ? brushes.size() + 1 : brushes
				.size()) : 0;
	}

	@Override
	public int getCount() {
		return getRealCount();
	}

	@Override
	public int getRealPosition(int position) {
		// Pages map one-to-one to positions, with no wrap-around offset.
		return position;
	}

	public interface BrushSelectListener {

		public void clickBrush(BrushItem brush);

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		FrameLayout layout = (FrameLayout) object;
		// The removed page goes back into the cache under its position, where instantiateItem
		// looks for it next.
		viewCache.recycle(layout, position);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		int index = getRealPosition(position);
		// A cached layout already carries its PageHolder as a tag; a fresh one is inflated and
		// tagged here.
		FrameLayout layout = viewCache.get(position);
		PageHolder holder = null;
		if (layout == null) {
			layout = (FrameLayout) LayoutInflater.from(context).inflate(
					R.layout.scrawl_brush_page, null, false);
			holder = new PageHolder(layout);
			layout.setTag(holder);
		} else
			holder = (PageHolder) layout.getTag();
		bindPage(index, holder);
		((ViewPager) container).addView(layout);
		return layout;

	}

	private void bindPage(int page, PageHolder holder) {
		// First overall index on this page: page 2 starts at 24.
		int index = page * pageSize;
		LockableView[] views = holder.getViews();
		for (int m = 0; m < pageSize; m++) {
			// Slots past the last tile are hidden and their click handler removed, because a
			// recycled layout may still hold listeners from an earlier binding.
			if (m + index >= getItemCount()) {
				views[m].setVisibility(View.INVISIBLE);
				views[m].setOnClickListener(null);
			} else {
				if (m + index == 0 && showDownload) {
					views[m].showIcon();
					views[m].getIconImage().setVisibility(View.VISIBLE);
					if (FeatureFlags.getSortCount(materialType.getValue()) > 0)
						views[m].getIconImage().setImageResource(R.drawable.material_download_red);
					else
						views[m].getIconImage().setImageResource(R.drawable.material_square_download);
					views[m].setLocked(false);
				} else {
					// Held in a one-element final array so the anonymous click listener below can
					// read it.
					final BrushItem[] brush = new BrushItem[]{getBrushAt(m + index)};
					if (brush[0].hasIcon()) {
						views[m].getIconImage().setVisibility(View.VISIBLE);
						views[m].showIcon();
						views[m].getIconImage().setImageBitmap(
								brush[0].getOverlay());
					}
					views[m].setVisibility(View.VISIBLE);
					// The bound selected view is remembered so a later click can clear its
					// highlight.
					if (m + index == selectedIndex) {
						views[m].setSelected(true);
						selectedView = views[m];
					} else
						views[m].setSelected(false);
					views[m].setLocked(brush[0].isLocked());
					// Final copy of the slot for the closure; selectedIndex is rebuilt from it
					// plus the page's start index.
					final int button = m;
					views[m].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Locked brushes leave the selection unchanged but are still passed to
							// the listener.
							if (!brush[0].isLocked()) {
								if (selectedView != null)
									selectedView.setSelected(false);
								selectedView = view;
								selectedIndex = button + index;
								view.setSelected(true);
							}
							if (listener != null)
								listener.clickBrush(brush[0]);
						}
					});
				}
			}

		}
	}
}
