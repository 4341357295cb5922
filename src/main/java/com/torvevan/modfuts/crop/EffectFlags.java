/*
 * Turns effect names into enabled flags and records a fixed id for each effect in selectedIds.
 * Each setter sets its flag and appends its id on every call, whatever value is passed, so the
 * list can hold duplicates.
 */
package com.torvevan.modfuts.crop;

import android.text.TextUtils;

import java.util.ArrayList;

public class EffectFlags
{
  private boolean decorationEnabled;
  private boolean bubbleEnabled;
  private boolean mosaicEnabled;
  private boolean filterEnabled;
  private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
  
  public void enableEffectByName(String name)
  {
    // Null, empty and unrecognised names change nothing.
    if (!TextUtils.isEmpty(name)) {
      if (name.equals("AddingDecorationEffect")) {
        setDecorationEnabled(true);
      } else if (name.equals("AddingBubbleEffect")) {
        setBubbleEnabled(true);
      } else if (name.equals("MosaicEffect")) {
        setMosaicEnabled(true);
      } else if ((name.equals("CustomOneKeyFilter"))
          || (name.equals("OneKeyOriginalEffect"))) {
        setFilterEnabled(true);
      }
    }
  }
  
  public void setMosaicEnabled(boolean enabled)
  {
    this.mosaicEnabled = enabled;
    this.selectedIds.add(Integer.valueOf(1005));
  }
  
  public void setBubbleEnabled(boolean enabled)
  {
    this.bubbleEnabled = enabled;
    this.selectedIds.add(Integer.valueOf(1003));
  }
  
  public void setDecorationEnabled(boolean enabled)
  {
    this.decorationEnabled = enabled;
    this.selectedIds.add(Integer.valueOf(1001));
  }
  
  public void setFilterEnabled(boolean enabled)
  {
    this.filterEnabled = enabled;
    this.selectedIds.add(Integer.valueOf(4001));
  }
}
