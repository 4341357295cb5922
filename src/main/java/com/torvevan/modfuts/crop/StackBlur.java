/*
 * Blurs Android bitmaps in two ways, each returning a new bitmap. stackBlurBitmap runs a stack
 * blur: a triangle-weighted moving average over each row into separate channel arrays, then over
 * each column back into the pixels, keeping each pixel's alpha. blurBitmap runs passCount rounds
 * of box blurs in both directions, then one blend with adjacent pixels, and can force a fixed
 * alpha. The helpers write their output transposed, so each pair of calls with width and height
 * swapped blurs rows and then columns, and leaves the data in its first layout.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;

public class StackBlur {
    private static float defaultRadius = 15.0F;
    private static float defaultSigma = 15.0F;
    /**
     * Number of row-and-column box blur rounds in blurBitmap; repeated box blurs approach a
     * Gaussian.
     */
    private static int passCount = 2;
    /**
     * Set by each blurBitmap call and read by gaussianEdgePass. It keeps its value after the call.
     */
    private static int alpha = 255;

    /**
     * Returns min below the range, max above it, and value otherwise.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : max < value ? max : value;
    }

    // Blurs a copy of the bitmap with a horizontal and a vertical stack blur pass; a radius below 1 gives null.
    public static Bitmap stackBlurBitmap(Bitmap source, int radius) {
        // The source bitmap is not written; all work is done on this copy.
        Bitmap result = source.copy(source.getConfig(), true);
        if (radius < 1) {
            return null;
        } else {
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            int widthMax = width - 1;
            int heightMax = height - 1;
            int pixelCount = width * height;
            // div is the window length and divSum is radius + 1, the peak weight. The triangle
            // weights radius + 1 - |i| sum to (radius + 1)^2: radius 2 gives 1 + 2 + 3 + 2 + 1 =
            // 9.
            int div = radius + radius + 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            int[] edgeOffsets = new int[Math.max(width, height)];
            int divSum = div + 1 >> 1;
            int divSumSquared = divSum * divSum;
            // divTable[s] = s / divSumSquared turns a weighted sum into an average without a
            // division per pixel. Its size covers the largest sum, 255 * divSumSquared, which is
            // 2295 of 2304 entries for radius 2.
            int[] divTable = new int[divSumSquared * 256];

            for(int i = 0; i < divSumSquared * 256; ++i) {
                divTable[i] = i / divSumSquared;
            }

            // stack is a ring of div entries holding the red, green and blue values now in the
            // window; stackPointer marks the center entry.
            int[][] stack = new int[div][3];
            int radiusPlusOne = radius + 1;
            int x = 0;
            int offset = 0;
            int rowStart = 0;
            int line = 0;

            // This loop runs only once, because the vertical pass below leaves only by returning.
            while(true) {
                // Horizontal pass into the separate channel arrays
                while(line < height) {
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int redOutSum = 0;
                    int greenOutSum = 0;
                    int blueOutSum = 0;
                    int redInSum = 0;
                    int greenInSum = 0;
                    int blueInSum = 0;

                    int stackPointer;
                    int[] entry;
                    // Fills the window for column 0, where positions left of the row repeat its
                    // first pixel. Entries at or left of center go into the out sums, and those
                    // right of it into the in sums.
                    for(stackPointer = -radius; stackPointer <= radius; ++stackPointer) {
                        int pixel = pixels[offset + Math.min(widthMax, Math.max(stackPointer, 0))];
                        entry = stack[stackPointer + radius];
                        entry[0] = (pixel & 16711680) >> 16;
                        entry[1] = (pixel & '\uff00') >> 8;
                        entry[2] = pixel & 255;
                        int weight = radiusPlusOne - Math.abs(stackPointer);
                        redSum += entry[0] * weight;
                        greenSum += entry[1] * weight;
                        blueSum += entry[2] * weight;
                        if (stackPointer > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }
                    }

                    stackPointer = radius;

                    // Each step moves the window one pixel right in constant time. It drops the
                    // out sum, removes the oldest entry, loads the entering pixel into that slot
                    // and adds it to the in sum. It then adds the in sum and moves the new center
                    // entry from the in side to the out side.
                    for(int column = 0; column < width; ++column) {
                        reds[offset] = divTable[redSum];
                        greens[offset] = divTable[greenSum];
                        blues[offset] = divTable[blueSum];
                        int redBase = redSum - redOutSum;
                        int greenBase = greenSum - greenOutSum;
                        int blueBase = blueSum - blueOutSum;
                        int[] stackEntry = stack[(stackPointer - radius + div) % div];
                        int redOut = redOutSum - stackEntry[0];
                        int greenOut = greenOutSum - stackEntry[1];
                        int blueOut = blueOutSum - stackEntry[2];
                        if (line == 0) {
                            // The entering column depends only on the column index, clamped to the
                            // last pixel, so it is computed on the first row and reused.
                            // edgeOffsets is sized for the longer side, so the vertical pass can
                            // reuse it.
                            edgeOffsets[column] = Math.min(column + radius + 1, widthMax);
                        }

                        int nextPixel = pixels[rowStart + edgeOffsets[column]];
                        stackEntry[0] = (nextPixel & 16711680) >> 16;
                        stackEntry[1] = (nextPixel & '\uff00') >> 8;
                        stackEntry[2] = nextPixel & 255;
                        redInSum += stackEntry[0];
                        greenInSum += stackEntry[1];
                        blueInSum += stackEntry[2];
                        redSum = redBase + redInSum;
                        greenSum = greenBase + greenInSum;
                        blueSum = blueBase + blueInSum;
                        stackPointer = (stackPointer + 1) % div;
                        stackEntry = stack[stackPointer % div];
                        redOutSum = redOut + stackEntry[0];
                        greenOutSum = greenOut + stackEntry[1];
                        blueOutSum = blueOut + stackEntry[2];
                        redInSum -= stackEntry[0];
                        greenInSum -= stackEntry[1];
                        blueInSum -= stackEntry[2];
                        ++offset;
                    }

                    rowStart += width;
                    ++line;
                }

                x = 0;
                offset = 0;
                rowStart = 0;
                line = 0;

                // Vertical pass back into the pixels, keeping their alpha
                while(true) {
                    // In this pass line counts columns; after the last column the blurred pixels
                    // are written back to the bitmap.
                    if (line >= width) {
                        result.setPixels(pixels, 0, width, 0, 0, width, height);
                        return result;
                    }

                    // Starting radius rows above the top, clamped to row 0 by Math.max, fills the
                    // window for row 0.
                    offset = -radius * width;
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int blueOutSum = 0;
                    int redInSum = 0;
                    int greenOutSum = 0;
                    int greenInSum = 0;
                    int blueInSum = 0;
                    int redOutSum = 0;

                    int position;
                    int cursor;
                    for(position = -radius; position <= radius; ++position) {
                        cursor = Math.max(0, offset) + x;
                        int[] entry = stack[position + radius];
                        entry[0] = reds[cursor];
                        entry[1] = greens[cursor];
                        entry[2] = blues[cursor];
                        int weight = radiusPlusOne - Math.abs(position);
                        redSum += reds[cursor] * weight;
                        greenSum += greens[cursor] * weight;
                        blueSum += blues[cursor] * weight;
                        if (position > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }

                        // Offset stops advancing at the last row, so window slots past the bottom
                        // repeat that row's values.
                        if (position < heightMax) {
                            offset += width;
                        }
                    }

                    position = x;
                    cursor = radius;

                    for(int row = 0; row < height; ++row) {
                        // Keeps the pixel's own alpha byte and replaces its color with the
                        // vertical average. Reads in this pass come only from the channel arrays,
                        // so writing pixels in place does not affect later reads.
                        pixels[position] = pixels[position] & -16777216 | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                        int redBase = redSum - redOutSum;
                        int greenBase = greenSum - greenOutSum;
                        int blueBase = blueSum - blueOutSum;
                        int[] stackEntry = stack[(cursor - radius + div) % div];
                        int redOut = redOutSum - stackEntry[0];
                        int greenOut = greenOutSum - stackEntry[1];
                        int blueOut = blueOutSum - stackEntry[2];
                        if (line == 0) {
                            // Stored as row-start offsets, so adding x gives the array index.
                            edgeOffsets[row] = Math.min(row + radiusPlusOne, heightMax) * width;
                        }

                        int readIndex = edgeOffsets[row] + x;
                        stackEntry[0] = reds[readIndex];
                        stackEntry[1] = greens[readIndex];
                        stackEntry[2] = blues[readIndex];
                        redInSum += stackEntry[0];
                        greenInSum += stackEntry[1];
                        blueInSum += stackEntry[2];
                        redSum = redBase + redInSum;
                        greenSum = greenBase + greenInSum;
                        blueSum = blueBase + blueInSum;
                        cursor = (cursor + 1) % div;
                        stackEntry = stack[cursor];
                        redOutSum = redOut + stackEntry[0];
                        greenOutSum = greenOut + stackEntry[1];
                        blueOutSum = blueOut + stackEntry[2];
                        redInSum -= stackEntry[0];
                        greenInSum -= stackEntry[1];
                        blueInSum -= stackEntry[2];
                        position += width;
                    }

                    ++x;
                    ++line;
                }
            }
        }
    }

    // Repeated box blur passes followed by a fractional edge pass; an alpha of 0..255 replaces the blurred alpha.
    public static Bitmap blurBitmap(Bitmap source, int alphaValue, int radius) {
        // Stores the alpha in the static field for gaussianEdgePass. The source is only read, and
        // the result is a new ARGB_8888 bitmap of the same size.
        alpha = alphaValue;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each round blurs the rows of pixels into buffer, transposed, then blurs buffer's rows,
        // which are the original columns, back into pixels in the first layout.
        for(int pass = 0; pass < passCount; ++pass) {
            boxBlurPass(pixels, buffer, width, height, (float)radius);
            boxBlurPass(buffer, pixels, height, width, (float)radius);
        }

        // With the integer radius passed here, gaussianEdgePass gets a fraction of 0 and a scale
        // of 1, so colors stay as they are and only the alpha rule can change inner pixels.
        gaussianEdgePass(pixels, buffer, width, height, (float)radius);
        gaussianEdgePass(buffer, pixels, height, width, (float)radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Box blurs every row and writes the result transposed.
    private static void boxBlurPass(int[] in, int[] out, int width, int height, float radius) {
        int widthMax = width - 1;
        int r = (int)radius;
        int tableSize = r + r + 1;
        // divide[s] = s / tableSize averages a window sum, and 255 * tableSize, the largest sum,
        // is within the table. A radius of 0 gives a one-pixel window, which just copies the row
        // transposed.
        int[] divide = new int[tableSize * 256];

        for(int i = 0; i < tableSize * 256; ++i) {
            divide[i] = i / tableSize;
        }

        int y = 0;

        for(int inIndex = 0; y < height; ++y) {
            int outIndex = y;
            int alphaSum = 0;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;

            int x;
            // The first window repeats the edge pixel for positions left of the row: for r = 2 it
            // sums pixel 0 three times, plus pixels 1 and 2.
            for(x = -r; x <= r; ++x) {
                int pixel = in[inIndex + clamp(x, 0, widthMax)];
                // Masking after the shift strips the sign bits that >> 24 brings in for alpha
                // values of 128 and above.
                alphaSum += pixel >> 24 & 255;
                redSum += pixel >> 16 & 255;
                greenSum += pixel >> 8 & 255;
                blueSum += pixel & 255;
            }

            for(x = 0; x < width; ++x) {
                // outIndex starts at y and steps by height, so row y becomes column y of an image
                // height pixels wide. With width 4 and height 3, pixel 1 of row 2 lands at index
                // 5.
                out[outIndex] = divide[alphaSum] << 24 | divide[redSum] << 16 | divide[greenSum] << 8 | divide[blueSum];
                // Slides the window: adds the pixel entering at x + r + 1 and drops the one
                // leaving at x - r, both clamped to the row.
                int right = x + r + 1;
                if (right > widthMax) {
                    right = widthMax;
                }

                int left = x - r;
                if (left < 0) {
                    left = 0;
                }

                int incoming = in[inIndex + right];
                int outgoing = in[inIndex + left];
                alphaSum += (incoming >> 24 & 255) - (outgoing >> 24 & 255);
                // Subtraction binds tighter than the shift, so the masked difference is shifted.
                // Both values are multiples of 65536, so even a negative difference shifts
                // exactly.
                redSum += (incoming & 16711680) - (outgoing & 16711680) >> 16;
                greenSum += (incoming & '\uff00') - (outgoing & '\uff00') >> 8;
                blueSum += (incoming & 255) - (outgoing & 255);
                outIndex += height;
            }

            inIndex += width;
        }

    }

    // Blends each pixel with its two neighbours by the fractional part of the radius and writes the result transposed.
    private static void gaussianEdgePass(int[] in, int[] out, int width, int height, float radius) {
        // fraction is the part of radius after the decimal point, and scale normalizes the weights
        // fraction, 1, fraction. For radius 2.5, fraction 0.5 gives scale 0.5, so neighbours of
        // 100 and 100 around 200 give (100 + 200) * 0.5 = 150.
        float fraction = radius - (float)((int)radius);
        float scale = 1.0F / (1.0F + fraction + fraction);
        int y = 0;

        for(int inIndex = 0; y < height; ++y) {
            // The first and last pixels of each row are copied unchanged. A row of width 1 writes
            // its only pixel once.
            out[y] = in[inIndex];
            int outIndex = y + height;

            for(int x = 1; x < width - 1; ++x) {
                int index = inIndex + x;
                int left = in[index - 1];
                int center = in[index];
                int right = in[index + 1];
                int leftAlpha = left >> 24 & 255;
                int leftRed = left >> 16 & 255;
                int leftGreen = left >> 8 & 255;
                int leftBlue = left & 255;
                int rightAlpha = right >> 24 & 255;
                int rightRed = right >> 16 & 255;
                int rightGreen = right >> 8 & 255;
                int rightBlue = right & 255;
                // Each channel is truncated twice, after weighting the neighbours and after
                // scaling, so results round down.
                int outAlpha = (int)((float)((int)((float)(leftAlpha + rightAlpha) * fraction) + (center >> 24 & 255)) * scale);
                int outRed = (int)((float)((int)((float)(leftRed + rightRed) * fraction) + (center >> 16 & 255)) * scale);
                int outGreen = (int)((float)((int)((float)(leftGreen + rightGreen) * fraction) + (center >> 8 & 255)) * scale);
                int outBlue = (int)((float)((int)((float)(rightBlue + leftBlue) * fraction) + (center & 255)) * scale);
                // A stored alpha in 0..255 replaces the blended alpha, and any other value keeps
                // it. The copied first and last pixels of each row keep their own alpha either
                // way.
                if (alpha >= 0 && alpha <= 255) {
                    out[outIndex] = outBlue | (alpha << 24 | outRed << 16 | outGreen << 8);
                } else {
                    out[outIndex] = outBlue | (outAlpha << 24 | outRed << 16 | outGreen << 8);
                }

                outIndex += height;
            }

            if (width > 1)
                out[outIndex] = in[inIndex + width - 1];
            inIndex += width;
        }

    }
}
