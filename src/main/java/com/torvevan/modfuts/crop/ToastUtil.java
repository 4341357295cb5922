/*
 * Shows toasts through static methods that use the application context set by init; before init,
 * every show method does nothing. Plain messages share one reused Toast, so a new message replaces
 * the last one's text. Centred and top messages each keep their own Toast with fixed placement,
 * and cancelTopToast affects only the top one.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
  /**
   * Created on the first showToast call and reused afterwards.
   */
  private static Toast toast = null;
  private static Toast centerToast = null;
  private static Toast topToast = null;
  private static Context appContext = null;
  
  public static void cancelTopToast()
  {
    if (topToast != null) {
      topToast.cancel();
    }
  }
  
  public static void showLong(int resourceId)
  {
    if (appContext != null) {
      showToast(appContext, appContext.getString(resourceId), Toast.LENGTH_LONG);
    }
  }
  
  public static void init(Context context)
  {
    if (context != null) {
      // The application context is kept rather than the one given, so it outlives any activity
      // passed in.
      appContext = context.getApplicationContext();
    }
  }
  
  private static void showToast(Context context, String message, int duration)
  {
    if (appContext != null)
    {
      if (toast == null) {
        // On reuse, makeText is skipped; the lines below apply the new duration and text in both
        // cases.
        toast = Toast.makeText(context, message, duration);
      }
      toast.setDuration(duration);
      toast.setText(message);
      toast.show();
    }
  }
  
  public static void showLong(String string)
  {
    if (appContext != null)
    {
      showToast(appContext, string, Toast.LENGTH_LONG);
    }
  }
  
  public static void showShort(int resourceId)
  {
    if (appContext != null)
    {
      showToast(appContext, appContext.getString(resourceId), Toast.LENGTH_SHORT);
    }
  }
  
  public static void showCenter(int resourceId)
  {
    if (appContext != null)
    {
      if (centerToast == null)
      {
        Context context = appContext.getApplicationContext();
        centerToast = Toast.makeText(context, appContext.getString(resourceId), Toast.LENGTH_LONG);
      }
      // The toast is centred and short, whatever the length used when it was made.
      centerToast.setGravity(Gravity.CENTER, 0, 0);
      centerToast.setDuration(Toast.LENGTH_SHORT);
      centerToast.setText(appContext.getString(resourceId));
      centerToast.show();
    }
  }

  public static void showTop(int resourceId)
  {
    if (appContext != null)
    {
      if (topToast == null)
      {
        Context context = appContext.getApplicationContext();
        topToast = Toast.makeText(context, appContext.getString(resourceId), Toast.LENGTH_LONG);
      }
      // The toast is at the top, with a vertical margin of a quarter of the screen.
      topToast.setGravity(Gravity.TOP, 0, 0);
      topToast.setMargin(0.0F, 0.25F);
      topToast.setDuration(Toast.LENGTH_SHORT);
      topToast.setText(appContext.getString(resourceId));
      topToast.show();
    }
  }
}
