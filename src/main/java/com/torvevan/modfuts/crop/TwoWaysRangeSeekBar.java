/*
 * A single-thumb seek bar, horizontal or vertical, that maps an integer range onto a normalized
 * position from 0 to 1 held in normalizedValue. Every conversion goes through minValue and
 * maxValue: values become 0..1 fractions, and fractions become pixels inset by padding (half the
 * thumb width) along the track. Pixels convert back the same way and are clamped to 0..1.
 * onTouchEvent follows one active pointer. A drag starts when the first touch lands near the thumb
 * or the pointer moves past the touch slop, and each pointer position then updates the value, with
 * start, change and stop reported to OnRangeSeekBarChangeListener. onDraw paints either a
 * rectangle track, with the span between value 0 and the thumb in rangeColor, or a stretched track
 * bitmap, then optional step marks and the thumb. initRange must run before measuring or drawing
 * because it loads the thumb bitmaps those steps read.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torvevan.modfuts.R;

import java.util.ArrayList;

public class TwoWaysRangeSeekBar extends View {
    /**
     * Opaque ARGB color. It is the range-color fallback and the XML constructor's default track
     * color.
     */
    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);


    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //Color of the range bar
    private int    rangeColor;
    // Whether the Rectangle track is displayed.
    private boolean drawRectTrack = true;
    private RectF            backgroundRect        = new RectF();
    /**
     * Replaced on each rectangle-track draw by a copy of backgroundRect, which is then trimmed to
     * the selected span.
     */
    private RectF            selectedRect          = new RectF();
    // Images for the thumb.
    private Bitmap thumbPressed;
    private Bitmap thumbNormal;

    // Offset for bitmap
    private float thumbWidth;
    /**
     * initRange also copies thumbHalfWidth into padding, so a thumb centred at either end of the
     * track stays inside the view.
     */
    private float thumbHalfWidth;
    private float thumbHalfHeight;

    //The color of the Track,
    private int trackColor;
    //Color of the inner part of the track circles
    private int innerCircleColor;

    private boolean drawCircles;
    // Thickness of the rectangle track.
    private float trackWidth;
    private float trackHeight;

    private float padding;

    /**
     * Controls only the onValueChanged calls made on ACTION_MOVE. Calls made from
     * setNormalizedAndNotify do not depend on it.
     */
    private boolean notifyWhileDragging = true;

    private OnRangeSeekBarChangeListener rangeListener;

    // Image drawn as the track when the rectangle track is off.
    private Bitmap trackBitmap;

    private float trackBitmapHalfWidth;
    private float trackBitmapHalfHeight;

    /**
     * Built from the view size on the first bitmap-track draw and reused unchanged on every later
     * draw.
     */
    private Matrix scaleMatrix;

    // The "computed" position of the thumb in the model (normalized).
    private double normalizedValue = 0.5;
    // The minimum value of the selectable range.
    private int absoluteMinValue;
    // The maximum value of the selectable range.
    private int absoluteMaxValue;
    /**
     * Double copies of the absolute bounds that all value conversions use. initRange refreshes
     * them, including when it is called from setMax.
     */
    private double minValue;
    private double maxValue;
    // Whether the thumb is being dragged.
    private boolean dragging;
    private Orientation orientation         = Orientation.HORIZONTIAL;
    /**
     * Replaced by the pointer id that each ACTION_DOWN reads.
     */
    private int         activePointerId     = 255;
    // Position where the active pointer went down.
    private float touchX;
    private float touchY;
    /**
     * Filled once in onDraw, while the list is empty and the bar is horizontal.
     * getStepSelectedValue snaps to the nearest of these points.
     */
    private ArrayList<Point> stepPoints       = new ArrayList<Point>();
    private int              stepCount;
    // Distance a touch may move before it counts as a drag.
    private int              touchSlop;


    public TwoWaysRangeSeekBar(int absoluteMinValue, int absoluteMaxValue, Context context) {
        super(context);
        // The same drawable is used for both thumb states. trackColor and innerCircleColor keep
        // the int default 0, which is fully transparent.
        initRange(absoluteMinValue, absoluteMaxValue, DEFAULT_COLOR, R.drawable.icon_seekbar_thumb_normal, R.drawable.icon_seekbar_thumb_normal);
    }

    /**
     * Creates a seek bar with the given range, range color and thumb images.
     *
     * @param rangeColor      color of the selected range; non-negative values fall back to DEFAULT_COLOR
     * @param thumbNormal     thumb for nopress
     * @param thumbPressed    thumb for press
     */
    public TwoWaysRangeSeekBar(int absoluteMinValue, int absoluteMaxValue, Context context, int rangeColor, int thumbNormal, int thumbPressed) {
        super(context);
        // A color whose alpha is 0x80 or more is a negative int and is used as given. Lower-alpha
        // colors, including fully transparent, become DEFAULT_COLOR.
        initRange(absoluteMinValue, absoluteMaxValue, rangeColor < 0x00 ? rangeColor : DEFAULT_COLOR, thumbNormal, thumbPressed);
    }

    public TwoWaysRangeSeekBar(int absoluteMinValue, int absoluteMaxValue, Context context, int rangeColor, int trackColor, int innerCircleColor, int thumbNormal, int thumbPressed) {
        super(context);
        // initRange does not touch these two colors, so they are set after it.
        initRange(absoluteMinValue, absoluteMaxValue, rangeColor, thumbNormal, thumbPressed);
        this.trackColor = trackColor;
        this.innerCircleColor = innerCircleColor;
    }

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWaysRangeSeekBar);

        // The styleable entries are read by index, so these numbers must stay in step with the
        // order of entries in R.styleable.TwoWaysRangeSeekBar.
        int absoluteMinValue = a.getInt(0, 0);
        int absoluteMaxValue = a.getInt(1, 0);
        // When both primary bounds are 0, entries 2 and 3 supply the range, with a default of
        // 0..100.
        if (absoluteMinValue == 0 && absoluteMaxValue == 0) {
            //取默认值
            absoluteMinValue = a.getInt(2, 0);
            absoluteMaxValue = a.getInt(3, 100);
        }
        int thumbResId = a.getResourceId(11, R.drawable.icon_seekbar_thumb_normal);

        rangeColor = a.getColor(12, Color.argb(0x00, 0x00, 0x00, 0x00));

        // Set before initRange so that its 2 px minimum thickness also applies to the attribute
        // value.
        trackHeight = trackWidth = a.getDimension(13, 0);
        stepCount = a.getInteger(4, 0);
        int selectedValue = a.getInt(5, 0);
        int horizontal = a.getInt(6, 0);
        // An attribute value of 0 means horizontal; any other value means vertical.
        setHorizontal(horizontal == 0);
        int drawRect = a.getInteger(7, 0);
        initRange(absoluteMinValue, absoluteMaxValue, rangeColor, thumbResId, thumbResId);

        // This call needs the minValue and maxValue that initRange has just set. No listener
        // exists yet, so no callback fires.
        setSelectedValue(selectedValue);
        trackColor = a.getInteger(8, DEFAULT_COLOR);
        // A value of 0 selects the rectangle track. Any other value selects the bitmap track,
        // which is loaded from entry 10 below.
        drawRectTrack = drawRect == 0 ? true : false;

        innerCircleColor = a.getInteger(9, 0xffffffff);

        drawCircles = a.getBoolean(14, false);

        if (!drawRectTrack) {
            int trackBitmapId = a.getResourceId(10, 0);
            trackBitmap = BitmapFactory.decodeResource(this.getResources(), trackBitmapId);
            // These half sizes drive the scaling done in drawHorizontalTrack and
            // drawVerticalTrack.
            trackBitmapHalfWidth = trackBitmap.getWidth() * 0.5f;
            trackBitmapHalfHeight = trackBitmap.getHeight() * 0.5f;
        }
        a.recycle();
    }

    /**
     * Resets the range, decodes both thumb images, and derives the thumb half sizes and padding
     * from the normal thumb. It also raises either track thickness to at least 2 px and reads the
     * touch slop.
     */
    private final void initRange(int absoluteMinValue, int absoluteMaxValue, int rangeColor, int thumbNormal, int thumbPressed) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.minValue = absoluteMinValue * 1.0;
        this.maxValue = absoluteMaxValue * 1.0;
        this.rangeColor = rangeColor;
        this.thumbNormal = BitmapFactory.decodeResource(this.getResources(), thumbNormal);
        this.thumbPressed = BitmapFactory.decodeResource(this.getResources(), thumbPressed);
        this.thumbWidth = this.thumbNormal.getWidth();
        this.thumbHalfWidth = 0.5f * thumbWidth;
        this.thumbHalfHeight = 0.5f * this.thumbNormal.getHeight();
        this.trackHeight = this.trackHeight < 2f ? 2f : trackHeight; // track is at least 2px thick
        this.trackWidth = this.trackWidth < 2f ? 2f : trackWidth;
        this.padding = thumbHalfWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    void notifyDragStart() {
        // onTouchEvent reads this flag to choose between continuing a drag and starting one.
        dragging = true;
        if (rangeListener != null) {
            rangeListener.onStartTracking(this, getSelectedValue());
        }
    }

    void notifyDragEnd() {
        dragging = false;
        if (rangeListener != null) {
            rangeListener.onStopTracking(this, getSelectedValue());
        }
    }

    public int getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public int getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public int getProgress() {
        return getSelectedValue();
    }

    public int getSelectedValue() {
        // Truncated toward zero. For example, with range 0..100 a normalized value of 0.376 gives
        // 37.6, which becomes 37.
        return normalizedToValue(normalizedValue);
    }

    /**
     * draw the track, the selected range, the step marks and the thumb
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        if (drawRectTrack) {
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                // The track is centred across the view and inset by padding along its length. For
                // example, a 300x60 view with padding 20 and thickness 4 gives (20, 28, 280, 32).
                backgroundRect.set(padding, (getHeight() - trackHeight) * 0.5f, getWidth() - padding, (getHeight() + trackHeight) * 0.5f);
            } else {
                backgroundRect.set((getWidth() - trackWidth) * 0.5f, padding, (getWidth() + trackWidth) * 0.5f, getHeight() - padding);
            }
            paint.setColor(trackColor);
            canvas.drawRect(backgroundRect, paint);
            selectedRect = new RectF(backgroundRect);
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                // The filled span runs from value 0 to the thumb, on whichever side the thumb is.
                // For example, with range -50..50 and value 20, value 0 normalizes to 0.5 and the
                // thumb to 0.7, so the fill runs from the middle to the right.
                if (normalizedToX(normalize(0.0)) < normalizedToX(normalizedValue)) {
                    selectedRect.left = normalizedToX(normalize(0.0));
                    selectedRect.right = normalizedToX(normalizedValue);
                } else {
                    selectedRect.right = normalizedToX(normalize(0.0));
                    selectedRect.left = normalizedToX(normalizedValue);
                }
            } else {
                // Screen y grows downward, so the larger y is the bottom edge of the span.
                if (normalizedToY(normalize(0.0)) > normalizedToY(normalizedValue)) {
                    selectedRect.bottom = normalizedToY(normalize(0.0));
                    selectedRect.top = normalizedToY(normalizedValue);
                } else {
                    selectedRect.top = normalizedToY(normalize(0.0));
                    selectedRect.bottom = normalizedToY(normalizedValue);
                }
            }
            paint.setColor(rangeColor);
            canvas.drawRect(selectedRect, paint);
            if (drawCircles) {
                float x = getWidth() * 0.5f;
                float y = getHeight() * 0.5f;
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    // The ring marks the position of value 0 along the track. The formula matches
                    // normalizedToX and normalizedToY because the track length equals the view
                    // size minus both paddings.
                    x = (float) (valueToNormalized(0) * backgroundRect.width() + padding);
                } else {
                    y = (float) (valueToNormalized(0) * backgroundRect.height() + padding);
                }
                // The outer disc has a radius of 3 times the thickness and the inner disc 2 times
                // the thickness, leaving a ring one thickness wide.
                float outR = 3 * this.trackHeight;
                paint.setColor(rangeColor);
                canvas.drawCircle(x, y, outR, paint);
                paint.setColor(innerCircleColor);
                canvas.drawCircle(x, y, outR - this.trackHeight, paint);
            }
        } else {
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                drawHorizontalTrack(canvas);
            } else {
                drawVerticalTrack(canvas);
            }
        }

        if (stepCount > 0) {
            // Step positions are computed once, for the horizontal layout only, and reused on
            // later draws.
            if (stepPoints.isEmpty() && Orientation.HORIZONTIAL.equals(orientation)) {
                backgroundRect.set(padding, (getHeight() - trackHeight) * 0.5f, getWidth() - padding, (getHeight() + trackHeight) * 0.5f);
                Point point = new Point();
                point.x = (int) (getWidth() * 0.5f);
                point.y = (int) (getHeight() * 0.5f);
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    // The first step sits at the track position of absoluteMinValue.
                    point.x = (int) (valueToNormalized(absoluteMinValue) * backgroundRect.width() + padding);
                } else {
                    point.y = (int) (valueToNormalized(0) * backgroundRect.height() + padding);
                }
                // stepCount 1 gives a divide by zero, producing an infinite interval that is then
                // cast to int. For example, 5 steps on a 400 px track are 100 px apart, starting
                // at the left end of the track.
                int stepInterval = (int) ((1.0 / (stepCount - 1)) * backgroundRect.width());
                for (int i = 0; i < stepCount; i++) {
                    Point temp = new Point(point);
                    temp.x = temp.x + stepInterval * i;
                    stepPoints.add(temp);
                }
            }
            float outR = 3 * this.trackHeight;
            if (Orientation.HORIZONTIAL.equals(orientation)) {
                for (Point point : stepPoints) {
                    // Steps to the right of the thumb use trackColor. Steps at or left of it use
                    // rangeColor.
                    if (point.x > normalizedToX(normalizedValue)) {
                        paint.setColor(trackColor);
                    } else {
                        paint.setColor(rangeColor);
                    }
                    canvas.drawCircle(point.x, point.y, outR, paint);
                    paint.setColor(innerCircleColor);
                    canvas.drawCircle(point.x, point.y, outR - this.trackHeight, paint);
                    // Each later step's ring grows by one thickness. For example, with thickness 2
                    // the radii are 6, 8, 10 and so on.
                    outR += 1.0 * this.trackHeight;
                }
            }
        }

        // draw thumbs
        paint.setColor(Color.argb(0xFF, 0, 0, 0));
        // Always passes true, so the thumbPressed image is drawn.
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            drawHorizontalThumb(normalizedToX(normalizedValue), true, canvas);
        } else {
            drawVerticalThumb(normalizedToY(normalizedValue), true, canvas);
        }
    }

    private void drawVerticalThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // The thumb is centred across the view and centred on screenCoord along the track.
        canvas.save();
        //have to draw as centered - height original object
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, 0.5f * getWidth() - thumbHalfWidth, screenCoord - thumbHalfHeight, paint);
        canvas.restore();
    }

    private void drawHorizontalThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.save();
        //have to draw as centered - height original object
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
        canvas.restore();
    }

    private void drawVerticalTrack(Canvas canvas) {
        canvas.save();
        if (scaleMatrix == null) {
            // The bitmap is centred across the view and inset at the top by a quarter of the
            // thumb's half height, then stretched to fill the rest. For example, height 400, thumb
            // half height 20 and bitmap half height 50 give an inset of 5 and scaleY = (400 - 10)
            // * 0.5 / 50 = 3.9, which stretches the bitmap to 390 px.
            float orignWidth = this.getWidth() * 0.5f - trackBitmapHalfWidth;
            float orignHeight = thumbHalfHeight * 0.25f;
            float scaleY = (this.getHeight() - orignHeight * 2f) * 0.5f / trackBitmapHalfHeight;
            scaleMatrix = new Matrix();
            scaleMatrix.setTranslate(orignWidth, orignHeight);
            scaleMatrix.preScale(1f, scaleY);
        }
        canvas.drawBitmap(trackBitmap, scaleMatrix, paint);
        canvas.restore();
    }

    private void drawHorizontalTrack(Canvas canvas) {
        canvas.save();
        if (scaleMatrix == null) {
            // Mirrors drawVerticalTrack with the axes swapped: the inset is a quarter of the
            // thumb's half width and the bitmap is stretched along x.
            float orignHeight = this.getHeight() * 0.5f - trackBitmapHalfHeight;
            float orignWidth = thumbHalfWidth * 0.25f;
            float scaleX = (this.getWidth() - orignWidth * 2f) * 0.5f / trackBitmapHalfWidth;
            scaleMatrix = new Matrix();
            scaleMatrix.setTranslate(orignWidth, orignHeight);
            scaleMatrix.preScale(scaleX, 1f);
        }
        canvas.drawBitmap(trackBitmap, scaleMatrix, paint);
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;

        if (Orientation.HORIZONTIAL.equals(orientation)) { //If Horizontal
            //The height is the thumb picture height
            height = thumbNormal.getHeight();
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        } else { //vertical
            //The width is the thumb picture width
            width = thumbNormal.getWidth();
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState. Only normalizedValue is restored; the
        // range comes from construction.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // Restore state members from saved instance
        normalizedValue = bundle.getDouble("VALUE");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("VALUE", normalizedValue);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // if this progress bar is disabled return
        if (!isEnabled()) {
            return false;
        }
        int pointerIndex;
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);
                touchY = event.getY(pointerIndex);
                // The detected orientation only decides whether a drag starts; it does not change
                // the orientation field.
                if (detectOrientation(touchX, touchY) == null) {
                    return super.onTouchEvent(event);
                } else {
                    setPressed(true);
                    invalidate();
                    notifyDragStart();
                    updateValueFromEvent(event);
                    requestParentNoIntercept();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (orientation == null) {
                    break;
                }
                if (dragging) {
                    updateValueFromEvent(event);
                } else {
                    // Before a drag has started, only the x distance from the down position is
                    // compared with touchSlop, whatever the orientation.
                    pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    if (Math.abs(x - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        notifyDragStart();
                        updateValueFromEvent(event);
                        requestParentNoIntercept();
                    }
                }
                // Fires on every move with isFromUser true, even before the slop is crossed or
                // when the value is unchanged.
                if (notifyWhileDragging && rangeListener != null) {
                    rangeListener.onValueChanged(this, getSelectedValue(), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateValueFromEvent(event);
                    notifyDragEnd();
                    setPressed(false);
                } else {
                    //Touch up when we never crossed the touch slop threshold should
                    //be interpreted as a tap-seek to that location.
                    notifyDragStart();
                    // A lift without a drag acts as a tap-seek: start, update and stop fire in
                    // that order.
                    updateValueFromEvent(event);
                    notifyDragEnd();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer becomes the active one, and touchX is reset so the slop is
                // measured from it.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without updating the value.
                if (dragging) {
                    notifyDragEnd();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        // Every event that gets this far is reported as handled, so the view keeps receiving the
        // rest of the gesture.
        return true;
    }

    public void setHorizontal(boolean flag) {
        if (flag) {
            orientation = Orientation.HORIZONTIAL;
        } else {
            orientation = Orientation.VERTICAL;
        }
    }

    /**
     * Changes the max range and reloads the default thumb.
     */
    public void setMax(int maxValue) {
        // Horizontal bars get the range 0..max. Vertical bars get max..0, so the top of the bar is
        // max: with setMax(100), the top reads 100 and the bottom 0. normalizedValue is kept, so a
        // thumb at 0.5 reads 50 on 0..100 and 100 after setMax(200).
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            this.absoluteMaxValue = maxValue;
            this.absoluteMinValue = 0;
        } else {
            this.absoluteMaxValue = 0;
            this.absoluteMinValue = maxValue;
        }
        // Reloads the default drawable for both thumb states, replacing any thumbs given to a
        // constructor.
        initRange(this.absoluteMinValue, this.absoluteMaxValue, rangeColor, R.drawable.icon_seekbar_thumb_normal, R.drawable.icon_seekbar_thumb_normal);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.rangeListener = listener;
    }

    public void setProgress(int progress) {
        setSelectedValue(progress);
    }

    public void setSeekValue(double seekValue) {
        // seekValue is a value in the range. A value outside it is clamped to the nearer end by
        // setNormalizedAndNotify.
        setNormalizedValue(normalize(seekValue));
    }

    /**
     * Sets the currently selected value.
     */
    public void setSelectedValue(int value) {
        if (0.0 == (maxValue - minValue)) {
            // When the range has zero width, the thumb goes to position 0.
            setNormalizedValue(0.0);
        } else {
            setNormalizedValue(valueToNormalized(value));
        }
    }

    private double pixelToNormalized(float xCoord) {
        int width = getWidth();
        // Example: with width 300 and padding 20, x = 150 gives (150 - 20) / 260 = 0.5. A touch in
        // the padding clamps to 0 or 1.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (xCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    private double valueToNormalized(int value) {
        if (0.0 == maxValue - minValue) { // prevent division by zero, simply
            // return 0.
            return 0.0d;
        }
        // Example: with range 0..100, value 25 gives 0.25. Values outside the range give results
        // outside 0..1, which setNormalizedAndNotify clamps.
        return (value * 1.0d - minValue) / (maxValue - minValue);
    }

    private int normalizedToValue(double normalized) {
        return Double.valueOf(minValue + normalized * (maxValue - minValue)).intValue();
    }

    private double normalize(double value) {
        // Same mapping as valueToNormalized, but it takes a double value.
        return (0 == (maxValue - minValue)) ? 0 : (value - minValue) / (maxValue - minValue);
    }

    private Orientation detectOrientation(float touchX, float touchY) {
        Orientation result = null;
        // The horizontal test is checked first, so a touch within half a thumb width of the
        // thumb's x position counts as a hit even on a vertical bar.
        boolean isTouchHorizontal = isNearHorizontalThumb(touchX, normalizedValue);
        boolean isTouchVertical = isNearVerticalThumb(touchY, normalizedValue);
        if (isTouchHorizontal) {
            result = Orientation.HORIZONTIAL;
        } else if (isTouchVertical) {
            result = Orientation.VERTICAL;
        }
        return result;
    }

    private void setNormalizedAndNotify(double value, boolean fromUser) {
        // Clamps to 0..1 and redraws. The listener is called only when fromUser is true, which
        // only setNormalizedValue passes, and the call reports isFromUser as false.
        normalizedValue = Math.max(0, Math.min(1, value));
        invalidate();
        if (rangeListener != null && fromUser) {
            rangeListener.onValueChanged(this, getSelectedValue(), false);
        }
    }

    private void setNormalizedValue(double normalizedValue) {
        setNormalizedAndNotify(normalizedValue, true);
    }

    private float normalizedToX(double normalizedValue) {
        // Inverse of pixelToNormalized, without clamping.
        return (float) (padding + normalizedValue * (getWidth() - 2 * padding));
    }

    private double yToNormalized(float yCoord) {
        int height = getHeight();
        if (height <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (yCoord - padding) / (height - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    private float normalizedToY(double normalizedValue) {
        return (float) (padding + normalizedValue * (getHeight() - 2 * padding));
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private final void updateValueFromEvent(MotionEvent ev) {
        // Reads the active pointer, using x for horizontal bars and y for vertical ones. Updates
        // from touch pass fromUser false, so no callback fires here.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        double value;
        if (Orientation.HORIZONTIAL.equals(orientation)) {
            value = pixelToNormalized(ev.getX(pointerIndex));
        } else {
            value = yToNormalized(ev.getY(pointerIndex));
        }
        setNormalizedAndNotify(value, false);
    }

    private final void handlePointerUp(MotionEvent ev) {
        // Extracts from the action bits the index of the pointer that is going up.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newPointerIndex;
            // When the active pointer lifts, the other of the first two pointers takes over and
            // its position becomes the new reference for the slop.
            if (pointerIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }

            touchX = ev.getX(newPointerIndex);
            touchY = ev.getY(newPointerIndex);

            activePointerId = ev.getPointerId(newPointerIndex);

        }
    }

    private boolean isNearHorizontalThumb(float eventX, double normalizedThumbValue) {
        float pixelThumbValue = normalizedToX(normalizedThumbValue);
        // A touch within half a thumb width of the thumb centre counts as a hit.
        return Math.abs(eventX - pixelThumbValue) <= thumbHalfWidth;
    }

    private boolean isNearVerticalThumb(float eventY, double normalizedThumbValue) {
        float pixelThumbValue = normalizedToY(normalizedThumbValue);
        return Math.abs(eventY - pixelThumbValue) <= thumbHalfHeight;
    }

    private int getStepSelectedValue() {

        int result;
        if (stepCount == 0) {
            result = normalizedToValue(normalizedValue);

        } else {
            int index = -1;
            // Distances are kept as truncated ints, and a tie keeps the earlier step.
            int distance = Integer.MAX_VALUE;
            for (int i = 0; i < stepPoints.size(); i++) {
                if (Orientation.HORIZONTIAL.equals(orientation)) {
                    if (distance > Math.abs(normalizedToX(normalizedValue) - stepPoints.get(i).x)) {
                        distance = (int) Math.abs(normalizedToX(normalizedValue) - stepPoints.get(i).x);
                        index = i;
                    }
                }
            }
            // With no step points (before the first draw, or on a vertical bar), the unsnapped
            // value is returned.
            if (index == -1 || distance == Integer.MAX_VALUE) {
                result = normalizedToValue(normalizedValue);
            } else {
                double gapInterval = 1.0d / (stepCount - 1);
                // The snapped value is measured from minValue. With 5 steps over 0..100, index 3
                // gives 75.
                result = (int) (minValue + index * gapInterval * Math.abs(maxValue - minValue));
                // Moves the thumb onto the snapped step and redraws it there.
                normalizedValue = valueToNormalized(result);
                invalidate();
            }
        }
        return result;
    }

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            // Stops the parent from taking over the rest of this gesture, for example to scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private enum Orientation {HORIZONTIAL, VERTICAL}

    public interface OnRangeSeekBarChangeListener {

        /**
         * Called with isFromUser true from ACTION_MOVE and with false from setNormalizedAndNotify.
         */
        void onValueChanged(TwoWaysRangeSeekBar rangeSeekBar, int value, boolean isFromUser);

        void onStartTracking(TwoWaysRangeSeekBar rangeSeekBar, int value);

        void onStopTracking(TwoWaysRangeSeekBar rangeSeekBar, int value);
    }
}
