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
        rootView = LayoutInflater.from(context).inflate(R.layout.bottom_item_layout, this);
        setOnTouchListener(this);
        iconView = (ImageView) rootView.findViewById(R.id.bottom_item_img);
        redDotView = (ImageView) rootView.findViewById(R.id.bottom_item_red);
        labelView = (TextView) rootView.findViewById(R.id.bottom_item_txt);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BottomItem);
        int bgId = arr.getResourceId(1, 0);
        if (bgId > 0) {
            rootView.setBackgroundResource(bgId);
        }
        
        int txtId = arr.getResourceId(12, 0);
        if (txtId > 0) {
            labelView.setText(txtId);
        }
        
        textStyleRes = arr.getResourceId(10, 0);
        if (textStyleRes > 0) {
            labelView.setTextAppearance(context, textStyleRes);
        }
        
        int redId = arr.getResourceId(9, 0);
        if (redId > 0) {
            redDotView.setImageResource(redId);
        }

        int iconId = arr.getResourceId(6, 0);
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }

        arr.recycle();
        setNew(false);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if (paramMotionEvent.getAction() == 0) {
            paramView.setPressed(true);
        } else if (paramMotionEvent.getAction() == 1) {
            paramView.setPressed(false);
            clickListener.onClick(this);
        } else if (paramMotionEvent.getAction() == 3) {
            paramView.setPressed(false);
        }
        return true;
    }

    public void setListener(View.OnClickListener paramOnClickListener) {
        clickListener = paramOnClickListener;
        setOnClickListener(clickListener);
    }

    public void setNew(boolean paramBoolean) {
        if (paramBoolean) {
            redDotView.setImageResource(R.drawable.bottom_tab_new_point);
            return;
        }
        redDotView.setImageResource(0);
    }

    @Override
    public void setPressed(boolean paramBoolean) {
        super.setSelected(paramBoolean);
        iconView.setPressed(paramBoolean);
        labelView.setPressed(paramBoolean);
    }

    @Override
    public void setSelected(boolean paramBoolean) {
        super.setSelected(paramBoolean);
        iconView.setPressed(paramBoolean);
        labelView.setPressed(paramBoolean);
        selected = paramBoolean;
    }

    public void setTxt(int paramInt) {
        if (labelView != null) {
            if (paramInt == 0) {
                labelView.setVisibility(View.GONE);
                return;
            }
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(paramInt);
        }
    }

    public void setTxt(String paramString) {
        if (labelView != null) {
            if (paramString != null) {
                labelView.setText(paramString);
                return;
            }
            labelView.setVisibility(View.GONE);
        }
    }
}
