/*
 * Keeps one process-wide list of the watermark images under the "watermark" asset folder, sorted
 * by the number in each file name, together with the index of the selected one. The list is built
 * once, when getInstance first runs. The selected name is read from FeatureFlags and saved back
 * there. selectWatermark updates both the index and the stored name.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class WatermarkManager
{
  private static WatermarkManager instance;
  private Context appContext;
  private List<WatermarkItem> watermarks = new ArrayList<WatermarkItem>(10);
  private int selectedIndex;
  
  private WatermarkManager(Context context)
  {
    this.appContext = context.getApplicationContext();
    loadWatermarks();
  }
  
  /**
   * Synchronised so that concurrent first calls build a single instance; contexts passed on later
   * calls are ignored.
   */
  public static synchronized WatermarkManager getInstance(
      Context context)
  {
    if (instance == null) {
      instance = new WatermarkManager(context);
    }
    return instance;
  }
  
  private void loadWatermarks()
  {
    AssetManager assets = this.appContext.getAssets();
    try
    {
      String selected = FeatureFlags.getSelectedWatermark();
      // An empty stored choice is replaced with "0.png" and saved; a null one is handled after the
      // list is built.
      if ((selected != null) && (selected.equals(""))) {
        selected = "0.png";
        FeatureFlags.setSelectedWatermark(selected);
      }
      String[] files = assets.list("watermark");
      // sort by the numeric file name, e.g. "2.png" before "10.png"
      Arrays.sort(files, new Comparator<String>()
      {
        private int parseIndex(String name)
        {
          // Names without a number, such as "a.png", sort as 0.
          int index = 0;
          try
          {
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex != -1) {
              name = name.substring(0, dotIndex);
            }
            index = Integer.parseInt(name);
          }
          catch (NumberFormatException ignored) {}
          return index;
        }
        
        public int compareNames(String name1, String name2)
        {
          return parseIndex(name1) - parseIndex(name2);
        }
        
        @Override
        public int compare(String name1, String name2)
        {
          return compareNames(name1, name2);
        }
      });
      for (int i = 0; i < files.length; i++)
      {
        String fileName = files[i];
        WatermarkItem watermark = new WatermarkItem(this.appContext, fileName, "watermark" + File.separator + fileName);
        this.watermarks.add(watermark);
        // If the stored name matches no file, selectedIndex keeps its default of 0.
        if (watermark.getFileName().equals(selected)) {
          this.selectedIndex = i;
        }
      }
      // With no stored choice, the first file is selected and its name saved.
      if ((selected == null) && (files.length > 0)) {
        selectWatermark(0);
      }
    }
    catch (IOException e)
    {
      // If listing the assets fails, the list stays empty and getSelected returns null.
      e.printStackTrace();
    }
  }
  
  public List<WatermarkItem> getWatermarks()
  {
    // Returns the live list, not a copy.
    return this.watermarks;
  }
  
  public void selectWatermark(int index)
  {
    if ((index < 0) || (index >= this.watermarks.size())) {
      throw new IllegalArgumentException("Invalid watermark index: " + index);
    }
    WatermarkItem selected = this.watermarks.get(index);
    FeatureFlags.setSelectedWatermark(selected.getFileName());
    this.selectedIndex = index;
  }
  
  public WatermarkItem getSelected()
  {
    return this.watermarks.isEmpty() ? null : this.watermarks.get(this.selectedIndex);
  }
  
  public int getSelectedIndex()
  {
    return this.selectedIndex;
  }
}
