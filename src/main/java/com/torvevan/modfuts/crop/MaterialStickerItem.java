/*
 * Describes a local material sticker package. Its display name is the repository icon path for its
 * category and product id at index 0, it reports itself available for any context or quality, and
 * it uses a fixed background drawable.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;

public class MaterialStickerItem extends DecorationPackage {

    public MaterialStickerItem(String itemId, boolean isExpand, Context context) {
        super(itemId, isExpand, context);
    }

    public MaterialStickerItem() {
    }

    @Override
    public String getDisplayName() {
        return MaterialRepository.getIconPath(category, productId, 0);
    }

    /**
     * 本地贴纸都可用
     */
    @Override
    public boolean isAvailable(Context context, boolean highQuality) {
        return true;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.material_sticker_background;
    }
}
