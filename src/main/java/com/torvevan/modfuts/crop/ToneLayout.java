/*
 * Inflates tone_layout into itself and exposes its compare_button view, which is null if the
 * layout has no view with that id.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;

public class ToneLayout
  extends RelativeLayout {
  public ToneLayout(Context context, AttributeSet attrs)  {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.tone_layout, this);
  }
  
  public View getCompareView() {
    return findViewById(R.id.compare_button);
  }
}
