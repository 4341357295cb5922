/*
 * Lists gallery effects from an array resource in which each entry names another typed array.
 * loadEffects reads each inner array into EffectAttributes and takes its first drawable as the
 * icon. effects and drawables share one index per position, and both are filled once in the
 * constructor. getView reuses rows through ViewHolder, which binds the title, icon and lock
 * indicator.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.EffectAttributes;

import java.util.ArrayList;
import java.util.List;

public class BounceGalleryAdapter extends BaseAdapter {
    protected Context context;
    protected CropEditor controller;
    protected int selectedPosition = 0;
    protected TypedArray styles;
    protected EffectAttributes[] effects;
    protected List<Drawable> drawables;
    protected int count;

    public BounceGalleryAdapter(Context context, int itemArrayResId, CropEditor controller) {
        this.context = context;
        this.controller = controller;

        Resources res = this.context.getResources();
        // The outer array stays open, because loadEffects reads the inner resource ids from it.
        styles = res.obtainTypedArray(itemArrayResId);

        count = styles.length();
        drawables = new ArrayList<Drawable>();
        effects = new EffectAttributes[count];
        loadEffects();
    }

    protected void loadEffects() {
        Resources res = context.getResources();
        for (int i = 0; i < count; i++) {
            // Each entry of the outer array is the resource id of an inner typed array; 0 is the
            // default when an entry is not a resource.
            TypedArray array = res.obtainTypedArray(styles.getResourceId(i, 0));
            effects[i] = new EffectAttributes(array);
            Drawable d = array.getDrawable(0);
            // Bounds are set to the drawable's own size, so it keeps its natural dimensions.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawables.add(d);
            // The inner array is recycled once its attributes and drawable have been read.
            array.recycle();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Subclasses can override this to inflate a different row layout.
     */
    protected int getLayoutResId() {
        return R.layout.item_bounce_gallery;
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return effects[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without new findViewById calls.
     */
    static class ViewHolder {
        private Context context;
        private TextView label;
        private ImageView effectIcon;
        private ImageView newIndicator;
        private ImageView lockedIndicator;

        public ViewHolder(Context context, View view) {
            this.context = context;
            label = (TextView) view.findViewById(R.id.text);
            effectIcon = (ImageView) view.findViewById(R.id.effect_icon);
            newIndicator = (ImageView) view.findViewById(R.id.image_new_indicator);
            lockedIndicator = (ImageView) view.findViewById(R.id.image_locked);
        }

        public void bind(EffectAttributes ea, Drawable drawable) {
            if (ea != null) {
                // Both indicators are reset first, because a recycled row may still show them from
                // another effect.
                newIndicator.setVisibility(View.INVISIBLE);
                lockedIndicator.setVisibility(View.INVISIBLE);
                label.setText(ea.getTitle());
                // The icon name and resource name ride on the label as hint and tag, so they can
                // be read back from the row view.
                label.setHint(ea.getIconName());
                label.setTag(ea.getResourceName());
                effectIcon.setImageDrawable(drawable);
                // The lock indicator is shown when isSupported returns true for this context.
                if (ea.isSupported(context)) {
                    lockedIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        try {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            if (view == null) {
                view = inflater.inflate(getLayoutResId(), parent, false);
                holder = new ViewHolder(context, view);
                view.setTag(holder);
            } else {
                // Assumes every recycled view came from this adapter and carries a ViewHolder tag.
                holder = (ViewHolder) view.getTag();
            }
            holder.bind(effects[position], drawables.get(position));
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
