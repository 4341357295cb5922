/*
 * Inflates unshape_menu_layout into itself and looks up its unshape_degree_layout view once in the
 * constructor, returning it from getDegreeBarLayout.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;

public class UnshapeMenuLayout
  extends RelativeLayout
{
  private DegreeBarLayout degreeBarLayout = null;
  
  public UnshapeMenuLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater
        .inflate(R.layout.unshape_menu_layout, this);
    // inflate with a root returns that root, so layout is this view.
    this.degreeBarLayout = (DegreeBarLayout)layout.findViewById(R.id.unshape_degree_layout);
  }
  
  public DegreeBarLayout getDegreeBarLayout()
  {
    return this.degreeBarLayout;
  }
}
