/*
 * Shows a bitmap in an ImageView under a transform matrix that drag, pinch and rotate gestures
 * change, and keeps a StickerTextView laid over the crop region described by a TextOverlayData.
 * The paths that change the matrix (gestures, concatMatrix, setMatrix, translateMatrix, rotate,
 * onTranslate) each end in updateTextMatrix, which maps the region's corner and size through the
 * matrix into the text view. Zoom is bounded by maxScale and minScale, which onTranslate sets from
 * the view and bitmap sizes. Those bounds are compared against the crop view's scale relative to
 * baseScale. rotate mirrors the image and the region, alternating between horizontal and vertical.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CropImageView
  extends CropImageBase
{
  /**
   * Width and height the text view is built with: the view width, and the height that keeps the
   * crop region's aspect ratio.
   */
  private float baseWidth;
  /**
   * Horizontal scale entry of the crop view's matrix when last captured; applyGestureFull divides
   * the current entry by it.
   */
  private float baseScale;
  private float baseHeight;
  private final int MODE_NONE = 0;
  private final int MODE_DRAG = 1;
  private final int MODE_ZOOM = 2;
  private final int MODE_ROTATE = 3;
  /**
   * Count of rotate calls modulo 4; even values flip horizontally next, odd values vertically.
   */
  private int rotation = 0;
  private TextOverlayData cropData;
  /**
   * Static, so the bounds set by onTranslate are shared by every instance.
   */
  protected static float maxScale = 4.0F;
  protected static float minScale = 0.1F;
  private StickerTextView textView;
  
  public CropImageView(ImageView imageView, Bitmap bitmap, TextOverlayData data, CropEditor host)
  {
    super(imageView, bitmap, host);
    
    this.cropData = data;
    
    // Must run before the text view is built, since it takes baseWidth and baseHeight.
    initScale();
    float[] baseScaleVec = new float[9];
    host.getCropView().getMatrix().getValues(baseScaleVec);
    this.baseScale = baseScaleVec[0];
    
    this.textView = new StickerTextView(imageView.getContext(), this.cropData, this.baseWidth, this.baseHeight);
    this.textView.setLayoutParams(new ViewGroup.LayoutParams(this.viewWidth, this.viewHeight));
    updateTextMatrix();
  }
  
  private void applyMatrix(Matrix matrix, boolean updateText)
  {
    super.concatMatrix(matrix);
    if (updateText) {
      updateTextMatrix();
    }
  }
  
  private void initScale()
  {
    float width = bitmap.getWidth() * (this.cropData.right - this.cropData.left);
    float height = bitmap.getHeight() * (this.cropData.bottom - this.cropData.top);
    
    this.baseWidth = this.viewWidth;
    // For a 1000x800 bitmap with the region 0..0.5 on both axes, the region is 500x400, so a
    // 1080-wide view gives baseHeight 400 * 1080 / 500 = 864.
    this.baseHeight = height * this.baseWidth / width;
  }
  
  public Matrix createScaledMatrix(float scale)
  {
    Matrix matrix = new Matrix();
    // Scales about the view centre. It is concatenated without a text update, so callers refresh
    // the text themselves, as onTranslate does.
    matrix.postScale(scale, scale, this.viewWidth / 2, this.viewHeight / 2);
    applyMatrix(matrix, false);
    return matrix;
  }
  
  @Override
  public void applyGesture(float dx, float dy, float scale, boolean rotateScale, CropPoint oldVec, CropPoint newVec)
  {
    super.applyGesture(dx, dy, scale, rotateScale, oldVec, newVec);
    updateTextMatrix();
  }
  
  @Override
  public void applyGestureFull(float dx, float dy, float scale, boolean rotateScale, CropPoint oldVec, CropPoint newVec, boolean multiTouch, double angle)
  {
    Matrix preMatrix = new Matrix();
    Matrix scaleMatrix = new Matrix();
    Matrix rotateMatrix = new Matrix();

    // The bitmap centre, mapped into view coordinates, is the pivot for both scaling and rotation.
    CropPoint pivotVec = (new CropPoint(bitmapWidth / 2,
                                        bitmapHeight / 2)).transform(this.matrix);

    float[] scaleVec = new float[9];
    matrix.getValues(scaleVec);

    // The scale-x and skew-x entries together give the scale even under rotation: a 2x matrix
    // turned 90 degrees has entries 0 and -2, and sqrt(0 + 4) = 2.
    float matScaleX = scaleVec[0] * scaleVec[0];
    float matScaleY = scaleVec[1] * scaleVec[1];
    float realScale = (float)Math.sqrt(matScaleX + matScaleY);

    float[] baseScaleVec = new float[9];
    this.host.getCropView().getMatrix().getValues(baseScaleVec);

    // Expresses the crop view's current scale relative to the scale captured at creation or in
    // onTranslate.
    float baseRatio = baseScaleVec[0] / this.baseScale;
    
    int realRotated = 0;

    if (this.rotateEnabled && rotateScale) {
      
      // For a single touch, the zoom is how far the finger moved from the pivot: moving from 100
      // to 150 pixels away gives 1.5.
      float ratio = CropPoint.distance(pivotVec,
                                        newVec)
                  /
                    CropPoint.distance(pivotVec,
                                       oldVec);
      
      // For multi-touch gestures the ratio comes from the gesture scale rather than the pivot
      // distances. The ratio is this gesture's scale, so scale is not applied again below.
      if (multiTouch) {
        ratio = scale;
      }
      scale = 1.0F;

      // keep the resulting scale between minScale and maxScale relative to the crop view
      if ((ratio * realScale > maxScale * baseRatio && ratio > 1.0F)
          || (ratio * realScale < minScale * baseRatio && ratio < 1.0F)) {
        // With realScale 3.5, maxScale 4 and baseRatio 1, a ratio of 1.2 would reach 4.2, so it
        // becomes 1 and only the rotation applies.
        ratio = 1.0F;
      }
      
      scaleMatrix.postScale(ratio, ratio, pivotVec.x, pivotVec.y);

      CropPoint angleVec = CropPoint.angle(oldVec,
        newVec, pivotVec);

      if (multiTouch) {
        // setRotate takes degrees; the single-touch path instead passes the x and y of the point
        // from CropPoint.angle as sine and cosine.
        rotateMatrix.setRotate((float)angle, pivotVec.x, pivotVec.y);
        realRotated = 1;
      } else {
        rotateMatrix.setSinCos(angleVec.x, angleVec.y, pivotVec.x, pivotVec.y);
        realRotated = 1;
      }
    }

    // Translation applies only when no rotation happened in this gesture, or when the gesture is
    // multi-touch.
    if ((multiTouch ? 0 : realRotated) == 0 && this.translateEnabled) {
      preMatrix.postTranslate(dx, dy);
      new CropPoint(bitmapWidth / 2,
                    bitmapHeight / 2).transform(this.matrix);
    }
 
    // The same bound applies to the gesture scale; after the rotate branch, scale is 1 and passes
    // unchanged.
    if ((realScale * scale > maxScale * baseRatio && scale > 1.0F) || (realScale * scale < minScale * baseRatio && scale < 1.0F)) {
      scale = 1.0F;
    }
    scaleMatrix.postScale(scale, scale, pivotVec.x, pivotVec.y);
    applyMatrices(preMatrix, scaleMatrix, rotateMatrix);
    updateTextMatrix();
  }
  
  @Override
  public void concatMatrix(Matrix matrix)
  {
    applyMatrix(matrix, true);
  }
  
  @Override
  public boolean resetImageView()
  {
    // Passes the offsets that centre the bitmap in the view.
    return onTranslate((this.viewWidth - this.bitmap.getWidth()) / 2, (this.viewHeight - this.bitmap.getHeight()) / 2);
  }
  
  @Override
  public boolean onTranslate(float dx, float dy)
  {
    // A failed base reset aborts before any change and returns false.
    if (!super.resetImageView()) {
      return false;
    }
    this.matrix.postTranslate(dx, dy);
    
    this.imageView.setImageMatrix(this.matrix);
    
    // The extra zoom follows the view height: a 1700-pixel-high view is scaled by 2 about its
    // centre.
    createScaledMatrix(this.viewHeight / 850.0F);
    updateTextMatrix();
    
    float heightFactor = (float) this.viewHeight / this.bitmapHeight;
    float widthFactor = (float) this.viewWidth / this.bitmapWidth;

    // For a 1080x1920 view and a 2160x1920 bitmap, the factors are 1 and 0.5, so maxScale is 0.5
    // and minScale 0.05.
    maxScale = heightFactor < widthFactor ? heightFactor : widthFactor;
    minScale = heightFactor < widthFactor ? heightFactor * 0.1F : widthFactor * 0.1F;
    
    float[] baseScaleVec = new float[9];
    this.host.getCropView().getMatrix().getValues(baseScaleVec);
    // Recaptured here, so baseRatio in applyGestureFull is 1 until the crop view's matrix changes
    // again.
    this.baseScale = baseScaleVec[0];
    
    this.imageView.invalidate();
    
    return true;
  }

  public void rotate() {
    
    if(rotation == 0 || rotation == 2) {
      
      // The flip is concatenated before the current matrix, so it mirrors the bitmap in its own
      // coordinates.
      Matrix actionMatrix = BitmapFilters.createMatrix(CropMode.FLIP_HORIZONTAL,
        getBitmap(), false);
      
      actionMatrix.postConcat(this.matrix);
      setMatrix(actionMatrix);
      float temp = this.cropData.left;
      // Mirrors the region to match, changing cropData in place: left 0.1 and right 0.4 become 0.6
      // and 0.9.
      this.cropData.left = (1 - this.cropData.right);
      this.cropData.right = (1 - temp);
    } else if(rotation == 1 || rotation == 3) {
      
      Matrix actionMatrix = BitmapFilters.createMatrix(CropMode.FLIP_VERTICAL,
          getBitmap(), false);
      
      actionMatrix.postConcat(this.matrix);
      setMatrix(actionMatrix);
      float temp = this.cropData.top;
      this.cropData.top = (1 - this.cropData.bottom);
      this.cropData.bottom = (1 - temp);
    }
    updateTextMatrix();
    rotation = (++rotation)%4;
  }
  
  @Override
  public void setMatrix(Matrix matrix)
  {
    super.setMatrix(matrix);
    updateTextMatrix();
  }
  
  public StickerTextView getTextView()
  {
    return this.textView;
  }
  
  @Override
  public void translateMatrix(float dx, float dy)
  {
    super.translateMatrix(dx, dy);
    updateTextMatrix();
  }
  
  public TextOverlayData getCropData()
  {
    return this.cropData;
  }
  
  public void updateTextMatrix() 
  {
    Matrix localMatrix = new Matrix();
    
    // The region's top-left corner in bitmap pixels, mapped through the image matrix into view
    // coordinates.
    Point localPoint = CropPoint.mapPoint(new Point((int)(this.bitmap.getWidth() * this.cropData.left), (int)(this.bitmap.getHeight() * this.cropData.top)), this.matrix);
    
    float[] values = new float[9];
    this.matrix.getValues(values);
    // Dropping the translation keeps only scale, rotation and skew, so the text can then be placed
    // at the mapped corner.
    values[Matrix.MTRANS_X] = 0.0F;
    values[Matrix.MTRANS_Y] = 0.0F;
    localMatrix.setValues(values);
    
    // Content as wide as the view, scaled by the region's width in bitmap pixels over the view
    // width, comes out as wide as the region in bitmap pixels before the image matrix applies. For
    // example, a 2000-pixel bitmap, a 1000-pixel view and a region width of 0.5 give 0.5 * 2 = 1.
    // The same factor serves vertically because baseHeight already keeps the region's aspect
    // ratio.
    float f = 1.0F * this.bitmap.getWidth() / this.viewWidth;
    localMatrix.postScale((this.cropData.right - this.cropData.left) * f, f * (this.cropData.right - this.cropData.left));
    
    localMatrix.postTranslate(localPoint.x, localPoint.y);
    this.textView.setTextMatrix(localMatrix);
  }
}
