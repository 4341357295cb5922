/*
 * Shows one material as an icon with overlay badges and forwards taps to the material. setMaterial
 * stores the material and edit flag, then loadIcon sets the icon's background and image. loadIcon
 * then calls updateIdentifiers, which hides every badge and shows the ones the current state calls
 * for. The layout comes from a styled attribute and must contain the icon and badge views; only
 * the download badge may be absent. handleTap reads the same material, so setMaterial with a
 * non-null material must come first.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;

import java.io.File;

public class MaterialItemView extends FrameLayout {
    protected DecorationPackage material;

    public static interface MaterialItemListener {

    }

    protected ImageView iconImage;
    protected ImageView usedIdentifier;
    protected View downloadIdentifier;
    protected ImageView deletedIdentifier;
    protected ImageView newIdentifier;
    protected ImageView priceIdentifier;
    protected TextView priceText;

    private int layoutResId = 0;
    private boolean interactive = true;
    private boolean editMode;
    private String extraInfo;
    private Context context;

    public MaterialItemView(Context context) {
        this(context, null);
    }

    public MaterialItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The layout id is read from index 0 of MaterialItemWidget with 0 as default; inflating
        // resource id 0 fails, so the attribute has to be set.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialItemWidget);
        layoutResId = styledAttributes.getResourceId(0, layoutResId);
        styledAttributes.recycle();
        initViews();
    }

    private void initViews() {
        // Inflating with this as root and attachToRoot true adds the layout's views as children,
        // so the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        iconImage = (ImageView) findViewById(R.id.image_material_icon);
        usedIdentifier = (ImageView) findViewById(R.id.image_used_identifier);
        // Kept as a plain View and null-checked at each use, since a layout may leave it out.
        downloadIdentifier = findViewById(R.id.image_download_identifier);
        deletedIdentifier = (ImageView) findViewById(R.id.image_deleted_identifier);
        newIdentifier = (ImageView) findViewById(R.id.image_new_identifier);
        priceIdentifier = (ImageView) findViewById(R.id.image_price_identifier);
        priceText = (TextView) findViewById(R.id.text_price_identifier);
    }

    private void loadIcon() {
        // A background is set only when none is present and only for a nonzero resource id, so a
        // material bound later to this view does not replace it.
        if (iconImage.getBackground() == null) {
            int bgResId = material.getBackgroundResId();
            if (bgResId != 0) {
                iconImage.setBackgroundResource(bgResId);
            }
        }
        if (material.isDownloaded()) {
            //是位图 稍稍处理一下
            if (material instanceof Filter) {
                Filter filter = (Filter) material;
                // A Filter with product id -4 shows a fixed drawable instead of a decoded file.
                if (material.getProductId() == -4) {
                    iconImage.setImageResource(R.drawable.ghost_makeup_more);
                } else {
                    // The last argument is true when the path does not start with '/', that is,
                    // when it is not an absolute file path.
                    iconImage.setImageBitmap(BitmapLoader.decodeBitmap(iconImage.getContext(), filter.getPath(), !filter.getPath().startsWith("/")));
                }
            } else {
                iconImage.setImageBitmap(BitmapLoader.decodeBitmap(iconImage.getContext(), material.getPath(), !material.getPath().startsWith("/")));
            }
        } else {
            // No image is set for a material that is not downloaded; instead the spec is stored as
            // the icon's tag. Because the tag holds this same object, the later change of title to
            // the path, made when that file exists, is seen through the tag.
            ImageSpec spec = new ImageSpec();
            spec.title = material.productName;
            spec.subtitle = material.getPath();
            spec.type = 0;
            iconImage.setTag(spec);
            if (new File(spec.subtitle).exists()) {
                spec.title = spec.subtitle;
            }
        }
        updateIdentifiers();
    }

    /**
     * Every badge is hidden first, then at most one branch shows some. Edit mode shows only the
     * checkbox for the selection, and a downloaded or unselected material shows none. A selected
     * material that is not downloaded may show the download badge and either the new or the price
     * badge. Example: not editing, not downloaded, selected, not downloading, no update and not
     * free gives the download and price badges.
     */
    private void updateIdentifiers() {
        if (material != null) {
            usedIdentifier.setVisibility(INVISIBLE);
            if (downloadIdentifier != null) {
                downloadIdentifier.setVisibility(INVISIBLE);
            }
            deletedIdentifier.setVisibility(INVISIBLE);
            newIdentifier.setVisibility(INVISIBLE);
            priceIdentifier.setVisibility(INVISIBLE);
            priceText.setVisibility(INVISIBLE);
            if (editMode) {
                deletedIdentifier.setVisibility(VISIBLE);
                if (material.isSelected()) {
                    deletedIdentifier.setImageResource(R.drawable.material_checkbox_checked);
                } else {
                    deletedIdentifier.setImageResource(R.drawable.material_checkbox_unchecked);
                }
                return;
            } else if (material.isDownloaded()) {
                usedIdentifier.setVisibility(INVISIBLE);
                return;
            } else if (!material.isSelected()) {
                if (material.isDownloaded()) {
                    usedIdentifier.setVisibility(VISIBLE);
                    return;
                }
                return;
            } else {
                if (!material.isDownloaded() && downloadIdentifier != null && material.downloadState != DecorationPackage.DownloadState.DOWNLOADING) {
                    downloadIdentifier.setVisibility(VISIBLE);
                }
                // Subclass hook, reached only for a selected, not-downloaded material outside edit
                // mode, after the download badge and before the new or price badge are decided.
                onMaterialBound();
                // hasUpdate takes precedence, so a paid material with an update shows only the new
                // badge.
                if (material.hasUpdate) {
                    newIdentifier.setVisibility(VISIBLE);
                    return;
                } else if (!material.isFree) {
                    priceIdentifier.setVisibility(VISIBLE);
                    // Posting defers loading and starting the animation to a later pass of the UI
                    // thread's message queue.
                    priceIdentifier.post(new Runnable() {
                        public void run() {
                            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.material_download_btn_loading);
                            priceIdentifier.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                    });
                    return;
                } else {
                    return;
                }
            }
        }
    }

    protected void onMaterialBound() {
    }

    /**
     * A null material is stored but nothing is redrawn, so the badges keep showing the previous
     * material's state.
     */
    public void setMaterial(DecorationPackage material, boolean editMode) {
        this.material = material;
        this.editMode = editMode;
        if (this.material != null) {
            loadIcon();
        }
    }

    public void setMaterial(DecorationPackage pkg, boolean isEdit, boolean interactive, String extraInfo) {
        this.interactive = interactive;
        this.extraInfo = extraInfo;
        setMaterial(pkg, isEdit);
    }

    /**
     * Needs a bound, non-null material; the cleared hasUpdate flag is also recorded through
     * FeatureFlags under the product id.
     */
    public void handleTap(boolean isEditState) {
        if (material.hasUpdate) {
            FeatureFlags.setMaterialNotNew(material.getProductId());
            material.hasUpdate = false;
            newIdentifier.setVisibility(INVISIBLE);
        }
        // The double negation hides the download badge when the material is selected, not
        // downloaded and the badge exists, the same case in which updateIdentifiers may show it.
        if (!(!material.isSelected() || material.isDownloaded() || downloadIdentifier == null)) {
            downloadIdentifier.setVisibility(INVISIBLE);
        }
        switch (material.downloadState) {
            case DOWNLOAD_SUCCESS:
                // Only a finished download is prepared, and only when isAvailable reports false;
                // every other listed state calls isAvailable and ignores its result, and unlisted
                // states do nothing.
                if (!material.isAvailable(this.context, isEditState)) {
                    material.onPrepare(this.context, isEditState);
                    return;
                }
                return;
            case DOWNLOAD_FAILED:
            case HAS_PAY:
            case NOT_CHOOSE:
                material.isAvailable(this.context, isEditState);
                return;
            case DOWNLOADING:
            case NEED_PAY:
                material.isAvailable(this.context, isEditState);
                return;
            case QUERY_LOADING:
            case QUERY_FAILED:
                material.isAvailable(this.context, isEditState);
                return;
            default:
                return;
        }
    }

    public ImageView getIconImage() {
        return iconImage;
    }
}
