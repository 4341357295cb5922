/*
 * Binds a Filter package to an icon cell. A selected filter gets an ImageSpec tag built from its
 * name and path and is handed to onMaterialBound from MaterialItemView. An unselected filter shows
 * its thumbnail bitmap directly. The download marker is shown only in the selected case.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.util.DecorationPackage;

import java.io.File;

public class MaterialFilterIconWidget extends MaterialItemView {
	private MaterialItemView.MaterialItemListener downloadFinishListener;

	public MaterialFilterIconWidget(Context context) {
		this(context, null);
	}

	public MaterialFilterIconWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialFilterIconWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMaterial(DecorationPackage m, boolean getThumb) {
		this.material = m;
		// The package must be a Filter, or this cast throws ClassCastException before any view
		// changes.
		final Filter filter = (Filter) material;
		if (filter.isSelected()) {
			if (downloadIdentifier != null)
				downloadIdentifier.setVisibility(View.VISIBLE);

			ImageSpec spec = new ImageSpec();
			spec.title = filter.productName;
			spec.subtitle = filter.getPath();
			spec.type = 0;
			spec.scaleType = ImageView.ScaleType.FIT_XY;

			// The spec is attached before its title may be replaced, and because the same object
			// is tagged, readers of the tag see the later title.
			iconImage.setTag(spec);
			// If a file exists at the package path, the title becomes that path; for an existing
			// /x/a.png the title is /x/a.png instead of the product name.
			File sticker = new File(spec.subtitle);
			if (sticker.exists()) {
				spec.title = sticker.getPath();
			}

			onMaterialBound();
		} else {
			if (downloadIdentifier != null)
				downloadIdentifier.setVisibility(View.INVISIBLE);

			iconImage.setImageBitmap(filter.getThumbnail());
		}
	}

	public void setDownloadFinishListener(
			MaterialItemView.MaterialItemListener listener) {
		this.downloadFinishListener = listener;
	}

}
