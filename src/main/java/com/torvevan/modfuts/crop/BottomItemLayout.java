/*
 * A bottom-bar item made of an icon, a label and a red-dot badge, set up from XML attributes. A
 * press or a selection maps onto the selected state of this view and the pressed state of the icon
 * and label, so both look the same. Touches are handled by the item's own OnTouchListener, which
 * fires the listener given to setListener when the finger lifts. setNew toggles the badge image,
 * and the setTxt overloads set or hide the label.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevan.modfuts.R;

public class BottomItemLayout extends RelativeLayout implements View.OnTouchListener {
    private boolean selected;
    private View rootView = null;
    private ImageView iconView = null;
    private ImageView redDotView = null;
    private TextView labelView = null;
    private View.OnClickListener clickListener = null;
    private int textStyleRes;

    public BottomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        // Inflated into this layout, so the returned root view is this item itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.bottom_item_layout, this);
        setOnTouchListener(this);
        iconView = (ImageView) rootView.findViewById(R.id.bottom_item_img);
        redDotView = (ImageView) rootView.findViewById(R.id.bottom_item_red);
        labelView = (TextView) rootView.findViewById(R.id.bottom_item_txt);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BottomItem);
        // Each attribute applies only when it names a resource. A missing attribute reads as 0,
        // and the view keeps its layout default.
        int bgId = arr.getResourceId(R.styleable.BottomItem_bottomItemBackground, 0);
        if (bgId > 0) {
            rootView.setBackgroundResource(bgId);
        }
        
        int txtId = arr.getResourceId(R.styleable.BottomItem_bottomItemText, 0);
        if (txtId > 0) {
            labelView.setText(txtId);
        }
        
        textStyleRes = arr.getResourceId(R.styleable.BottomItem_bottomItemTextAppearance, 0);
        if (textStyleRes > 0) {
            labelView.setTextAppearance(context, textStyleRes);
        }
        
        int redId = arr.getResourceId(R.styleable.BottomItem_bottomItemRedDot, 0);
        if (redId > 0) {
            redDotView.setImageResource(redId);
        }

        int iconId = arr.getResourceId(R.styleable.BottomItem_bottomItemIcon, 0);
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }

        arr.recycle();
        // Clears the badge image, so any bottomItemRedDot image set just above is removed and new
        // items start with no dot.
        setNew(false);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setPressed(false);
            clickListener.onClick(this);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        }
        return true;
    }

    public void setListener(View.OnClickListener listener) {
        clickListener = listener;
        setOnClickListener(clickListener);
    }

    public void setNew(boolean isNew) {
        if (isNew) {
            redDotView.setImageResource(R.drawable.bottom_tab_new_point);
            return;
        }
        // Resource 0 sets no image, which hides the badge.
        redDotView.setImageResource(0);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressing changes this view's selected state but leaves the selected field alone, so
        // isSelected still returns the value from the last setSelected call.
        super.setSelected(pressed);
        iconView.setPressed(pressed);
        labelView.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The children get the pressed state, so a selected item shows the same icon and label
        // styling as a pressed one.
        iconView.setPressed(selected);
        labelView.setPressed(selected);
        this.selected = selected;
    }

    public void setTxt(int textId) {
        if (labelView != null) {
            // A text id of 0 hides the label, and any other id shows it again.
            if (textId == 0) {
                labelView.setVisibility(View.GONE);
                return;
            }
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(textId);
        }
    }

    public void setTxt(String text) {
        if (labelView != null) {
            // A null text hides the label. A non-null text sets the label but does not make a
            // hidden label visible again.
            if (text != null) {
                labelView.setText(text);
                return;
            }
            labelView.setVisibility(View.GONE);
        }
    }
}
