/*
 * Draws a horizontal or vertical bar whose gradient runs from a fully transparent to a fully
 * opaque version of one hue, with a draggable round pointer and halo on top. The pointer offset
 * along the bar maps linearly to alpha 0–255 through scale and inverseScale, which are recomputed
 * whenever onSizeChanged changes barLength. Dragging, setColor and setOpacity all go through
 * colorAt to derive the colour, then repaint the pointer and push the colour to a linked
 * ColorPicker. Instance state is saved as the HSV hue plus the opacity and restored in that order.
 */
package com.torvevan.modfuts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * 透明度条
 */
public class OpacityBar extends View {
    /** 设置可以回调透明度的监听 */
    public interface OpacityChangedListener {
        /** 当透明度改变时回调该方法 */
        void onOpacityChanged(int opacity);
    }

    /** 有色指针的指示条的半径 */
    private int   pointerRadius;
    /** 指针的Halo的半径，指针周围的阴影 */
    private int   haloRadius;
    /** 有色条指针上显示的颜色，默认为颜色区中所选的颜色，设置为|TRANSPARENT|代表完美透明 */
    private int   color;
    /** 指针的坐标，它可以是水平可以是垂直 */
    private int   pointerPosition;
    /** 所选颜色的HSV值 */
    private float[] hsv      = new float[3];
    /** 条的初始长度，用于测量 */
    private int     initialLength;
    /** 是否水平绘制 */
    private boolean        horizontal;
    /**
     * Bar rectangle in view coordinates, set in onSizeChanged; it is inset by haloRadius at both
     * ends so the pointer circle fits at the extremes, and centred on the halo's centre line.
     */
    private RectF   barRect = new RectF();
    /** 是否正在拖动指针 */
    private boolean       dragging;
    /**
     * {@link OpacityChangedListener}事件被触发之前的最后一次值
     * 被设置为当前的透明度
     */
    private int                   lastOpacity;
    /** 位置到透明度的换算系数 */
    private float                 scale;
    /** 条的长度 */
    private int barLength;
    /** 画笔用来绘制这些色条的参数 */
    private Paint barPaint;
    /** 颜色选择器的对象，实例用于在其固策略更新时触发变化 */
    private ColorPicker           colorPicker = null;
    /** 透明度监听器对象 */
    private OpacityChangedListener opacityListener;
    /** 透明度到位置的换算系数 */
    private float                 inverseScale;
    /** 指针当前Halo的画笔 */
    private Paint haloPaint;
    /** 指针的画笔 */
    private Paint pointerPaint;
    /** 条的渐变着色器 */
    private Shader gradientShader;
    /** 条的粗细 */
    private int barThickness;

    /**
     * All constructors go through initFromAttributes; with null attrs every value falls back to
     * the dimension resources.
     */
    public OpacityBar(final Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public OpacityBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public OpacityBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    /**
     * Takes a view coordinate, removes the haloRadius inset and clamps it to [0, barLength], then
     * scales it to alpha. With barLength 255 and haloRadius 20, position 148 gives value 128 and
     * alpha 128, while position 272 gives 252, which snaps to the opaque hue. Alpha below 5
     * becomes TRANSPARENT.
     */
    private void colorAt(final int position) {
        int value = position - this.haloRadius;
        if (value < 0) {
            value = 0;
        } else if (value > this.barLength) {
            value = this.barLength;
        }

        this.color = Color.HSVToColor(Math.round(value * this.scale), this.hsv);
        if (Color.alpha(this.color) > 250) {
            this.color = Color.HSVToColor(this.hsv);
        } else if (Color.alpha(this.color) < 5) {
            this.color = Color.TRANSPARENT;
        }
    }

    private void initFromAttributes(final AttributeSet attrs, final int defStyle) {
        final TypedArray a = this
            .getContext()
            .obtainStyledAttributes(attrs, R.styleable.ColorBars, defStyle, 0);

        final Resources res = this.getContext().getResources();

        // Attribute indices 0 to 4 are read in the order thickness, length, pointer radius, halo
        // radius and horizontal, and must match the layout of R.styleable.ColorBars.
        this.barThickness = a
            .getDimensionPixelSize(
                 R.styleable.ColorBars_bar_thickness,
                 res.getDimensionPixelSize(R.dimen.bar_thickness));

        // 条长度实际上将被覆盖，因为它被唤醒了
        // 当尝试填充空间时，正确的值会在定义大小时返回(大小)
        this.barLength = a
            .getDimensionPixelSize(
                 R.styleable.ColorBars_bar_length,
                 res.getDimensionPixelSize(R.dimen.bar_length));
        // barLength is later overwritten by onMeasure and onSizeChanged, so the declared length is
        // kept here for onMeasure's intrinsic size.
        this.initialLength = this.barLength;

        this.pointerRadius = a
            .getDimensionPixelSize(
                 R.styleable.ColorBars_bar_pointer_radius,
                 res.getDimensionPixelSize(R.dimen.bar_pointer_radius));

        this.haloRadius = a
            .getDimensionPixelSize(
                 R.styleable.ColorBars_bar_pointer_halo_radius,
                 res.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));

        this.horizontal = a.getBoolean(R.styleable.ColorBars_bar_orientation_horizontal, true);

        a.recycle();

        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // gradientShader is still null at this point; the real shader is installed by
        // onSizeChanged or setColor.
        this.barPaint.setShader(this.gradientShader);

        // The pointer starts at the far end of the bar, which is full opacity.
        this.pointerPosition = this.barLength + this.haloRadius;

        this.haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.haloPaint.setColor(Color.BLACK);
        this.haloPaint.setAlpha(0x50);

        this.pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointerPaint.setColor(0xff81ff00);

        // These are provisional values from the declared length and are recomputed in
        // onSizeChanged; if barLength is 0, the float division yields infinity rather than
        // throwing.
        this.scale = 255.f / this.barLength;
        this.inverseScale = this.barLength / 255.f;
    }

    /**
     * Get the selected color.
     * @return The selected color.
     */
    public int getColor() {
        return this.color;
    }

    public OpacityChangedListener getOnOpacityChangedListener() {
        return this.opacityListener;
    }

    /**
     * Get the current opacity.
     * @return Current opacity (ranging from 0 to 255)
     */
    public int getOpacity() {
        // Inverse of colorAt using the same snap thresholds. With barLength 255, a pointer 3 px
        // past the inset gives 3 and reports 0, and one 252 px past reports 255.
        int result = Math.round(this.scale * (this.pointerPosition - this.haloRadius));
        if (result < 5) {
            result = 0;
        } else if (result > 250) {
            result = 255;
        }
        return result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The bar is drawn first so that the halo and then the pointer paint over it; on the cross
        // axis the pointer centre sits at haloRadius.
        canvas.drawRect(this.barRect, this.barPaint);

        final int cX, cY;
        if (this.horizontal) {
            cX = this.pointerPosition;
            cY = this.haloRadius;
        } else {
            cX = this.haloRadius;
            cY = this.pointerPosition;
        }

        canvas.drawCircle(cX, cY, this.haloRadius, this.haloPaint);
        canvas.drawCircle(cX, cY, this.pointerRadius, this.pointerPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With initialLength 240 and haloRadius 12, the intrinsic size is 264. An AT_MOST limit of
        // 200 gives length 200 and barLength 176. The cross dimension is always twice haloRadius,
        // whatever the other measure spec says.
        final int intrinsicSize = this.initialLength + this.haloRadius * 2;
        final int measureSpec = this.horizontal ? widthMeasureSpec : heightMeasureSpec;
        final int lengthMode = MeasureSpec.getMode(measureSpec);
        int lengthSize = MeasureSpec.getSize(measureSpec);
        int length;

        if (lengthMode == MeasureSpec.EXACTLY) {
            length = lengthSize;
        } else if (lengthMode == MeasureSpec.AT_MOST) {
            length = Math.min(intrinsicSize, lengthSize);
        } else {
            length = intrinsicSize;
        }

        this.barLength = length - this.haloRadius * 2;
        if (!this.horizontal) {
            this.setMeasuredDimension(this.haloRadius * 2, this.barLength + this.haloRadius * 2);
        } else {
            this.setMeasuredDimension(this.barLength + this.haloRadius * 2, this.haloRadius * 2);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast assumes the Bundle built by onSaveInstanceState. setColor runs first so that
        // the hue is restored, then setOpacity moves the pointer and derives the final colour from
        // that hue.
        final Bundle bundle = (Bundle)state;
        final Parcelable superState = bundle.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        this.setColor(Color.HSVToColor(bundle.getFloatArray("color")));
        this.setOpacity(bundle.getInt("opacity"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable parent = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        state.putParcelable("parent", parent);
        // Only the HSV hue is stored under "color"; its alpha travels separately as "opacity".
        state.putFloatArray("color", this.hsv);
        state.putInt("opacity", this.getOpacity());
        return state;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int endX, endY;

        // endX and endY are taken from barLength before it is updated below; onMeasure has
        // normally already set it to this same value.
        if (this.horizontal) {
            endX = this.barLength + this.haloRadius;
            endY = this.barThickness;

            this.barLength = w - this.haloRadius * 2;

            this.barRect
                .set(
                    this.haloRadius,
                    this.haloRadius - this.barThickness / 2,
                    this.barLength + this.haloRadius,
                    this.haloRadius + this.barThickness / 2);
        } else {
            endX = this.barThickness;
            endY = this.barLength + this.haloRadius;

            this.barLength = h - this.haloRadius * 2;

            this.barRect
                .set(
                    this.haloRadius - this.barThickness / 2,
                    this.haloRadius,
                    this.haloRadius + this.barThickness / 2,
                    this.barLength + this.haloRadius);
        }

        // In the layout editor no colour has been set, so a fixed gradient is used and hsv is
        // filled from its opaque end.
        if (!this.isInEditMode()) {
            this.gradientShader = new LinearGradient(
                this.haloRadius,
                0,
                endX,
                endY,
                new int[] {Color.HSVToColor(0, this.hsv), Color.HSVToColor(255, this.hsv)}, null,
                Shader.TileMode.CLAMP);
        } else {
            this.gradientShader = new LinearGradient(
                this.haloRadius,
                0,
                endX,
                endY,
                new int[] {0x0081ff00, 0xff81ff00}, null,
                Shader.TileMode.CLAMP);
            Color.colorToHSV(0xff81ff00, this.hsv);
        }

        this.barPaint.setShader(this.gradientShader);
        this.scale = 255.f / this.barLength;
        this.inverseScale = this.barLength / 255.f;

        final float[] hsvTemp = new float[3];
        Color.colorToHSV(this.color, hsvTemp);
        if (!this.isInEditMode()) {
            // The pointer is placed from the current colour's alpha. With barLength 510,
            // inverseScale is 2, so alpha 128 lands 256 px past the haloRadius inset.
            this.pointerPosition = Math.round(this.inverseScale * Color.alpha(this.color) + this.haloRadius);
        } else {
            this.pointerPosition = this.barLength + this.haloRadius;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Stops a scrolling parent from taking over the gesture while the pointer is dragged.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        float curr;
        if (this.horizontal) {
            curr = event.getX();
        } else {
            curr = event.getY();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                // 如果我们在点击区域之内点击跳到那个位置
                if (curr >= this.haloRadius && curr <= this.haloRadius + this.barLength) {
                    this.pointerPosition = Math.round(curr);
                    this.colorAt(Math.round(curr));
                    this.pointerPaint.setColor(this.color);
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // 我们的位置是否在我们的触摸区域内？
                    // 否则我们会移动到那里
                    // 当达到最大值或最小值时，指针停在端点
                    if (curr >= this.haloRadius && curr <= this.haloRadius + this.barLength) {
                        this.pointerPosition = Math.round(curr);
                        this.colorAt(Math.round(curr));
                        this.pointerPaint.setColor(this.color);
                        if (this.colorPicker != null) {
                            this.colorPicker.setNewCenterColor(this.color);
                        }
                        this.invalidate();
                    } else if (curr < this.haloRadius) {
                        this.pointerPosition = this.haloRadius;
                        this.color = Color.TRANSPARENT;
                        this.pointerPaint.setColor(this.color);
                        if (this.colorPicker != null) {
                            this.colorPicker.setNewCenterColor(this.color);
                        }
                        this.invalidate();
                    } else if (curr > this.haloRadius + this.barLength) {
                        this.pointerPosition = this.haloRadius + this.barLength;
                        // 应用颜色选取器的RGB颜色，以防止意外完全透明
                        this.color = Color.HSVToColor(this.hsv);
                        this.pointerPaint.setColor(this.color);
                        if (this.colorPicker != null) {
                            this.colorPicker.setNewCenterColor(this.color);
                        }
                        this.invalidate();
                    }
                }
                // 透明度变化时通知监听器
                if (this.opacityListener != null && this.lastOpacity != this.getOpacity()) {
                    this.opacityListener.onOpacityChanged(this.getOpacity());
                    this.lastOpacity = this.getOpacity();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                break;
            default:
                break;
        }
        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 设置条的颜色
     * @param color 所选的默认颜色。
     */
    public void setColor(final int color) {
        final int endX, endY;

        if (this.horizontal) {
            endX = this.barLength + this.haloRadius;
            endY = this.barThickness;
        } else {
            endX = this.barThickness;
            endY = this.barLength + this.haloRadius;
        }

        // The new hue replaces hsv before colorAt runs, so the pointer keeps its position and
        // opacity while the colour changes; the gradient ends at the given colour including its
        // alpha.
        Color.colorToHSV(color, this.hsv);
        this.gradientShader = new LinearGradient(
            this.haloRadius,
            0,
            endX,
            endY,
            new int[] {Color.HSVToColor(0, this.hsv), color}, null,
            Shader.TileMode.CLAMP);
        this.barPaint.setShader(this.gradientShader);
        this.colorAt(this.pointerPosition);
        this.pointerPaint.setColor(this.color);
        if (this.colorPicker != null) {
            this.colorPicker.setNewCenterColor(this.color);
        }
        this.invalidate();
    }

    /**
     * 设置在这个条上的颜色选择器
     * @param picker 必须与此颜色选择器对应
     */
    public void setColorPicker(final ColorPicker picker) {
        this.colorPicker = picker;
    }

    /**
     * 设置触发透明度更改事件时调用的侦听器
     * @param listener 触发事件时要调用的侦听器
     */
    public void setOnOpacityChangedListener(final OpacityChangedListener listener) {
        this.opacityListener = listener;
    }

    /**
     * 当前选定颜色的不透明度值
     * 取值范围为0到255
     * @param opacity 当前透明度值 (0 - 255).
     */
    public void setOpacity(final int opacity) {
        // opacity is not clamped, so 300 with barLength 255 puts the pointer beyond the bar while
        // colorAt clamps the colour to opaque; the opacity listener is not called from here.
        this.pointerPosition = Math.round(this.inverseScale * opacity) + this.haloRadius;
        this.colorAt(this.pointerPosition);
        this.pointerPaint.setColor(this.color);
        if (this.colorPicker != null) {
            this.colorPicker.setNewCenterColor(this.color);
        }
        this.invalidate();
    }
}
