package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

/**
 * Overlay brush that clears pixels along the current path and draws a translucent preview stroke
 * over them.
 */
public class EraserDrawer
  extends BaseOverlay
{  
  public EraserDrawer(Canvas canvas, ImageView imageView, Bitmap bitmap, CropConfig config)
  {
    super(canvas, imageView, bitmap, config);
    
    erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // 153 is about 60 percent opacity. setColor reapplies it because changing the color resets
    // alpha.
    this.strokePaint.setAlpha(153);
  }
  
  @Override
  public void setBrushSize(int newSize)
  {
    this.erasePaint.setStrokeWidth(newSize);
    this.strokePaint.setStrokeWidth(newSize);
  }
  
  @Override
  protected void drawStroke(Canvas canvas, Path path, Paint originPaint)
  {
    // Only the path being drawn is rendered, so finished paths are not redrawn through this
    // method.
    if (path == this.currentPath)
    {
      canvas.drawPath(path, this.erasePaint);
      canvas.drawPath(path, this.strokePaint);
      
      this.setPointRadius(getBrushSize() / 2);
    }
  }
  
  @Override
  public void setColor(int color)
  {
    super.setColor(color);
    this.strokePaint.setColor(color);
    this.strokePaint.setAlpha(153);
  }
}
