/*
 * Draws the crop overlay on top of the image. It darkens the area outside the four-corner
 * selection in CropHandles.points, strokes the selection's border, draws a 3×3 grid inside it and
 * centers a "W×H" size label on points[4]. setEditor must run before drawing, because it sets the
 * paints, the on-screen image rectangle used as the outer clip, and the reusable grid endpoints.
 * onDraw then clips and fills, restores the clip and draws the grid and the label. Any exception
 * during a frame is caught and printed, so a frame can end partway through.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.torvevan.modfuts.R;

import java.lang.reflect.Array;

public class CropView extends View {
    /**
     * Upper bound on the label text size. setEditor starts the label at this size, and the fitting
     * in drawSizeLabel never grows it past this bound.
     */
    private final int maxTextSize = 45;
    private Context context;
    private Rect bounds;
    private CropEditor editor;
    private int penWidth;
    private CropPoint topLeft;
    private CropPoint bottomRight;
    private String sizeLabel = "";
    /**
     * Static, so every CropView shares the image size last set by setEditor.
     */
    private static int imageHeight;
    private static int imageWidth;
    /**
     * Holds four grid lines with two endpoints each. setEditor allocates them and drawGrid
     * overwrites them every frame, so drawing allocates no new points.
     */
    private CropPoint[][] handles;
    private AlphaPaint shadowPaint = new AlphaPaint();
    private AlphaPaint borderPaint = new AlphaPaint();
    private AlphaPaint bgPaint = new AlphaPaint();
    private AlphaPaint textPaint = new AlphaPaint();
    private Path bgPath, outlinePath;

    public CropView(Context context) {
        super(context);
        bgPath = new Path();
        outlinePath = new Path();
        this.context = context;
    }

    /**
     * 逐字符取宽度并向上取整后累加
     */
    public static int measureTextWidth(Paint paint, String text) {
        int width = 0;
        // Null or empty text gives 0. Rounding each glyph up makes the sum at least the measured
        // width: glyph widths 7.2 and 7.2 give 16.
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
    }

    /**
     * Shows the third and fourth entries filled by computeCropBounds as "W×H". The baseline sits
     * half a line height below points[4], so the text is centered vertically there. The size is
     * refitted only when the string changes, and the fitted size stays in textPaint for later
     * frames.
     */
    private void drawSizeLabel(final Canvas canvas) {
        int[] bounds = {0, 0, 0, 0};
        editor.computeCropBounds(bounds);
        String text = bounds[2] + "\u00D7" + bounds[3];

        float textWidth = measureTextWidth(textPaint, text);
        // Ascent is negative, so descent minus ascent is the full line height.
        float textShiftY = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

        if (!sizeLabel.equals(text)) {
            // If the label is at least as wide as the shortest crop edge, the size drops one unit
            // per pass until the label measures narrower, then rises by one unit if it is under
            // the cap. Otherwise the size grows one unit per pass while the label fits and is
            // under the cap.
            final float maxWidth = CropHandles.getMinEdgeLength();
            if (maxWidth <= textWidth) {
                while (maxWidth <= textWidth) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1.0F);
                    textWidth = measureTextWidth(textPaint, text);
                }
                if (maxWidth > textWidth && textPaint.getTextSize() < maxTextSize) {
                    textPaint.setTextSize(textPaint.getTextSize() + 1.0F);
                    textWidth = measureTextWidth(textPaint, text);
                }
            } else {
                while (maxWidth > textWidth && textPaint.getTextSize() < maxTextSize) {
                    textPaint.setTextSize(textPaint.getTextSize() + 1.0F);
                    textWidth = measureTextWidth(textPaint, text);
                }
            }

            // The fitting uses the rounded per-glyph sum, while centering uses measureText's
            // width.
            textWidth = textPaint.measureText(text);
            textShiftY = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            sizeLabel = text;
        }

        canvas.drawText(sizeLabel, CropHandles.points[4].x - textWidth / 2, CropHandles.points[4].y + textShiftY / 2, textPaint);
    }


    /**
     * Each grid line is drawn twice between the same endpoints. The first pass uses the shadow
     * color two pixels wider, and the second pass uses the line color on top, which leaves a
     * one-pixel shadow edge on each side. For example, with points[0] at (0, 0) and points[1] at
     * (300, 0), handles[0][0] lands on (100, 0) and handles[2][1] lands on (200, 0).
     */
    private void drawGrid(final Canvas canvas) {
        // grid lines join the one-third points of opposite edges
        handles[0][0].set(CropHandles.points[0].x * 2 / 3 + CropHandles.points[1].x / 3, CropHandles.points[0].y * 2 / 3 + CropHandles.points[1].y / 3);
        handles[2][1].set(CropHandles.points[0].x / 3 + CropHandles.points[1].x * 2 / 3, CropHandles.points[0].y / 3 + CropHandles.points[1].y * 2 / 3);

        handles[1][0].set(CropHandles.points[1].x * 2 / 3 + CropHandles.points[2].x / 3, CropHandles.points[1].y * 2 / 3 + CropHandles.points[2].y / 3);
        handles[3][1].set(CropHandles.points[1].x / 3 + CropHandles.points[2].x * 2 / 3, CropHandles.points[1].y / 3 + CropHandles.points[2].y * 2 / 3);

        handles[2][0].set(CropHandles.points[2].x * 2 / 3 + CropHandles.points[3].x / 3, CropHandles.points[2].y * 2 / 3 + CropHandles.points[3].y / 3);
        handles[0][1].set(CropHandles.points[2].x / 3 + CropHandles.points[3].x * 2 / 3, CropHandles.points[2].y / 3 + CropHandles.points[3].y * 2 / 3);

        handles[3][0].set(CropHandles.points[0].x / 3 + CropHandles.points[3].x * 2 / 3, CropHandles.points[0].y / 3 + CropHandles.points[3].y * 2 / 3);
        handles[1][1].set(CropHandles.points[0].x * 2 / 3 + CropHandles.points[3].x / 3, CropHandles.points[0].y * 2 / 3 + CropHandles.points[3].y / 3);

        shadowPaint.setColor(context.getResources().getColor(R.color.crop_line_shadow));
        shadowPaint.setStrokeWidth(penWidth + 2);
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(handles[i][0].x, handles[i][0].y, handles[i][1].x, handles[i][1].y, shadowPaint);
        }

        shadowPaint.setColor(context.getResources().getColor(R.color.crop_line));
        shadowPaint.setStrokeWidth(penWidth);
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(handles[i][0].x, handles[i][0].y, handles[i][1].x, handles[i][1].y, shadowPaint);
        }
    }

    public void clearHandles() {
        // The array filled here is set to null at once; afterwards drawGrid will throw until
        // setEditor runs again.
        final int rect = 4;
        final int segments = 2;
        final int[] shape = { rect , segments };
        handles = (CropPoint[][])Array.newInstance(CropPoint.class, shape);
        for (int h = 0; h < handles.length; ++h) {
            for (int s = 0; s < handles[h].length; ++s) {
                handles[h][s] = null;
            }
        }
        handles = null;
    }

    /**
     * Maps the bitmap's corners (0, 0) and (bitmapWidth, bitmapHeight) through the zoom matrix to
     * get the image's on-screen rectangle. It sets up every paint, resets the label size to 45 and
     * allocates the grid endpoints. The image view's size is read once here and is used for the
     * background fill on every frame.
     */
    public void setEditor(final CropEditor editor) {
        this.editor = editor;

        penWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_width_1);
        ImageZoomController zoom = this.editor.getCropView();
        topLeft = new CropPoint(0, 0)
                .transform(zoom.getMatrix());
        bottomRight = new CropPoint(zoom.bitmapWidth, zoom.bitmapHeight)
                .transform(zoom.getMatrix());

        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.crop_border));
        borderPaint.setStrokeWidth(penWidth * 2);

        bgPaint.setColor(context.getResources().getColor(R.color.crop_bg));
        bgPaint.setStyle(Paint.Style.FILL);

        bounds = new Rect(0, 0, getWidth(), getHeight());

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(45);
        textPaint.setShadowLayer(5, 3, 3, 0xEE333333);

        final int rect = 4;
        final int segments = 2;
        final int[] shape = { rect , segments };
        handles = (CropPoint[][]) Array.newInstance(CropPoint.class, shape);
        for (int i = 0; i < handles.length; ++i) {
            for (int j = 0; j < handles[i].length; ++j) {
                handles[i][j] = new CropPoint();
            }
        }

        imageHeight = this.editor.getCropView().getImageView().getHeight();
        imageWidth = this.editor.getCropView().getImageView().getWidth();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        try {
            // This clip is applied before save, so it still holds after restore and also bounds
            // the grid and the label.
            canvas.clipRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            canvas.save();

            outlinePath.moveTo(CropHandles.points[0].x, CropHandles.points[0].y);
            outlinePath.lineTo(CropHandles.points[1].x, CropHandles.points[1].y);
            outlinePath.lineTo(CropHandles.points[2].x, CropHandles.points[2].y);
            outlinePath.lineTo(CropHandles.points[3].x, CropHandles.points[3].y);
            outlinePath.lineTo(CropHandles.points[0].x, CropHandles.points[0].y);

            bounds.set(0, 0, getWidth(), getHeight());
            canvas.clipRect(bounds);

            try {
                // Cutting the selection out of the clip means only the outer half of the border
                // stroke shows, and the background fill below darkens only the area outside the
                // selection.
                canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.drawPath(outlinePath, borderPaint);

            bgPath.moveTo(0, 0);
            bgPath.lineTo(imageWidth, 0);
            bgPath.lineTo(imageWidth, imageHeight);
            bgPath.lineTo(0, imageHeight);
            bgPath.lineTo(0, 0);

            canvas.drawPath(bgPath, bgPaint);
            // Both paths are rebuilt on every frame. Without these resets, moveTo and lineTo would
            // keep adding to the previous frame's shape.
            bgPath.reset();
            outlinePath.reset();

            // Restoring removes the view-bounds clip and the cut-out, so the grid and the label
            // can draw inside the selection.
            canvas.restore();
            drawGrid(canvas);
            drawSizeLabel(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
