/*
 * Drives the mosaic toolbar: a brush button and an eraser button that act as a two-way toggle, a
 * pen-width degree bar handed to callers, and a paged list of brushes. Taps report the chosen
 * MosaicType to the listener. A brush tap also toggles the list, while an eraser tap leaves it
 * alone. setCurrentBrush shows the chosen brush's overlay and reselects the brush without
 * notifying the listener.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.dialog.ClickGuard;

public class MosaicBarLayout extends RelativeLayout implements View.OnClickListener {

    public enum MosaicType {
        Image,
        Eraser
    }

    public interface OnMosaicTypeChangeListener {
        void changeType(MosaicType mosaicType);
    }

    private DegreeBarLayout degreeBar;
    private ImageView brushButton;
    private ImageView eraserButton;
    private BannerView bannerList;
    private OnMosaicTypeChangeListener listener;

    public MosaicBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout and returns this view, so
        // view.findViewById and findViewById search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.mosaic_bar_layout, this);
        degreeBar = (DegreeBarLayout) view.findViewById(R.id.seekbar_penwidth);
        brushButton = (ImageView) view.findViewById(R.id.mosaic_brush);
        bannerList = (BannerView) findViewById(R.id.mosaic_list);
        eraserButton = (ImageView) view.findViewById(R.id.mosaic_eraser);
        brushButton.setOnClickListener(this);
        // The brush starts selected, and no listener call is made for this initial state.
        brushButton.setSelected(true);
        eraserButton.setOnClickListener(this);
    }

    public void reset() {
    }

    public void setupList(BrushAdapter adapter, int globalCurrentItem) {
        bannerList.setAdapter(adapter);
        bannerList.attachIndicator();
        // Runs after setAdapter, so the page index is applied to the new adapter's pages.
        bannerList.setCurrentPage(globalCurrentItem);
    }

    public void setListVisible(boolean isBrush) {
        if (bannerList == null) {
            return;
        }
        // Visibility changes only when it differs from the request; hiding uses INVISIBLE, so the
        // list keeps its space in the layout.
        if (bannerList.getVisibility() == VISIBLE && !isBrush) {
            bannerList.setVisibility(INVISIBLE);
        } else if (bannerList.getVisibility() != VISIBLE && isBrush) {
            bannerList.setVisibility(VISIBLE);
        }
    }

    public DegreeBarLayout getDegreeBarLayout() {
        return degreeBar;
    }
    public void onClick(View v) {
        // Rapid repeat taps are dropped; the listener is called without a null check, so it must
        // be set before any tap.
        if (!ClickGuard.isRapidTap()) {
            switch (v.getId()) {
                case R.id.mosaic_brush:
                    eraserButton.setSelected(false);
                    brushButton.setSelected(true);
                    listener.changeType(MosaicType.Image);
                    // Tapping the brush while the list shows hides it and the next tap shows it,
                    // so the brush button doubles as the list toggle.
                    if (bannerList.getVisibility() == VISIBLE) {
                        setListVisible(false);
                        return;
                    } else {
                        setListVisible(true);
                        return;
                    }
                case R.id.mosaic_eraser:
                    eraserButton.setSelected(true);
                    brushButton.setSelected(false);
                    listener.changeType(MosaicType.Eraser);
                    return;
                default:
            }
        }
    }

    public void setCurrentBrush(BrushItem brush) {
        brushButton.setImageBitmap(brush.getOverlay());
        eraserButton.setSelected(false);
        brushButton.setSelected(true);
    }

    public void setOnMosaicTypeChangeListener(OnMosaicTypeChangeListener listener) {
        this.listener = listener;
    }
}
