/*
 * Draws eraser strokes on an overlay: each stroke clears pixels with paint and shows a translucent
 * trace with brushPaint, both kept at the current stroke width and colour.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class EraserDrawer
  extends BaseOverlay
{  
  public EraserDrawer(Canvas canvas, ImageView imageView, Bitmap bitmap, OverlayHistory config)
  {
    super(canvas, imageView, bitmap, config);
    
    // CLEAR makes paint wipe what it covers instead of drawing a colour.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // 153 of 255 is 60% opacity.
    this.brushPaint.setAlpha(153);
  }
  
  @Override
  public void setStrokeWidth(int newSize)
  {
    super.setStrokeWidth(newSize);
    this.brushPaint.setStrokeWidth(newSize);
  }
  
  @Override
  protected void drawPath(Canvas canvas, Path path, Paint originPaint)
  {
    // Only the stroke path is drawn; any other path passed in is ignored.
    if (path == this.strokePath)
    {
      canvas.drawPath(path, this.paint);
      canvas.drawPath(path, this.brushPaint);
      
      this.setStrokeInset(getStrokeWidth() / 2);
    }
  }
  
  @Override
  public void setColor(int color)
  {
    super.setColor(color);
    this.brushPaint.setColor(color);
    // Paint.setColor replaces the alpha with the colour's own, so the 60% is applied again.
    this.brushPaint.setAlpha(153);
  }
}
