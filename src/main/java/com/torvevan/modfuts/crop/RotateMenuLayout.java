package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;

/**
 * Menu container that inflates rotate_menu_layout; its button bar holds rotate left, rotate
 * right, flip horizontal and flip vertical, in that order.
 */
public class RotateMenuLayout
  extends RelativeLayout
{
  private LinearLayout buttonBar = null;

  public RotateMenuLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.rotate_menu_layout, this);
    this.buttonBar = (LinearLayout)findViewById(R.id.rotate_button_bar);
  }

  public LinearLayout getButtonBar()
  {
    return this.buttonBar;
  }
}
