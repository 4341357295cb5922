/*
 * Binds a brush or bubble package to an icon cell. A selected package is described by an ImageSpec
 * tag and handed to onMaterialBound. An unselected package shows a bitmap taken from its own type.
 * setIconBitmap and setImageResource let callers set the icon directly instead.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.util.DecorationPackage;

import java.io.File;

public class MaterialPreloadIconWidget extends MaterialItemView {
	private MaterialItemListener downloadFinishListener;

	public MaterialPreloadIconWidget(Context context) {
		this(context, null);
	}

	public MaterialPreloadIconWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialPreloadIconWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMaterial(DecorationPackage m, boolean getThumb) {
		this.material = m;
		// Unlike the filter widget, this needs no cast, so any DecorationPackage is accepted here.
		if (material.isSelected()) {
			if (downloadIdentifier != null)
				downloadIdentifier.setVisibility(View.VISIBLE);

			ImageSpec spec = new ImageSpec();
			spec.title = material.productName;
			spec.subtitle = material.getPath();
			spec.type = 0;
			spec.scaleType = ImageView.ScaleType.FIT_XY;

			iconImage.setTag(spec);
			// An existing file at the package path replaces the product name in the title with
			// that path; the spec is already the icon's tag, so the change is visible through it.
			File sticker = new File(spec.subtitle);
			if (sticker.exists())
				spec.title = sticker.getPath();

			onMaterialBound();
		} else {
			if (downloadIdentifier != null)
				downloadIdentifier.setVisibility(View.INVISIBLE);

			// Only BrushItem and BubbleItem are handled; any other unselected package leaves the
			// icon showing whatever it showed before.
			if (material instanceof BrushItem) {
				BrushItem item = (BrushItem) material;
				iconImage.setImageBitmap(item.getOverlay());
			} else if (material instanceof BubbleItem) {
				BubbleItem bubble = (BubbleItem) material;
				iconImage.setImageBitmap(bubble.getPreviewBitmap());
			}
		}
	}

	public void setDownloadFinishListener(
			MaterialItemListener listener) {
		this.downloadFinishListener = listener;
	}

	/**
	 * A directly set bitmap also hides the download marker, the same as the unselected path of
	 * setMaterial.
	 */
	public void setIconBitmap(Bitmap bm) {
		iconImage.setImageBitmap(bm);
		if (downloadIdentifier != null)
			downloadIdentifier.setVisibility(View.INVISIBLE);
	}

	public void setImageResource(int resource) {
		iconImage.setImageResource(resource);
	}

}
