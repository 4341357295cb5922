/*
 * Runs a sticker-picking mode over the editor. perform and updateView start a LoadDecorationTask
 * that loads a DecorationStore in the background, then builds a package bar (DecorationBarAdapter)
 * and an icon pager (DecorationPagerAdapter). Tapping a package slot, or overscrolling the pager,
 * moves the package selection and loads that package's icons into the pager. Tapping an icon
 * places its bitmap as a crop item on the screen control and records it as recent. The outer class
 * and the inner adapter share selection fields, and both adapters exist only after the task's
 * onPostExecute, so callbacks that use them depend on the load having finished.
 */
package com.torvevan.modfuts.effectlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BannerView;
import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.BottomItemLayout;
import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.CryptoKeyManager;
import com.torvevan.modfuts.crop.DecorationPagerAdapter;
import com.torvevan.modfuts.crop.DecorationPagerAdapter.IconSource;
import com.torvevan.modfuts.crop.DecorationStore;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FeatureFlags;
import com.torvevan.modfuts.crop.HorizontalListView;
import com.torvevan.modfuts.crop.RecentStore;
import com.torvevan.modfuts.crop.StickerLayer;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.util.DecorationPackage;

import java.util.ArrayList;
import java.util.List;

public class AddingDecorationEffect extends AddingEffect implements BannerView.ScrollBoundsListener,
		DecorationPagerAdapter.OnIconClickListener, CropEditor.EditorListener {
	private LinearLayout emptyLayout;
	private BannerView iconList;
	private HorizontalListView packageList;
	private DecorationBarAdapter packageAdapter;
	private DecorationPagerAdapter iconAdapter;
	private DecorationStore decorationStore;
	/**
	 * Set by perform and updateView and matched against package productIds by findPosition once
	 * loading ends. Zero means no preset, so the default slot is chosen.
	 */
	private int selectedId;
	/**
	 * When true, the next getView pass shows the selected slot's icon list, or the empty layout
	 * for an empty recent slot. Repeated taps on the same slot toggle it.
	 */
	private boolean selectionChanged;
	private String pendingPackage;
	/**
	 * Set only by selectPrevious and consumed once by showIconList.
	 */
	private boolean scrollToSelected;
	protected int itemCacheResId = R.drawable.item_cache;

	public AddingDecorationEffect(EditorPanel screenControl) {
		super(screenControl);
		init();
	}

	private void init() {

	}

	/**
	 * Prepares the screen control for sticker placement and inflates the bar without a parent
	 * before handing it to addMenuLayout. isLocked is set here so that the first icon added
	 * afterwards shows the hint toast once.
	 */
	private void showDecorationBar() {
		setNewStateBack();
		getGroundImage().setTranslateEnabled(Boolean.valueOf(true));
		getGroundImage().setScaleEnabled(Boolean.valueOf(true));
		getScreenControl().setBubbleModeEnabled(true);
		getScreenControl().clearItems();
		getScreenControl().createSecondaryFlagControls();
		getScreenControl().resetSelection();
		getScreenControl().setEventListener(this);
		CryptoKeyManager.initKey(getLayoutController().getActivity());
		getLayoutController().isLocked = true;
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.decoration_bar_layout,
				null);
		emptyLayout = (LinearLayout) layout.findViewById(R.id.layout_recent_empty);
		iconList = (BannerView) layout.findViewById(R.id.decoration_icon_list);
		packageList = (HorizontalListView) layout.findViewById(R.id.decoration_package_list);
		iconList.setScrollBoundsNotify(this);
		addMenuLayout(layout);
	}

	/**
	 * The pager overscrolled to the left, so the bar moves to the previous slot, which loads that
	 * slot's icons.
	 */
	@Override
	public void onReachStart() {
		packageAdapter.selectPrevious();
	}

	@Override
	public void onReachEnd() {
		packageAdapter.selectNext();
	}

	/**
	 * Swiping to another pager page collapses the list and clears selectionChanged, so a later
	 * getView pass does not reopen it.
	 */
	@Override
	public void onIndexChanged(int position) {
		hideIconList();
		emptyLayout.setVisibility(View.INVISIBLE);
		selectionChanged = false;
	}

	private void showIconList() {
		if (iconList != null) {
			iconList.setVisibility(View.VISIBLE);
			// The edge jump happens only once after an overscroll-triggered selection, because the
			// flag is cleared right after.
			iconList.jumpToEdge(scrollToSelected);
			scrollToSelected = false;
		}
	}

	private void hideIconList() {
		if (iconList != null)
			iconList.setVisibility(View.INVISIBLE);
	}

	private void onRecentEmpty() {
	}

	/**
	 * Selecting a placed sticker ends this effect. Bubble mode and the sticker count are reset,
	 * and the base cancel runs before finishEffect.
	 */
	@Override
	public void onItemSelected(StickerLayer item) {
		getScreenControl().setBubbleModeEnabled(false);
		getScreenControl().resetStickerCount();
		super.onCancel();
		getLayoutController().finishEffect(this);
	}

	@Override
	public void onLayerSelected(CropImageBase layer) {
	}

	@Override
	public void onIconClick(String icon, int packageId, boolean isRecent) {
		// The item is flagged when it came from the preselected package (see isCurrentSelection).
		getScreenControl().addCropItem(BitmapLoader.decodeBitmap(getLayoutController().getActivity(), icon, isRecent),
				isCurrentSelection(packageId, isRecent));
		RecentStore.add(icon, isRecent);
		// Neither adapter exists before the load task finishes, so the recent refresh is skipped
		// until then.
		if (iconAdapter != null)
			packageAdapter.refreshRecent();
		// The hint toast appears only for the first icon after showDecorationBar set isLocked.
		if (getLayoutController().isLocked) {
			getLayoutController().isLocked = false;
			ToastUtil.showLong(R.string.accessoriesToast);
		}
		hideIconList();
		selectionChanged = false;
	}

	/**
	 * Example: selectedId 12 with packageId 12 from the download source gives true. A packageId of
	 * 0, a selectedId of 0, or an icon from the recent list gives false.
	 */
	boolean isCurrentSelection(int packageId, boolean isRecent) {
		return selectedId != 0 && packageId != 0 && selectedId == packageId && !isRecent;
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onShown() {
	}

	@Override
	public boolean onCancel() {
		getScreenControl().setBubbleModeEnabled(false);
		getScreenControl().resetStickerCount();
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		// Bubble mode is turned off only when the base composited items. On false (nothing added),
		// the effect stays open with bubbles on.
		boolean ok = super.onOk();
		if (pendingPackage != null) {
		}
		if (ok)
			getScreenControl().setBubbleModeEnabled(false);
		return ok;
	}

	@Override
	public void perform() {
		// Zero suppresses the base class's title toast in perform.
		this.titleResId = 0;
		super.perform();
		pendingPackage = null;
		showDecorationBar();
		// Zero makes onPostExecute choose the default slot instead of searching for a package.
		selectedId = 0;
		// The load is started only while the activity is there and not finishing, as in updateView.
		if (getLayoutController().getActivity() != null && !getLayoutController().getActivity().isFinishing()) {
			new LoadDecorationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	@Override
	public void perform(String packageId, int position) {
		this.titleResId = 0;
		super.perform(packageId, position);
		// The position argument is stored as selectedId and later matched against package
		// productIds, not used as a bar index.
		pendingPackage = packageId;
		showDecorationBar();
		selectedId = position;
		if (getLayoutController().getActivity() != null && !getLayoutController().getActivity().isFinishing()) {
			new LoadDecorationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Marks the decoration feature as seen and clears the new badge on the add button. Any
	 * failure, such as the button view being missing or of another type, is only printed.
	 */
	@Override
	protected void setNewStateBack() {
		try {
			FeatureFlags.setDecorationNewShown(true);


			if (FeatureFlags.isDecorationNewShown()) {
				BottomItemLayout addButton = (BottomItemLayout) getLayoutController().getBottomMenu().findViewById(R.id.add_button_layout);
				addButton.setNew(false);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void updateView(String id, int position) {
		super.updateView(id, position);
		pendingPackage = id;
		// A position of -1 keeps the earlier selectedId.
		if (position != -1)
			this.selectedId = position;
		if (getLayoutController().getActivity() != null && !getLayoutController().getActivity().isFinishing()) {
			// Each run creates a fresh DecorationStore and rebuilds both adapters.
			new LoadDecorationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The bar slots run in this order: a download slot, a recent slot, one slot per package, then
	 * one settings slot at totalSlots. When the controller is ready, leadingCount becomes 1,
	 * recentIndex 0 and downloadIndex -1, which no position matches. Example, not ready with 3
	 * packages: totalSlots is 5 and getCount is 6, so 0 is download, 1 is recent, 2 to 4 are
	 * packages and 5 is settings.
	 */
	class DecorationBarAdapter extends BaseAdapter {
		private List<DecorationPackage> packages;
		/**
		 * Lets onItemClicked tell a repeat tap on the same slot from a tap on a new one.
		 */
		private int lastSelected = -1;
		private int selected = -1;
		private int leadingCount = 2;
		private int trailingCount = 1;
		private int downloadIndex = 0;
		private int recentIndex = 1;
		private int totalSlots;
		private DecorationPackage recentPackage;

		public DecorationBarAdapter(DecorationStore store) {
			this.packages = store.getPackages();
			if (packages == null)
				packages = new ArrayList<DecorationPackage>();
			this.recentPackage = store.getRecentPackage();
			if (recentPackage == null)
				recentPackage = new DecorationPackage();
			if (getLayoutController().isReady()) {
				leadingCount--;
				downloadIndex--;
				recentIndex--;
			}
			totalSlots = leadingCount + packages.size();
		}

		@Override
		public int getCount() {
			return leadingCount + packages.size() + trailingCount;
		}

		/**
		 * Example with leadingCount 2: position 3 maps to package index 1.
		 */
		private int toPackageIndex(int index) {
			return index >= totalSlots ? index - leadingCount - trailingCount : index - leadingCount;
		}

		@Override
		public Object getItem(int position) {
			return packageIdAt(position);
		}

		public String packageIdAt(int position) {
			return String.valueOf(packages.get(position).productId);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Views are recycled, so the scale type, the selected state and the indicator are
			// reset every time before the slot's own state is applied.
			if (convertView == null)
				convertView = inflater
						.inflate(R.layout.decoration_bottom_image_view, parent, false);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.decoration_item_image);
			imageView.setScaleType(ScaleType.CENTER);
			ImageView selectedView = (ImageView) convertView
					.findViewById(R.id.decoration_item_selected_indicator);
			selectedView.setVisibility(View.INVISIBLE);
			if (position == selected) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
			if (position == downloadIndex) {
				if (FeatureFlags.isRedDownload()) {
					imageView.setImageResource(R.drawable.decoration_download_red);
				} else {
					imageView.setImageResource(R.drawable.material_scene_download);
				}
			} else if (position == recentIndex) {
				imageView.setImageResource(R.drawable.material_center_last_);
				convertView.setTag(R.id.decoration_package, recentPackage);
				// For a selected recent slot with selectionChanged set, a null item list shows the
				// empty layout instead of the icons.
				if (selected == position && selectionChanged) {
					if (recentPackage.items == null)
						emptyLayout.setVisibility(View.VISIBLE);
					else
						showIconList();
				}

			} else if (position == totalSlots) {
				imageView.setImageResource(R.drawable.material_decoration_setting);
			} else {
				int packIndex = toPackageIndex(position);
				DecorationPackage pack = packages.get(packIndex);
				convertView.setTag(R.id.decoration_package, pack);
				if (selected == position && selectionChanged)
					showIconList();
				// Packages with productId 0 get the fixed asset drawable. The others switch to
				// FIT_CENTER and show the indicator while selected.
				if (pack.productId == 0) {
					imageView.setImageResource(R.drawable.material_decoration_asset);
				} else {
					imageView.setScaleType(ScaleType.FIT_CENTER);
					if (selected == position) {
						selectedView.setVisibility(View.VISIBLE);
					}else{
						selectedView.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		/**
		 * Returns the bar position (list index plus leadingCount), or -1 when no package has that
		 * id.
		 */
		private int findPosition(int id) {
			for (int index = 0; index < packages.size(); index++) {
				if (packages.get(index).productId == id)
					return index + leadingCount;
			}
			return -1;
		}

		private void selectPrevious() {
			selected--;
			// firstPos is the recent slot's index.
			int firstPos = getLayoutController().isReady() ? 0 : 1;
			// On reaching the recent slot with no recent items, the selection steps back to the
			// first package slot and nothing else changes. Otherwise the recent icons are loaded.
			if (selected <= firstPos) {
				selected = firstPos;
				if (recentPackage.items == null) {
					selected++;
					return;
				} else
					iconAdapter.setItems(recentPackage, IconSource.RECENT);
			} else {
				iconAdapter.setItems(packages.get(selected - leadingCount), IconSource.DOWNLOAD);
			}
			packageList.setSelection(selected);
			lastSelected = selected;
			// Makes the next showIconList jump the pager to an edge.
			scrollToSelected = true;
			this.notifyDataSetChanged();
		}

		/**
		 * Called when the icon pager overscrolls to the right. The selection is clamped to the
		 * first and last package slots so neither a leading slot nor the settings slot is selected
		 * this way.
		 */
		private void selectNext() {
			selected = Math.max(selected + 1, leadingCount);
			// Past the last package, the selection is clamped to totalSlots - 1 and the icons stay
			// unchanged. Example with totalSlots 5: selected 4 becomes 5, then 4 again.
			if (selected >= totalSlots)
				selected = totalSlots - 1;
			else {
				iconAdapter.setItems(packages.get(selected - leadingCount),
						IconSource.DOWNLOAD);
				packageList.setSelection(selected);
				lastSelected = selected;
				this.notifyDataSetChanged();
			}
		}

		private void refreshRecent() {
			if (decorationStore != null) {
				recentPackage = decorationStore.createRecentPackage();
			}
		}

		/**
		 * Recent is preferred when it has items; otherwise the first package is chosen. With
		 * neither, selected stays unchanged.
		 */
		public void selectDefault() {
			// Uses iconAdapter, so it is called only after onPostExecute has created it.
			selectionChanged = true;
			if (recentPackage.items != null) {
				selected = getLayoutController().isReady() ? 0 : 1;
				iconAdapter.setItems(recentPackage, IconSource.RECENT);
			} else if (packages.size() > 0) {
				selected = leadingCount;
				iconAdapter.setItems(packages.get(0), IconSource.DOWNLOAD);
			}
			lastSelected = selected;
			this.notifyDataSetChanged();
		}

		/**
		 * On the download slot only selected changes. On a package or recent slot, a new slot
		 * loads its icons and sets selectionChanged, while a repeat tap toggles it. The list is
		 * hidden here, and the getView pass triggered by notifyDataSetChanged reopens it when
		 * selectionChanged is set.
		 */
		public void onItemClicked(View view, int position) {
			selected = position;
			emptyLayout.setVisibility(View.INVISIBLE);
			if (position == downloadIndex)
				return;
			else if (position == totalSlots) {
				onRecentEmpty();
			} else {
				if (selected != lastSelected) {
					if (position == recentIndex) {
						if (recentPackage.items != null)
							iconAdapter.setItems(recentPackage, IconSource.RECENT);
					} else {
						// Package slots carry their DecorationPackage as the view tag set in
						// getView.
						DecorationPackage pack = (DecorationPackage) view
								.getTag(R.id.decoration_package);
						iconAdapter.setItems(pack, IconSource.DOWNLOAD);
					}
					selectionChanged = true;
				} else {
					selectionChanged = !selectionChanged;
				}
				lastSelected = selected;
				hideIconList();
				this.notifyDataSetChanged();

			}
		}

		/**
		 * Expects a package slot position from findPosition. Setting selectionChanged makes
		 * getView open that slot's icon list.
		 */
		private void selectPosition(int position) {
			selectionChanged = true;
			selected = position;
			lastSelected = selected;
			iconAdapter.setItems(packages.get(position - leadingCount),
					IconSource.DOWNLOAD);
			packageList.setSelection(position);
			this.notifyDataSetChanged();
		}
	}

	private class LoadDecorationTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before loading, and each run replaces decorationStore.
			decorationStore = new DecorationStore(getActivity());
			progressDialog = ProgressDialog.show(getLayoutController().getActivity(),
					null, getLayoutController().getActivity().getString(R.string.pd1));
		}

		protected Void doInBackground(Void... params) {
			// Only the package loading runs off the UI thread.
			decorationStore.loadPackages();
			return null;
		}

		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			iconAdapter = new DecorationPagerAdapter(getActivity());
			// The pager adapter is created before the bar adapter, because selectDefault and
			// selectPosition load items into it.
			iconAdapter.setListener(AddingDecorationEffect.this);
			iconList.setAdapter(iconAdapter);
			iconList.attachIndicator();
			packageAdapter = new DecorationBarAdapter(decorationStore);
			packageList.setAdapter(packageAdapter);
			packageList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					packageAdapter.onItemClicked(view, position);
				}
			});
			if (selectedId == 0)
				packageAdapter.selectDefault();
			else {
				int gridPosition = packageAdapter.findPosition(selectedId);
				// findPosition returns -1 when no package has selectedId. Every package slot sits
				// at position 1 or higher, so this check skips only the not-found case.
				if (gridPosition > 0)
					packageAdapter.selectPosition(gridPosition);
			}
		}
	}
}
