/*
 * Stand-in for the native CMT filter library, written in plain Java: curves, blend modes, 3D LUT,
 * blur, tone and sharpen on ARGB int arrays (from Bitmap.getPixels), in place unless a dst is
 * given. Source alpha is kept and channels are clamped to 0..255. A null or short table, texture
 * or LUT file leaves the pixels unchanged.
 */
package cn.garrilix.lib.filters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CMTProcessor {
    private interface Mode { int blend(int s, int t); }

    private static final Mode OVERLAY = (s, t) -> s < 128 ? 2 * s * t / 255 : 255 - 2 * (255 - s) * (255 - t) / 255;
    private static final Mode SCREEN = (s, t) -> 255 - (255 - s) * (255 - t) / 255;

    static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

    static int luma(int c) { return (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000; }

    static boolean fits(int[] a, int w, int h) { return a != null && w > 0 && h > 0 && a.length >= w * h; }

    /** Blends each channel of src with tex by mode, mixed by pct/100 (times texture alpha if useAlpha), into dst. */
    private static void blend(int[] src, int[] tex, int[] dst, int w, int h, int pct, boolean useAlpha, Mode mode) {
        if (!fits(src, w, h) || !fits(tex, w, h) || !fits(dst, w, h)) return;
        for (int i = 0; i < w * h; i++) {
            int s = src[i], t = tex[i], k = pct * (useAlpha ? t >>> 24 : 255), out = s & 0xFF000000;
            for (int sh = 16; sh >= 0; sh -= 8) {
                int sc = (s >> sh) & 255, o = clamp(mode.blend(sc, (t >> sh) & 255));
                out |= clamp(sc + (o - sc) * k / 25500) << sh;
            }
            dst[i] = out;
        }
    }

    /** Maps each channel through its own 256-entry table (unsigned values). */
    private static void map(int[] px, int w, int h, int[] r, int[] g, int[] b) {
        for (int i = 0; i < w * h; i++) {
            int c = px[i];
            px[i] = (c & 0xFF000000) | (clamp(r[(c >> 16) & 255] & 255) << 16) | (clamp(g[(c >> 8) & 255] & 255) << 8) | clamp(b[c & 255] & 255);
        }
    }

    public static void curveEffect(int[] px, int[] r, int[] g, int[] b, int w, int h) {
        if (!fits(px, w, h) || r == null || g == null || b == null || r.length < 256 || g.length < 256 || b.length < 256) return;
        map(px, w, h, r, g, b);
    }

    public static void overlayAlphaEffect(int[] px, int[] layer, int w, int h, int pct) {
        blend(px, layer, px, w, h, pct, true, OVERLAY);
    }

    public static void multiplyEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, (s, t) -> s * t / 255);
    }

    public static void coverEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, (s, t) -> t);
    }

    public static void screenEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, SCREEN);
    }

    public static void softlightEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, (s, t) -> (255 - 2 * t) * s * s / 65025 + 2 * t * s / 255);
    }

    public static void lightenEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, Math::max);
    }

    public static void linearBurn(int[] px, int[] tex, int w, int h, int pct) {
        blend(px, tex, px, w, h, pct, false, (s, t) -> s + t - 255);
    }

    public static void linearDodgeEffect(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, (s, t) -> s + t);
    }

    public static void colorBurn(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, (s, t) -> t == 0 ? 0 : 255 - (255 - s) * 255 / t);
    }

    public static void darken(int[] px, int[] tex, int w, int h) {
        blend(px, tex, px, w, h, 100, true, Math::min);
    }

    /** Vivid light: colour burn with 2t below 128, colour dodge with 2(t-128) above. */
    public static void vividEffect(int[] src, int[] tex, int[] dst, int w, int h, int pct) {
        blend(src, tex, dst, w, h, pct, false, (s, t) -> t < 128
                ? (t == 0 ? 0 : 255 - (255 - s) * 255 / (2 * t))
                : (t == 255 ? 255 : s * 255 / (255 - 2 * (t - 128))));
    }

    /**
     * 3D LUT read from a file: raw bytes, N*N*N entries of R,G,B, entry index r + g*N + b*N*N over
     * N evenly spaced levels per channel (N >= 2), interpolated trilinearly. N = 2 with the
     * corners 0/255 is the identity. A missing or malformed file leaves the pixels unchanged.
     */
    public static void a3dlutEffectModelFileFromSDCard(int[] px, int w, int h, String lutFile, int[] out) {
        if (!fits(px, w, h) || !fits(out, w, h) || lutFile == null) return;
        File file = new File(lutFile);
        byte[] lut = new byte[(int) Math.min(file.length(), 3 * 256 * 256 * 256)];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0, n;
            while (read < lut.length && (n = in.read(lut, read, lut.length - read)) > 0) read += n;
            if (read < lut.length) return;
        } catch (IOException e) {
            return;
        }
        int n = (int) Math.round(Math.cbrt(lut.length / 3.0));
        if (n < 2 || n * n * n * 3 != lut.length) return;
        float[] f = new float[3], rgb = new float[3];
        int[] lo = new int[3];
        for (int i = 0; i < w * h; i++) {
            int c = px[i];
            for (int k = 0; k < 3; k++) {
                float v = ((c >> (16 - 8 * k)) & 255) * (n - 1) / 255f;
                lo[k] = Math.min((int) v, n - 2);
                f[k] = v - lo[k];
                rgb[k] = 0;
            }
            for (int corner = 0; corner < 8; corner++) {
                float weight = 1;
                int index = 0, stride = 1;
                for (int k = 0; k < 3; k++, stride *= n) {
                    int bit = (corner >> k) & 1;
                    weight *= bit == 1 ? f[k] : 1 - f[k];
                    index += (lo[k] + bit) * stride;
                }
                for (int k = 0; k < 3; k++) rgb[k] += weight * (lut[index * 3 + k] & 255);
            }
            out[i] = (c & 0xFF000000) | (clamp(Math.round(rgb[0])) << 16) | (clamp(Math.round(rgb[1])) << 8) | clamp(Math.round(rgb[2]));
        }
    }

    /** Glow: screens the image with a blurred copy of itself. */
    public static void emissionEffect(int[] px, int w, int h) {
        if (!fits(px, w, h)) return;
        int[] glow = px.clone();
        fastAverageBlur(glow, w, h, Math.max(1, Math.min(w, h) / 40));
        blend(px, glow, px, w, h, 100, false, SCREEN);
    }

    /**
     * Monochrome tint: grey level, lifted by lift*255 in the shadows, then each channel moved by
     * (2*tint-1)*strength*255, so channels with tint 0.5 stay grey. colors, when it holds three
     * values 0..1, replaces the tint.
     */
    public static void singleColorEffect(int[] px, int w, int h, float[] colors, float r, float g, float b, float strength, float lift) {
        if (!fits(px, w, h)) return;
        float[] tint = colors != null && colors.length >= 3 ? colors : new float[] {r, g, b};
        for (int i = 0; i < w * h; i++) {
            int l = luma(px[i]), out = px[i] & 0xFF000000;
            float base = l + lift * (255 - l);
            for (int k = 0; k < 3; k++) out |= clamp(Math.round(base + (2 * tint[k] - 1) * strength * 255)) << (16 - 8 * k);
            px[i] = out;
        }
    }

    /** Sets only the alpha: 0 within r0 of (cx,cy), rising linearly to 255 at r1. */
    public static void blurBackgroundEffectByCircle(int[] px, int w, int h, int cx, int cy, int r0, int r1) {
        if (!fits(px, w, h)) return;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) setRamp(px, y * w + x, Math.hypot(x - cx, y - cy), r0, r1);
    }

    /** As the circle, with the distance from the line through (cx,cy) at the angle (radians). */
    public static void blurBackgroundEffectByLine(int[] px, int w, int h, int cx, int cy, int r0, int r1, float angle) {
        if (!fits(px, w, h)) return;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) setRamp(px, y * w + x, Math.abs((y - cy) * cos - (x - cx) * sin), r0, r1);
    }

    private static void setRamp(int[] px, int i, double d, int r0, int r1) {
        int alpha = d <= r0 ? 0 : d >= r1 ? 255 : (int) ((d - r0) * 255 / (r1 - r0));
        px[i] = (px[i] & 0xFFFFFF) | (alpha << 24);
    }

    /** Box blur of window 2r+1 (horizontal then vertical pass), in place; alpha blurred too. */
    public static void fastAverageBlur(int[] px, int w, int h, int r) {
        if (!fits(px, w, h) || r < 1) return;
        int[] tmp = new int[w * h];
        boxPass(px, tmp, w, h, r, 1, w);
        boxPass(tmp, px, h, w, r, w, 1);
    }

    /** Averages runs of len pixels (step apart); lines are lineStep apart. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            for (int j = -r; j <= r; j++) add(sum, in[base + Math.min(len - 1, Math.max(0, j)) * step], 1);
            for (int j = 0; j < len; j++) {
                int win = 2 * r + 1;
                out[base + j * step] = (int) (sum[0] / win) << 24 | (int) (sum[1] / win) << 16 | (int) (sum[2] / win) << 8 | (int) (sum[3] / win);
                add(sum, in[base + Math.min(len - 1, j + r + 1) * step], 1);
                add(sum, in[base + Math.max(0, j - r) * step], -1);
            }
        }
    }

    private static void add(long[] sum, int c, int sign) {
        for (int k = 0; k < 4; k++) sum[k] += sign * ((c >>> (24 - 8 * k)) & 255);
    }

    /** Brightness: v = 50 is the identity, each step adds 2 (so 0..100 covers -100..+100). */
    public static void brightEffect(int[] px, int w, int h, int v) {
        if (!fits(px, w, h)) return;
        int[] t = new int[256];
        for (int c = 0; c < 256; c++) t[c] = clamp(c + (v - 50) * 2);
        map(px, w, h, t, t, t);
    }

    /** Contrast about mid grey: scale v/50, so v = 50 is the identity. */
    public static void contrastEffect(int[] px, int w, int h, int v) {
        if (!fits(px, w, h)) return;
        int[] t = new int[256];
        for (int c = 0; c < 256; c++) t[c] = clamp((c - 128) * v / 50 + 128);
        map(px, w, h, t, t, t);
    }

    /** Unsharp mask with a 3x3 box blur: s + (s - blur) * amt / 10. */
    public static void sharpenEffect(int[] px, int w, int h, int amt) {
        if (!fits(px, w, h)) return;
        int[] blur = px.clone();
        fastAverageBlur(blur, w, h, 1);
        addDetail(px, blur, w, h, amt);
    }

    /** px += (px - blur) * amt / 10 per colour channel. */
    static void addDetail(int[] px, int[] blur, int w, int h, int amt) {
        for (int i = 0; i < w * h; i++) {
            int s = px[i], b = blur[i], out = s & 0xFF000000;
            for (int sh = 16; sh >= 0; sh -= 8) {
                int sc = (s >> sh) & 255;
                out |= clamp(sc + (sc - ((b >> sh) & 255)) * amt / 10) << sh;
            }
            px[i] = out;
        }
    }
}
