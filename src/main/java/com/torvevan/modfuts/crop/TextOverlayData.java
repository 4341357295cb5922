/*
 * Holds a text overlay's name, text colour, shadow and a rectangle given as fractions of the
 * image, built from a JSON string or a TypedArray. The JSON constructor marks any parsing failure
 * by leaving dataName null; fields parsed before the failure keep their values.
 */
package com.torvevan.modfuts.crop;

import android.content.res.TypedArray;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextOverlayData {
  private final String KEY_DATA = "data";
  private final String KEY_TEXT = "text";
  public String dataName;
  public int textColor;
  public int shadowColor;
  public float shadowRadius;
  public float shadowX;
  public float shadowY;
  private final String KEY_RECT = "rect";
  public float left;
  public float top;
  public float right;
  public float bottom;
  private final String KEY_SHADOW_COLOR = "shadowcolor";
  private final String KEY_SHADOW_RADIUS = "shadowradius";
  private final String KEY_SHADOW_X = "shadowx";
  private final String KEY_SHADOW_Y = "shadowy";
  private final int SLOT_1 = 1;
  private final int SLOT_2 = 2;
  private final int SLOT_3 = 3;
  private final int SLOT_4 = 4;
  private final int SLOT_5 = 5;
  private final int SLOT_6 = 6;
  private final int SLOT_7 = 7;
  private final int SLOT_8 = 8;
  private final int SLOT_9 = 9;
  public int priority;
  private int layoutMode;
  
  public TextOverlayData()
  {}
  
  public TextOverlayData(String jsonString) 
  {
    try 
    {
      JSONObject json = new JSONObject(jsonString);
      
      // The name is the first item of the "data" array; a missing array makes this call throw, and
      // the generic handler below catches it.
      this.dataName = json.optJSONArray("data").getString(0);
      // A colour string that Color.parseColor cannot read throws IllegalArgumentException, which
      // the generic handler catches.
      this.textColor = Color.parseColor(json.optString("text"));
      this.shadowColor = Color.parseColor(json.optString("shadowcolor"));
      // Shadow values are read as whole numbers, so 2.5 becomes 2, and a missing key gives 0.
      this.shadowRadius = json.optInt("shadowradius");
      this.shadowX = json.optInt("shadowx");
      this.shadowY = json.optInt("shadowy");
      JSONArray rect = json.optJSONArray("rect");
      
      // Anything but exactly four values falls back to the whole image, 0 to 1 on both axes.
      if ((rect != null) && (rect.length() == 4))
      {
        this.left = ((float)rect.getDouble(0));
        this.top = ((float)rect.getDouble(1));
        this.right = ((float)rect.getDouble(2));
        this.bottom = ((float)rect.getDouble(3));
      }
      else {
        this.left = 0.0F;
        this.top = 0.0F;
        this.right = 1.0F;
        this.bottom = 1.0F;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      this.dataName = null;
    } catch (Exception e) {
      e.printStackTrace();
      this.dataName = null;
    }
  }
  
  public TextOverlayData(TypedArray ta) {
    // Attribute indexes 0 to 9 follow the field order; a missing rectangle value defaults to 0
    // here, unlike the JSON fallback.
    this.dataName = ta.getString(0);
    
    this.textColor = ta.getColor(1, 0);
    this.shadowColor = ta.getColor(2, 0);
    
    this.shadowRadius = ta.getFloat(3, 0.0F);
    this.shadowX = ta.getFloat(4, 0.0F);
    this.shadowY = ta.getFloat(5, 0.0F);
    
    this.left = ta.getFloat(6, 0.0F);
    this.top = ta.getFloat(7, 0.0F);
    this.right = ta.getFloat(8, 0.0F);
    this.bottom = ta.getFloat(9, 0.0F);
  }
  
  public void setLayoutMode(int layoutMode) 
  {
    this.layoutMode = layoutMode;
  }
}
