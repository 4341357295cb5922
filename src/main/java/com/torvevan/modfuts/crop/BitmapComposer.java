/*
 * Builds a picture-frame bitmap from a FrameConfig's four corner bitmaps, four edge bitmaps and a
 * centre bitmap or colour. createFrameBitmap allocates an ARGB_8888 bitmap and passes its canvas
 * to drawFrame. drawFrame scales the corners, then scales the edges and tiles them along the gaps
 * between corners before filling the middle. drawTiledBitmap does the tiling, stretching the tiles
 * so that whole tiles span each region.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapComposer {
	
	public static Bitmap createFrameBitmap(FrameConfig frame, int[] corner, int width, int height) {
		Canvas canvas;
		Bitmap bitmap;
		// Sizes of zero or less are raised to 1, because Bitmap.createBitmap rejects non-positive
		// sizes.
		if (width <= 0) {
			width = 1;
		}
		if (height <= 0) {
			height = 1;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		drawFrame(canvas, frame, corner, width, height);
		return bitmap;
	}
	
	private static void clearCanvas(Canvas canvas, int width, int height) {
		AlphaPaint paint = new AlphaPaint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawRect(new Rect(0, 0, width, height), paint);
	}

	public static void drawTiledBitmap(Canvas canvas, Bitmap bitmap, Rect region) {
		if (bitmap == null || canvas == null) {
			return;
		}
		AlphaPaint paint = new AlphaPaint();
		float tiledW = bitmap.getWidth();
		float tiledH = bitmap.getHeight();
		
		// Widens the tile by the leftover width divided by the fractional tile count. For example,
		// a region of 250 with a 100-wide bitmap gives 250 % 100 = 50 and 250 / 100 = 2.5, so the
		// tile becomes 100 + 50 / 2.5 = 120.
		tiledW += region.width() % (int)tiledW / (region.width()/tiledW);
		tiledH += region.height() % (int)tiledH / (region.height()/tiledH);
		
		int xIter = (int) (region.width()/tiledW);
		// With 120-wide tiles, a 250 region gets (int)(250 / 120) = 2 columns. A region narrower
		// than one tile still gets one column.
		xIter = region.width() < tiledW ? 1 : xIter;
		int yIter = (int) (region.height()/tiledH);
		yIter = region.height() < tiledH ? 1 : yIter;
		
		for (int x = 0; x < xIter; x ++) {
			for (int y = 0; y < yIter; y ++) {
				Rect dest = new Rect();
				Rect src = new Rect();
				dest.left = (int) (region.left + x  * tiledW);
				dest.top = (int) (region.top + y * tiledH);
				dest.right = (int) (region.left + (x + 1) * tiledW);
				dest.bottom = (int) (region.top + (y + 1) * tiledH);
				src.left = 0;
				src.top = 0;
				src.right = bitmap.getWidth();
				src.bottom = bitmap.getHeight();
				// The last column and row are stretched to the region's right and bottom edges, so
				// float truncation leaves no gap. In the example, the second tile spans 120 to
				// 250.
				if (x == xIter - 1) {
					dest.right = region.right;
				}
				if (y == yIter - 1) {
					dest.bottom = region.bottom;
				}
				canvas.drawBitmap(bitmap, src, dest, paint);
			}
		}
	}
	
	public static void drawFrame(Canvas canvas, FrameConfig frame, int[] corner, int width, int height) {
		if (frame == null || corner == null) {
			return;
		}
		if (!frame.isReady() || corner.length != 2 || height <= 0 || width <= 0) {
			return;
		}
		clearCanvas(canvas, width, height);
		
		int[] extend = new int[7];
		int[] extendHeight = new int[7];
		Bitmap[] resizedBmp = new Bitmap[8];
		Matrix[] resizeMatrix = new Matrix[6];
		for (int i = 0; i < 6; i ++) {
			resizeMatrix[i] = new Matrix();
		}
		// Bitmaps 0 to 3 are drawn below at top-left, top-right, bottom-right and bottom-left.
		// Each is scaled to corner[0] by corner[1], and its scaled size becomes the inset for the
		// edges and centre.
		for (int i = 0; i < 4; i ++) {
			float rawHeight = frame.getBitmap(i).getHeight();
			float rawWidth = frame.getBitmap(i).getWidth();
			float yRatio = corner[1]/rawHeight;
			float xRatio = corner[0]/rawWidth;
			resizeMatrix[i].setScale(xRatio, yRatio);
			resizedBmp[i] = Bitmap.createBitmap(frame.getBitmap(i), 0, 0, (int)rawWidth, (int)rawHeight, resizeMatrix[i], false);
			extend[i] = resizedBmp[i].getWidth();
			extendHeight[i] = resizedBmp[i].getHeight();
		}
		
		float hYRatio = (float)corner[1]/frame.topBitmap.getHeight();
		// Top and bottom edges are scaled to the corner height, then widened the same way
		// drawTiledBitmap widens tiles. For corner 20x20, a 40x10 top bitmap and width 240:
		// hYRatio is 2, the tile is 80 wide across a 200 span, so hXRatio = 1 + (40 / 2.5) / 80 =
		// 1.2.
		float hXRatio = 1.0f + ((width-corner[0]*2)%((float)frame.topBitmap.getWidth()*hYRatio))/((width-corner[0]*2)/(frame.topBitmap.getWidth()*hYRatio))/(frame.topBitmap.getWidth()*hYRatio);
		resizeMatrix[4].setScale(hXRatio * hYRatio, hYRatio);
		resizedBmp[4] = Bitmap.createBitmap(frame.topBitmap, 0, 0, frame.topBitmap.getWidth(), frame.topBitmap.getHeight(), resizeMatrix[4], false);
		// bottomBitmap uses the matrix built from topBitmap's size, and rightBitmap below uses the
		// one built from leftBitmap's size.
		resizedBmp[6] = Bitmap.createBitmap(frame.bottomBitmap, 0, 0, frame.bottomBitmap.getWidth(), frame.bottomBitmap.getHeight(), resizeMatrix[4], false);
		float vXRatio = (float)corner[0]/frame.leftBitmap.getWidth();
		float vYRatio = 1.0f + ((height-corner[1]*2)%((float)frame.leftBitmap.getHeight()*vXRatio))/((height-corner[1]*2)/(frame.leftBitmap.getHeight()*vXRatio))/(frame.leftBitmap.getHeight()*vXRatio);
		resizeMatrix[5].setScale(vXRatio, vYRatio * vXRatio);
		resizedBmp[5] = Bitmap.createBitmap(frame.leftBitmap, 0, 0, frame.leftBitmap.getWidth(), frame.leftBitmap.getHeight(), resizeMatrix[5], false);
		resizedBmp[7] = Bitmap.createBitmap(frame.rightBitmap, 0, 0, frame.rightBitmap.getWidth(), frame.rightBitmap.getHeight(), resizeMatrix[5], false);
		
		canvas.drawBitmap(resizedBmp[0], null, new Rect(0, 0, corner[0], corner[1]), null);
		canvas.drawBitmap(resizedBmp[1], null, new Rect(width-corner[0], 0, width, corner[1]), null);
		canvas.drawBitmap(resizedBmp[2], null, new Rect(width-corner[0], height-corner[1], width, height), null);
		canvas.drawBitmap(resizedBmp[3], null, new Rect(0, height-corner[1], corner[0], height), null);
		// Edge regions run between the scaled corner insets, so the edges never overdraw the
		// corners.
		drawTiledBitmap(canvas, resizedBmp[4], new Rect(extend[0], 0, width-extend[1], extendHeight[1]));
		drawTiledBitmap(canvas, resizedBmp[6], new Rect(extend[0], height-extendHeight[3], width-extend[2], height));
		drawTiledBitmap(canvas, resizedBmp[5], new Rect(0, extendHeight[0], extend[0], height-extendHeight[3]));
		drawTiledBitmap(canvas, resizedBmp[7], new Rect(width-extend[1], extendHeight[1], width, height-extendHeight[2]));
		
		if (frame.centerBitmap == null) {
			AlphaPaint paint = new AlphaPaint();
			paint.setColor(frame.centerColor);
			canvas.drawRect(new Rect(extend[0], extendHeight[0], width-extend[2], height-extendHeight[2]), paint);
		} else {
			drawTiledBitmap(canvas, frame.centerBitmap, new Rect(extend[0], extendHeight[0], width-extend[2], height-extendHeight[2]));
		}
	}

}
