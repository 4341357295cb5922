/*
 * Blurs the parts of the image outside a sharp circle or band, with a live translucent preview and
 * a delayed full blur. perform() blurs a copy of the screen bitmap once, adds a preview layer
 * above the ground image, and wires the menu, seek bar and touch listeners. One finger drags the
 * centre; two fingers change the radius and rotate the band. Each change redraws a white gradient
 * overlay through drawBlurPreview. When a gesture, type change or seek bar drag ends, a one-shot
 * Timer task posts to the handler, which runs applyBlur; onOk merges the preview into the ground
 * image and onCancel removes it.
 */
package com.torvevan.modfuts.effectlib;

import static java.lang.Math.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BlurCropView;
import com.torvevan.modfuts.crop.BlurCropView.BlurType;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.DefaultTouchTracker;
import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.DegreeBarLayout;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.TouchTracker;

import java.util.Timer;
import java.util.TimerTask;

public class GlobalBlurEffect extends GlobalEffect implements OnTouchListener,
		DegreeBarController.DegreeBarListener,BlurCropView.OnBlurTypeChangeListener {
	private final String tag = "GlobalBlurEffect";
	private final int offsetX = 0;
	private final int offsetY = 0;
	private final int offsetZ = 0;
	private BlurCropView menuView;
	private DegreeBarLayout degreeBar;
	private Timer timer;
	private TimerTask refreshTask;

	// =============================模糊参数变量======================================
	private double previousAngle = 0f;
	/**
	 * Band rotation in radians, built up from rotationDelta during pinches; it is read only when
	 * blurType is not ByCircle.
	 */
	private double angle = 0f;
	/**
	 * Centre of the sharp region in bitmap pixels; perform sets it to the image centre and drags
	 * shift it by the pointer deltas.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Half-width of the sharp region: the circle radius, or half the band's thickness.
	 */
	private int radius;
	private Paint overlayPaint;
	private int imageWidth;
	private int imageHeight;
	/**
	 * One tenth of the longer image side; used as the feather width past radius and, halved, as
	 * the lowest allowed radius.
	 */
	private int minRadius;
	/**
	 * Longer image side; halved, it is the highest allowed radius.
	 */
	private int maxRadius;
	/**
	 * Layer drawn over the ground image that holds either the gradient overlay or the blurred
	 * result.
	 */
	private CropImageBase preview = null;
	/**
	 * Screen copy blurred once in perform; applyBlur re-reads its pixels on every refresh, so
	 * onCancel and onOk call applyBlur before they recycle it.
	 */
	private Bitmap blurredBitmap = null;
	private Context context;
	private BlurCropView.BlurType blurType = BlurCropView.BlurType.ByCircle;
	
	private TouchTracker touchTracker = new DefaultTouchTracker();
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * 0 idle, 1 one-finger drag, 2 two-finger pinch and rotate; stopUpdate ignores the seek bar
	 * while this is 2.
	 */
	private int touchMode;
	private float lastSpan = 0;
	/**
	 * Handler built without a looper is bound to the constructing thread, so applyBlur runs there
	 * rather than on the Timer thread; afterwards the spent timer and task are cancelled.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				applyBlur();
				break;
			default:
				break;
			}
			if (timer != null)
				timer.cancel();
			if (refreshTask != null)
				refreshTask.cancel();
		}
	};
	/**
	 * White at alpha 178 of 255, shading the area that the blur will cover.
	 */
	private final int shadeColor=Color.argb(178, 255, 255, 255);
	protected RelativeLayout parentLayout;
	public GlobalBlurEffect(EditorPanel editorPanel) {
		super(editorPanel);
		parentLayout=editorPanel.getEditSession().getContainer();
		context = this.getGroundImage().getImageView().getContext();
	}

	/**
	 * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
	 */
	private float touchDistance(TouchTracker tracker) {
		double x = tracker.getX(0) - tracker.getX(1);
		double y = tracker.getY(0) - tracker.getY(1);
		return (float) Math.sqrt((float) (x * x + y * y));
	}

	private void removeBlurMenu() {
		if (menuView != null) {
			this.removeMenuLayout(menuView);
			menuView.onReset();
			menuView = null;
		}
	}
	/**
	 * Inverting the preview matrix and post-concatenating it onto the ground matrix maps ground
	 * bitmap coordinates into the composite's space; the ground bitmap is drawn first and the
	 * preview over it.
	 */
	private void drawComposite(Canvas canvas){
		Paint paint=new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Matrix inverse=new Matrix();
		preview.getMatrix().invert(inverse);
		Matrix groundMatrix=this.getGroundImage().getMatrix();
		groundMatrix.postConcat(inverse);
		canvas.drawBitmap(this.getGroundImage().getBitmap(), groundMatrix, paint);
		canvas.drawBitmap(preview.getBitmap(), groundMatrix, paint);

	
	}
/**
 * Shades both sides of a band whose edges are the lines y*cos - x*sin = centerXY ± width. With
 * angle 0, cos is 1 and sin is 0, so the edges are the horizontal lines y = centerY ± width.
 */
private void drawBlurBand(Canvas canvas,float cosAngle,float sinAngle,float centerXY,float width,Paint paint){
		float pos1=centerXY+width;
		float pos2=centerXY-width;	
		// When cos is near zero the band is vertical and dividing by cos would blow up, so the
		// left and right areas are filled from centerX ± width instead.
		if (Math.abs(cosAngle)<0.001) {
			//如果为水平线性渐变，只需要左右填充即可			
			float left1=this.centerX-width;
			float right1=this.centerX+width;
			float left2=this.centerX+width;
			float right2=this.centerX-width;	
			float h1=canvas.getHeight();
			float h2=canvas.getHeight();
			//绘制左右渐变
			if (left1>0) {
				
				// Gradient runs from the band edge outward by minRadius, rising from nearly clear
				// white to shadeColor and then held by CLAMP.
				Shader leftLinearGradient = new LinearGradient(left1, 0, left1-this.getMinRadius(imageWidth, imageHeight, radius), 0,
				new int[] {Color.argb(10, 255, 255, 255),shadeColor},new float[] { 0, 1 }, TileMode.CLAMP);
				Path pathLeft=new Path();		
				pathLeft.moveTo(left1, 0);
				pathLeft.lineTo(right2, h1);	
				pathLeft.lineTo(0, imageHeight);
				pathLeft.lineTo(0, 0);
				pathLeft.close();
				overlayPaint.setShader(leftLinearGradient);
				canvas.drawPath(pathLeft, paint);
			}
			if (left2<imageWidth) {
				Shader rightLinearGradient=new LinearGradient(left2, 0, left2+this.getMinRadius(imageWidth, imageHeight, radius), 0,
						new int[] {Color.argb(10, 255, 255, 255),shadeColor},new float[] { 0, 1 }, TileMode.CLAMP);
				Path pathRight=new Path();			
				pathRight.moveTo(left2, 0);
				pathRight.lineTo(imageWidth, 0);
				pathRight.lineTo(imageWidth, imageHeight);
				pathRight.lineTo(right1, h2);
				pathRight.close();
				overlayPaint.setShader(rightLinearGradient);
				canvas.drawPath(pathRight, paint);
			}	
		}else{
			//绘制多边形
			float width1=canvas.getWidth();
			float width2=canvas.getWidth();
			//两条边界线与图像左右两边的交点
			float y1=(0*sinAngle+pos2)/cosAngle;
			float y2=(width1*sinAngle+pos2)/cosAngle;
			float y3=(width1*sinAngle+pos1)/cosAngle;
			float y4=(0*sinAngle+pos1)/cosAngle;
			//upper为左边上的两点,lower为右边上的两点
			Point upper1,upper2,lower1,lower2;
			// Sorts each side's two crossings so upper1/lower1 have the smaller y, that is, the
			// higher point on screen.
			if (y1<y4) {
				upper1=new Point(0, (int)y1);
				upper2=new Point(0, (int)y4);	
				
			}else {
				upper1=new Point(0, (int)y4);
				upper2=new Point(0, (int)y1);
			}
			if (y2<y3) {
				lower1=new Point((int)width1, (int)y2);
				lower2=new Point((int)width2, (int)y3);
			}else {
				lower1=new Point((int)width2, (int)y3);
				lower2=new Point((int)width1, (int)y2);
			}	
			Path path1=new Path();
			Path path2=new Path();
			Point upperpoints[]=null;
			Point lowerpoints[]=null;
			// Drops any shader left on the paint from an earlier draw before the polygons are set
			// up.
			paint.setShader(null);
			//根据边界线的倾斜方向分别处理
			if (y1>=y2) {
				//lower1点进行边界检测
				if (lower1.y<0) {
					//越界
					upperpoints=new Point[] {
						new Point(0, 0),new Point(imageWidth, 0),lower1,upper1
					};
					lowerpoints=null;
				}else if (lower1.y>0&&lower1.y<=imageHeight) {
					//没有越界
					upperpoints=new Point[] {
							new Point(0, 0),new Point(imageWidth, 0),lower1,upper1
					};
					lowerpoints=null;				
				}else if (lower1.y>imageHeight) {
					lowerpoints=new Point[] {
						new Point(0, 0),new Point(imageWidth, 0),new Point(imageWidth, imageHeight),new Point(0, imageHeight)
					};
					upperpoints=null;
				}else {
					upperpoints=null;
					lowerpoints=null;
				}
				//upper2点边界检测
				if (upper2.y>0&&upper2.y<=imageHeight) {
					lowerpoints=new Point[] {
						upper2,lower2,new Point(imageWidth,imageHeight),new Point(0, imageHeight)
					};
				}else if (upper2.y>imageHeight) {
					lowerpoints=new Point[] {
						upper2,lower2,new Point(imageWidth,imageHeight)	
					};
				}else if (upper2.y<=0){
					lowerpoints=new Point[] {
							new Point(0, 0),new Point(imageWidth,0),new Point(imageWidth,imageHeight),new Point(0, imageHeight)		
						};
				}	
			}else {				
				//upper1进行检验	
				if (upper1.y<0) {
					upperpoints=new Point[] {
						new Point(imageWidth,0),lower1,upper1
					};
				}else if (upper1.y>0&&upper1.y<=imageHeight) {
					upperpoints=new Point[] {
						new Point(0,0),new Point(imageWidth,0),lower1,upper1		
					};
				}else if (upper1.y>imageHeight) {
					lowerpoints=new Point[] {
						new Point(0,0),new Point(imageWidth,0),new Point(imageWidth,imageHeight),new Point(0, imageHeight)
					};
				}
				//lower2点边界检测
				if (lower2.y>0&&lower2.y<=imageHeight) {
					lowerpoints=new Point[] {
						upper2,lower2,new Point(imageWidth,imageHeight),new Point(0,imageHeight)
					};
				}else if (lower2.y>imageHeight) {
					lowerpoints=new Point[] {
						upper2,lower2,new Point(0,imageHeight)
					};
				}else if (lower2.y<=0) {
					lowerpoints=new Point[] {
						new Point(0, 0),new Point(imageWidth,0),new Point(imageWidth,imageHeight),new Point(0, imageHeight)		
					};
				}	
			}

			// Gradient endpoints lie on the band normal (sin, -cos) at distance radius and radius
			// + minRadius from the centre; with angle 0 the upper pair is (cx, cy - r) and (cx, cy
			// - r - minRadius).
			Point upper_s = new Point((int) (centerX +(radius ) * sinAngle), (int) (centerY - (radius) * cosAngle));
	        Point upper_e = new Point((int) (centerX + (radius + this.getMinRadius(imageWidth, imageHeight, radius)) * sinAngle), (int) (centerY - (radius + this.getMinRadius(imageWidth, imageHeight, radius)) * cosAngle));
	        Point lower_s = new Point((int) (centerX - (radius) * sinAngle), (int) (centerY + (radius) * cosAngle));
	        Point lower_e = new Point((int) (centerX - (radius + this.getMinRadius(imageWidth, imageHeight, radius)) * sinAngle), (int) (centerY + (radius + this.getMinRadius(imageWidth, imageHeight, radius)) * cosAngle));
	         // Swaps the pairs so upper_* always has the smaller y, which keeps the upper gradient
	         // paired with the upper polygon.
	         if (upper_s.y > lower_s.y) {
		            int tmpx = upper_s.x;
		            upper_s.x = lower_s.x;
		            lower_s.x = tmpx;
		            tmpx = upper_s.y;
		            upper_s.y = lower_s.y;
		            lower_s.y = tmpx;
		             tmpx = upper_e.x;
		            upper_e.x = lower_e.x;
		            lower_e.x = tmpx;
		            tmpx = upper_e.y;
		            upper_e.y = lower_e.y;
		            lower_e.y = tmpx;
		        }
	       //绘制上边路径
			if (upperpoints!=null&&upperpoints.length>0) {
				
				path1.moveTo(upperpoints[0].x, upperpoints[0].y);			
				for (int i = 1; i < upperpoints.length; i++) {
					path1.lineTo(upperpoints[i].x, upperpoints[i].y);
				}
				path1.close();
				Shader upperLinearGradient = new LinearGradient(
						upper_s.x, upper_s.y, upper_e.x, upper_e.y,
						new int[] {Color.argb(10, 255, 255, 255),shadeColor},new float[] { 0, 1 }, TileMode.CLAMP);
				paint.setShader(upperLinearGradient);
				canvas.drawPath(path1, paint);
			}
			//绘制下面路径
			if (lowerpoints!=null&&lowerpoints.length>0) {
				
				path2.moveTo(lowerpoints[0].x, lowerpoints[0].y);			
				for (int i = 1; i < lowerpoints.length; i++) {
					path2.lineTo(lowerpoints[i].x, lowerpoints[i].y);
				}
				path2.close();

				Shader lowerLinearGradient = new LinearGradient(
						lower_s.x, lower_s.y,lower_e.x, lower_e.y,
						new int[] {Color.argb(10, 255, 255, 255),shadeColor},new float[] { 0, 1 }, TileMode.CLAMP);
				paint.setShader(lowerLinearGradient);
				canvas.drawPath(path2, paint);
			}
		}
}

	/**
	 * Stores the average of the first two pointer positions in pt.
	 */
	private void computeMidpoint(PointF pt, TouchTracker  tracker) {
		pt.set(
				(tracker.getX(0) + tracker.getX(1)) / 2,
				(tracker.getY(0) + tracker.getY(1)) / 2);
	}

	/**
	 * Angle of the line through two pointers from atan of its slope, in (-π/2, π/2], with a
	 * near-vertical pair fixed at π/2. It returns the change since the last call and stores the
	 * new angle; with fewer than two pointers the angle counts as 0.
	 */
	private double rotationDelta(TouchTracker tr) {
		double angle = 0d;
		if (tr.getPointerCount()>=2) {
			double x0 = tr.getX(0);
			double x1 = tr.getX(1);
			double y0 = tr.getY(0);
			double y1 = tr.getY(1);
			
			if (abs(x0 - x1) < 1.0) {
				angle = Math.PI / 2;
			} else {
				angle = Math.atan((y1 - y0) / (x1 - x0));
			}
		}
		double temp = angle - previousAngle;
		previousAngle = angle;
		return temp;
	}
	


	/**
	 * Task that only posts message 0, so the blur happens on the handler's thread.
	 */
	private void createRefreshTask() {
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				refreshHandler.sendEmptyMessageDelayed(0, 0);
			}
		};
	}

	/**
	 * Always returns the minRadius field; the arguments play no part.
	 */
	private int getMinRadius(int imageWidth, int imageHeight, int radius) {
		return minRadius;
	}

	/**
	 * Builds the overlay on a fresh mutable copy of the screen bitmap each time and hands it to
	 * the preview; the blur itself is not run here.
	 */
	private void drawBlurPreview() {
		Bitmap overlay=null;
		try {
			overlay = screenBitmapCopy.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(overlay);
			if (this.blurType == BlurType.ByCircle) {
				 // Radial stops: clear up to radius, then from alpha 10 white to shadeColor across
				 // minRadius; e.g. radius 100 and minRadius 72 give stops 0, 100/172 ≈ 0.58 and 1.
				 Shader radiallinearBrush = new RadialGradient(
				 centerX,centerY,radius+getMinRadius(imageWidth, imageHeight, radius),					
						new int[] {0,Color.argb(10, 255, 255, 255),shadeColor},
						new float[] { 0, 1.0f*radius/(radius+getMinRadius(imageWidth, imageHeight, radius)), 1 },
						TileMode.CLAMP);
				overlayPaint.setShader(radiallinearBrush);
				// Picks the image corner farthest from the centre, defaulting to (0,0) when the
				// centre is in the bottom-right quarter, so the circle drawn to that distance plus
				// 2 covers the whole bitmap.
				Point curCorner=new Point(0, 0);
				if (this.centerX<=imageWidth/2&&this.centerY<=imageHeight/2) {
					curCorner=new Point(imageWidth,imageHeight);
				}else if (this.centerX>=imageWidth/2&&this.centerY<=imageHeight/2) {
					curCorner=new Point(0,imageHeight);
				}else if (this.centerX<=imageWidth/2&&this.centerY>=imageHeight/2) {
					curCorner=new Point(imageWidth,0);
				}
				int maxRadius=(int) CropPoint.distance(new Point(this.centerX, this.centerY), curCorner)+2;
				canvas.drawCircle(this.centerX, this.centerY, maxRadius, 
						overlayPaint);
				
								
			} else {
				float cosAngle = (float) Math.cos(angle);
				float sinAngle = (float) Math.sin(angle);
				// Signed offset of the centre along the band normal, the constant both edge lines
				// are built from; with angle 0 it equals centerY.
				float centerXY=centerY*cosAngle-centerX*sinAngle;
				drawBlurBand(canvas, cosAngle, sinAngle, centerXY, radius, overlayPaint);
			}
			preview.setBitmap(overlay);
			preview.refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands blurredBitmap's pixels to CMTProcessor with the centre, inner radius radius and outer
	 * radius radius + minRadius (plus angle for a band), then turns the same array into the new
	 * preview bitmap.
	 */
	private void applyBlur() {
		try {
			int[] blurPixels = new int[imageWidth * imageHeight];
			blurredBitmap.getPixels(blurPixels, 0, imageWidth, 0, 0, imageWidth,
					imageHeight);
			if (blurType == BlurType.ByCircle) {
				CMTProcessor.blurBackgroundEffectByCircle(blurPixels,
						imageWidth, imageHeight, centerX, centerY, radius,
						radius + getMinRadius(imageWidth, imageHeight, radius));
			} else {
				CMTProcessor.blurBackgroundEffectByLine(blurPixels, imageWidth,
						imageHeight, centerX, centerY, radius, radius
								+ getMinRadius(imageWidth, imageHeight, radius), (float) this.angle);
			}
			Bitmap bmp= Bitmap.createBitmap(blurPixels, imageWidth, imageHeight,
					Config.ARGB_8888);
			preview.setBitmap(bmp);
			preview.refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any pending refresh so an old blur cannot land after the switch, then redraws the
	 * overlay and schedules a new blur.
	 */
	@Override
	public void onBlurTypeChanged(BlurType type) {
		if (timer != null)
			timer.cancel();
		if (refreshTask != null)
			refreshTask.cancel();
		blurType = type;
		drawBlurPreview();
		 scheduleRefresh(true);

	}

	/**
	 * Makes a new Timer each call; both branches schedule the task with zero delay, so the flag
	 * does not change timing.
	 */
	public void scheduleRefresh(boolean delay) {
		timer = new Timer();
		createRefreshTask();
		if (delay) {
			timer.schedule(refreshTask, 0);
		} else {
			timer.schedule(refreshTask, 0);
		}
	}

	/**
	 * super.onCancel recycles the screen copy first; applyBlur must run while blurredBitmap still
	 * exists, which is why it comes before the recycle.
	 */
	@Override
	public boolean onCancel() {
		super.onCancel();
		if (timer != null)
			timer.cancel();
		if (refreshTask != null)
			refreshTask.cancel();
		touchMode=0;
		applyBlur();
		parentLayout.removeView(preview.getImageView());
		if (blurredBitmap != null) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		removeBlurMenu();
		return true;
	}

	/**
	 * Blends ground and preview into a new bitmap that becomes the ground image; the old ground
	 * bitmap is recycled unless it is the same object.
	 */
	@Override
	public boolean onOk() {
		super.onOk();
		try {
			if (timer != null)
				timer.cancel();
			if (refreshTask != null)
				refreshTask.cancel();
			touchMode=0;
			applyBlur();
			if(preview!=null){
				Bitmap bmpComposite=Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas=new Canvas(bmpComposite);
				drawComposite(canvas);
				Bitmap bmpCanvas=this.getGroundImage().getBitmap();
				this.getGroundImage().setBitmap(bmpComposite);
				if (bmpCanvas!=bmpComposite) {
					bmpCanvas.recycle();
				}
			}
			parentLayout.removeView(preview.getImageView());
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			removeBlurMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Every touch event cancels the pending blur, so the full blur runs only after ACTION_UP
	 * schedules it again.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (timer != null)
			timer.cancel();
		if (refreshTask != null)
			refreshTask.cancel();
	      touchTracker.track(event);
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            lastPoint.set(touchTracker.getCenterX(), touchTracker.getCenterY());
	            touchMode = 1;
	            drawBlurPreview();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (touchMode == 1) {
	            	int detX=0,detY=0;
	            	try {
	            	// Delta is the move since the previous event's point, in photo pixels.
	            	float scale = getGroundImage().getMatrix().mapRadius(1f);
	            	detX=(int) ((touchTracker.getCenterX()- lastPoint.x) / scale);
	            	detY=(int) ((touchTracker.getCenterY()- lastPoint.y) / scale);
	            	// Only the whole photo pixels taken are passed, so no fraction is lost.
	            	lastPoint.offset(detX * scale, detY * scale);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            	centerX+=detX;
	            	centerY+=detY;
	            } else if (touchMode == 2) {
	                float span = touchDistance(touchTracker);
	                // Radius follows the change in finger spacing and is clamped to [minRadius/2,
	                // maxRadius/2]; for 720x1280 that is [64, 640], and radius 352 puts the seek
	                // bar at (288*100)/576 = 50.
	                radius += span - lastSpan;
	                
	                if(radius > maxRadius/2)
	                    radius = maxRadius/2;
	                if(radius < minRadius/2)
	                    radius = minRadius/2;
	               degreeBar.getSeekBar().setProgress(toPercent(radius, minRadius/2, maxRadius/2));
	                lastSpan = span;
	                angle += rotationDelta(touchTracker);
	            }
		drawBlurPreview();

			break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            // Records the starting spacing and primes previousAngle so the first move adds
	            // only the rotation made since the second finger went down.
	            lastSpan = touchDistance(touchTracker);
	    		rotationDelta(touchTracker);
	            lastPoint.set(touchTracker.getCenterX(), touchTracker.getCenterY());
	            touchMode = 2;
	            computeMidpoint(midPoint, touchTracker);
	            
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            touchMode = 1;
	            lastPoint.set(touchTracker.getLastX(), touchTracker.getLastY());
	            break;
	        // Lifting the last finger schedules the full blur for the current settings.
	        case MotionEvent.ACTION_UP:
	            touchMode = 0;
	            scheduleRefresh(true);
	            break;
		}
		return true;
	}

	@Override
	public void perform() {
		// super.perform must come first because it creates screenBitmapCopy, which the sizes and
		// pixels below are read from.
		super.perform();
		menuView = new BlurCropView(context, null);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuParams.bottomMargin = (int) context.getResources().getDimension(
				R.dimen.blur_bar_margin_bottom);
		addMenuLayout(menuView, menuParams);
		menuView.setType(0);

		degreeBar = menuView.getBlurSeekBar();
		imageWidth = screenBitmapCopy.getWidth();
		imageHeight = screenBitmapCopy.getHeight();
		maxRadius = imageWidth > imageHeight ? imageWidth : imageHeight;
		// E.g. 720x1280 gives maxRadius 1280, minRadius 128, starting radius 180, and the seek bar
		// starts at toPercent(360, 128, 1280) = 20.
		minRadius = maxRadius / 10;
		int[] blurPixels = new int[imageWidth * imageHeight];
		screenBitmapCopy.getPixels(blurPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		// Blurring the whole image once here lets each later refresh reuse the result instead of
		// blurring again.
		CMTProcessor.fastAverageBlur(blurPixels, imageWidth, imageHeight, 7);
		blurredBitmap = Bitmap.createBitmap(blurPixels, imageWidth, imageHeight, Config.ARGB_8888);
		preview = new CropImageBase(context, blurredBitmap, this.getGroundImage().getMatrix(), getScreenControl());
		radius = imageWidth / 4;
		parentLayout.addView(preview.getImageView());
		menuView.setOnBlurTypeChangeListener(this);
		new DegreeBarController(degreeBar, this, toPercent(radius * 2, minRadius, maxRadius));
		menuView.setVisibility(View.VISIBLE);
		// Holding the compare button hides the preview to show the unblurred image; releasing it
		// shows the preview again.
		menuView.getCompareView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch (event.getAction())
			    {
			   case MotionEvent.ACTION_DOWN:
				   	GlobalBlurEffect.this.getLayoutController().setTitleFromRes(R.string.yuan_tu);
			        GlobalBlurEffect.this.preview.getImageView().setVisibility(View.INVISIBLE);
			            break;
			            case MotionEvent.ACTION_UP:
			                GlobalBlurEffect.this.getLayoutController().setTitle(GlobalBlurEffect.this.getActivity().getString(R.string.blurBG));
			                GlobalBlurEffect.this.preview.getImageView().setVisibility(View.VISIBLE);
			            break;

			    }
				return true;
			}
		});
		centerX = imageWidth / 2;
		centerY = imageHeight / 2;
		overlayPaint = new Paint();
		overlayPaint.setColor(shadeColor);
		overlayPaint.setStyle(Paint.Style.FILL);
		this.getGroundImage().getImageView().setOnTouchListener(this);
		touchMode=1;
		drawBlurPreview();     
        

	
	}

	/**
	 * The seek bar spans diameters minRadius to maxRadius, so the value is halved into a radius;
	 * it is ignored during a pinch, which sets the bar itself.
	 */
	@Override
	public void stopUpdate(int x, boolean fromUser) {
		if (touchMode != 2) {
			radius = fromPercent(x, minRadius, maxRadius) / 2;
			drawBlurPreview();
			scheduleRefresh(true);
		}
	}

	@Override
	public void update(int x) {
		touchMode = 0;
		radius = fromPercent(x, minRadius, maxRadius) / 2;
		drawBlurPreview();
	}
}
