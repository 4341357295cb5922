/*
 * Parses one makeup setting from string parameters according to its MakeupType, keeping the paths,
 * colour, strength and opacity. The constructor's switch decides which positions hold an image
 * path, a mask path, a colour or a strength. An optional trailing integer gives opacity on a 0–255
 * scale, stored as a fraction between 0 and 1. compareTo orders instances by the group of their
 * type.
 */
package com.torvevan.modfuts.effectlib;

import android.graphics.Color;
import android.graphics.Point;

import com.torvevan.modfuts.effectlib.MakeupConstants.MakeupType;

/**
 * Uses the raw Comparable, so compareTo accepts either a MakeupEffect or a MakeupType.
 */
public class MakeupEffect extends ToggleHolder implements Comparable {
    private MakeupType makeupType = null;

    private float opacity = 1.0f;

    private int color;

    /**
     * Only LIPSTICK sets a strength; all other types keep 2.
     */
    private int strength = 2;

    private boolean visible = false;

    private String maskPath;

    private String imagePath;

    private Point anchorPoint = new Point();

    private Point offsetPoint = new Point();

    private byte[] maskData = null;

    /**
     * Expected layouts: BLUSH, EYELASH and EYELINE take [image, opacity?]; COOLEYE and EYEBROW
     * take [image, mask, opacity?]; EYESHADOW takes [mask, image, opacity?]; HAIR and FOUNDATION
     * take [colour, opacity?]; LIPSTICK takes [colour, strength, opacity?]. Short arrays throw
     * ArrayIndexOutOfBoundsException, non-numeric text throws NumberFormatException, and
     * Color.parseColor rejects unknown colour strings with IllegalArgumentException.
     */
    public MakeupEffect(MakeupType type, String[] value) {
        super(value);

        this.makeupType = type;

        int opacity = 0;

        switch (this.makeupType) {
        case BLUSH:
        case EYELASH:
        case EYELINE:
            this.setImagePath(value[0]);

            // Opacity is read only when the array has exactly the extra slot; longer arrays fall
            // back to 0xff.
            if (value.length == 2) {
                opacity = Integer.parseInt(value[1]);
            } else {
                opacity = 0xff;
            }

            break;
        case COOLEYE:
        case EYEBROW:
            this.setImagePath(value[0]);

            this.setMaskPath(value[1]);

            if (value.length == 3) {
                opacity = Integer.parseInt(value[2]);
            } else {
                opacity = 0xff;
            }

            break;
        case EYESHADOW:
            // The mask comes first and the image second, the reverse of COOLEYE and EYEBROW.
            this.setMaskPathAlt(value[0]);
            this.setImagePathAlt(value[1]);

            if (value.length == 3) {
                opacity = Integer.parseInt(value[2]);
            } else {
                opacity = 0xff;
            }

            break;
        case HAIR:
        case FOUNDATION:
            this.setColor(Color.parseColor(value[0]));

            if (value.length == 2) {
                opacity = Integer.parseInt(value[1]);
            } else {
                opacity = 0xff;
            }

            break;
        case LIPSTICK:
            this.setColor(Color.parseColor(value[0]));
            this.setStrength(Integer.parseInt(value[1]));

            if (value.length == 3) {
                opacity = Integer.parseInt(value[2]);
            } else {
                opacity = 0xff;
            }

            break;
        // A null type throws NullPointerException at the switch before this branch is reached.
        default:
            this.setEnabled(false);

            return;
        }

        // Out-of-range values become fully opaque; for example, "300" gives 255 and so 1.0, while
        // "128" gives 128/255, about 0.502.
        if ((opacity < 0) || (opacity > 255)) {
            opacity = 255;
        }

        this.setOpacity(opacity / 255.0f);

        this.setEnabled(true);
    }

    public void setOpacity(float alpha) {
        this.opacity = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public MakeupType getMakeupType() {
        return this.makeupType;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public float getOpacity() {
        return this.opacity;
    }

    /**
     * Writes the same field as setImagePath.
     */
    public void setImagePathAlt(String path) {
        this.imagePath = path;
    }

    public int getColor() {
        return this.color;
    }

    public void setMaskPathAlt(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getMaskPath() {
        return this.maskPath;
    }

    /**
     * These return the same references as getImagePath and getMaskPath.
     */
    public String getImagePathCopy() {
        return this.imagePath;
    }

    public String getMaskPathCopy() {
        return this.maskPath;
    }

    public int getStrength() {
        return this.strength;
    }

    /**
     * Returns the group difference, which is negative when this group is lower; for example,
     * FOUNDATION (0) against LIPSTICK (2) gives -2. Any other argument type compares as 0.
     */
    @Override
    public int compareTo(Object another) {
        int delta = 0;

        if (another instanceof MakeupEffect) {
            MakeupEffect effect = (MakeupEffect)another;

            delta = this.makeupType.getGroup() - effect.makeupType.getGroup();
        } else if (another instanceof MakeupType) {
            MakeupType type = (MakeupType)another;

            delta = this.makeupType.getGroup() - type.getGroup();
        }

        return delta;
    }
}
