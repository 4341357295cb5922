/*
 * Shows a decoration package's icons in a ViewPager, ten per page. setItems picks the source:
 * downloaded files, bundled assets, or recent crop items, with product id 0 always treated as
 * assets. It then builds the path or item list, sets the page count and refreshes the pager.
 * instantiateItem reuses a cached page layout or inflates a new one, and bindPage fills the page's
 * ten slots starting at page times ten. ClickGuard filters icon taps, a tap may clear a
 * material-used flag, and the listener receives a resolved image path, a package id and an asset
 * flag.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.dialog.ClickGuard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecorationPagerAdapter extends BannerPagerAdapter {

	public enum IconSource {RECENT, DOWNLOAD,ASSET}

	private IconSource sourceType = IconSource.DOWNLOAD;

	/**
	 * Taps are ignored until a listener is set.
	 */
	private OnIconClickListener listener;

	private List<String> assetPaths;
	private List<RecentCropItem> recentItems;

	private Context context2;
	private DecorationPackage selectedItem;

	/**
	 * Holds a page's ten icon views. They are looked up once and kept in the page's tag, so a
	 * reused page skips the lookups.
	 */
	static class IconPageHolder {

		private ImageView[] icons = new ImageView[10];

		public IconPageHolder(View view) {
			icons[0] = (ImageView) view.findViewById(R.id.iv_1);
			icons[1] = (ImageView) view.findViewById(R.id.iv_2);
			icons[2] = (ImageView) view.findViewById(R.id.iv_3);
			icons[3] = (ImageView) view.findViewById(R.id.iv_4);
			icons[4] = (ImageView) view.findViewById(R.id.iv_5);
			icons[5] = (ImageView) view.findViewById(R.id.iv_6);
			icons[6] = (ImageView) view.findViewById(R.id.iv_7);
			icons[7] = (ImageView) view.findViewById(R.id.iv_8);
			icons[8] = (ImageView) view.findViewById(R.id.iv_9);
			icons[9] = (ImageView) view.findViewById(R.id.iv_10);

		}

		public ImageView[] getIcons() {
			return icons;
		}
	}

	public DecorationPagerAdapter(Context context) {
		super(context);
		this.context2 = context;
	}

	/**
	 * folder id made of two or more digits between slashes, 0 if none
	 */
	private int parseFolderId(String path) {
		// Only the first match counts: "/data/x/1023/a.png" gives 1023. A digit run too large for
		// an int throws NumberFormatException, which is printed and leaves the result at 0.
		int fid = 0;
		Matcher matcher = Pattern.compile("/[0-9]{2,}/").matcher(path);
		if (matcher.find()) {
			String g = matcher.group(0);
			try {
				fid = Integer.valueOf(g.substring(1, g.length() - 1));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return fid;
	}

	/**
	 * build a list of path which represent the item contents.
	 */
	private Object buildItemPaths(DecorationPackage pkg) {

		// Returns null when the package has no items. A downloaded file list becomes a list of
		// path strings, an asset list is copied into a new list, and a recent list is returned as
		// the same list object.
		Object targets = null;
		if (pkg.items == null) {
			return null;
		}

		if (sourceType == IconSource.DOWNLOAD) {
			List<File> sets = (List<File>) pkg.items;
			List<String> icons = new ArrayList<String>();
			for (int i = 0; i < sets.size(); i++) {
				icons.add(sets.get(i).getPath());
			}
			targets = icons;
		} else if (sourceType == IconSource.ASSET) {
			List<String> sets = (ArrayList<String>) pkg.items;
			List<String> icons = new ArrayList<String>();
			for (String rawPath : sets) {
				icons.add(rawPath);
			}
			targets = icons;
		} else if (sourceType == IconSource.RECENT) {
			targets = pkg.items;
		}
		return targets;
	}

	private void bindPage(int position, IconPageHolder holder) {
		// Page n shows items n*10 through n*10+9. For example, page 2 of 23 items shows items 20
		// to 22 and hides the last seven slots.
		int p = position * 10;
		ImageView[] icns = holder.getIcons();

		int total = getItemCount();

		for (int l = 0; l < 10; l++) {
			// Hidden slots also lose their click listener, so tapping them does nothing.
			if (l + p >= total) {
				icns[l].setVisibility(View.INVISIBLE);
				icns[l].setOnClickListener(null);
			} else if (sourceType == IconSource.RECENT) {
				final RecentCropItem item = recentItems.get(l + p);
				Bitmap bgIcon = BitmapLoader.decodeBitmap(context2, item.title, item.checked);
				icns[l].setImageBitmap(bgIcon);
				icns[l].setVisibility(View.VISIBLE);

				icns[l].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickGuard.isRapidTap() || listener == null) {
							return;
						} else {
							// Before reporting, an unchecked recent item clears the used flag of
							// the material id parsed from its title.
							if (!item.checked) {
								int fid = MaterialRepository.parseIdFromParentDir(item.title);
								if (FeatureFlags.isMaterialUsed(fid)) {
									FeatureFlags.setMaterialUsed(fid, false);
								}
							}

							listener.onIconClick(item.path, parseFolderId(item.path), item.checked);
						}
					}
				});
			} else {

				final String iconPath = assetPaths.get(l + p);

				Bitmap bgIcon = null;

				if (sourceType == IconSource.DOWNLOAD) {
					// Downloaded icons are decoded from the listed file on storage.
					bgIcon = BitmapLoader.decode(iconPath);
				} else if (sourceType == IconSource.ASSET) {
					// A failed open or read is printed, and the slot then shows a null bitmap.
					try {
						BufferedInputStream in = new BufferedInputStream(
								context2.getAssets().open(iconPath));
						bgIcon = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				icns[l].setImageBitmap(bgIcon);
				final ImageView icon = icns[l];
				icon.setVisibility(View.VISIBLE);

				// The click handler reads the path back from this tag rather than from the
				// captured variable.
				icon.setTag(R.id.decoration_icon_path, iconPath);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickGuard.isRapidTap() || listener == null) {
							return;
						}

						String iconPath = (String) v.getTag(R.id.decoration_icon_path);
						String imagePath = null;

						// This value stays false, so fromAsset in the callback is true only for
						// product id 0.
						boolean isAssetRequest = false;

						// A built-in package (product id 0) turns the icon path into its image
						// path by replacing every slash with "_img/", so "stickers/a.png" becomes
						// "stickers_img/a.png". Other packages clear their used flag and join the
						// package's image directory with the icon's file name.
						if (selectedItem.productId == 0) {
							imagePath = iconPath.replace("/", "_img/");

						} else {
							if (FeatureFlags.isMaterialUsed(selectedItem.productId)) {
								FeatureFlags.setMaterialUsed(selectedItem.productId, false);
							}
							String parentPath = MaterialRepository.getItemImageDir(
									selectedItem.category,
									selectedItem.productId);
							String fileName = new File(iconPath).getName();
							imagePath = parentPath + fileName;
						}

						// real path, item id and whether the icon comes from
						// the local assets
						listener.onIconClick(
								imagePath,
								selectedItem.productId, selectedItem.productId == 0 ? true : isAssetRequest);
					}
				});
			}
		}
	}

	/**
	 * Counts recent items in RECENT mode and the path list in every other mode, and treats a
	 * missing list as empty.
	 */
	public int getItemCount() {
		if (sourceType == IconSource.RECENT) {
			return recentItems == null ? 0 : recentItems.size();
		}
		return assetPaths == null ? 0 : assetPaths.size();
	}

	@Override
	public int getRealPosition(int virtualPosition) {
		return virtualPosition;
	}

	public void setListener(OnIconClickListener listener) {
		this.listener = listener;
	}

	public static interface OnIconClickListener {
		/**
		 * @param iconPathOrName
		 *            The icon name for builtin icons and real icon path for
		 *            downloaded icons
		 */
		public void onIconClick(String iconPathOrName, int packageId, boolean fromAsset);
	}

	/**
	 * The path list is cleared before the new source is chosen. If buildItemPaths returns null,
	 * the item count falls to 0.
	 */
	public void setItems(DecorationPackage item, IconSource targetType) {

		if (assetPaths == null)
			assetPaths = new ArrayList<String>();

		assetPaths.clear();

		if (item.productId == 0) {
			sourceType = IconSource.ASSET;
		} else {
			sourceType = targetType;
		}
		selectedItem = item;
		if (targetType == IconSource.RECENT) {
			recentItems = (List<RecentCropItem>) buildItemPaths(item);

		} else {
			assetPaths = (List<String>) buildItemPaths(item);
		}

		// The page count is the item count divided by ten, rounded up: 23 items give 3 pages, 20
		// give 2 and 0 give 0.
		int count = getItemCount();
		if (count % 10 == 0) {
			itemCount = count / 10;
		} else
			itemCount = count / 10 + 1;
		notifyDataSetChanged();
	}

	/**
	 * The removed page goes back into viewCache under its position, where instantiateItem looks
	 * for a page before inflating a new layout.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		FrameLayout pageLayout = (FrameLayout) object;
		viewCache.recycle(pageLayout, position);
	}

	@Override
	public int getCount() {
		return getRealCount();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		int realPosition = getRealPosition(position);

		FrameLayout pageLayout = viewCache.get(position);
		IconPageHolder pageHolder = null;
		if (pageLayout == null) {
			pageLayout = (FrameLayout) LayoutInflater.from(context2).inflate(
					R.layout.decoration_icon_page, null, false);
			pageHolder = new IconPageHolder(pageLayout);
			pageLayout.setTag(pageHolder);
		} else {
			pageHolder = (IconPageHolder) pageLayout.getTag();
		}
		bindPage(realPosition, pageHolder);
		((ViewPager) container).addView(pageLayout);
		return pageLayout;
	}

}
