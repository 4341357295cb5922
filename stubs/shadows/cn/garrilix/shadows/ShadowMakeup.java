/*
 * Robolectric stand-in for the native makeup library behind cn.garrilix.lib.makeup (its .so is not
 * in the tree): plain Java pixel work on ARGB int arrays. Init keeps the face (landmarks and
 * parsing labels: 1/2 brows, 3/4 eyes, 5 nose, 6 lips, 9 skin, 10 hair) for one image size;
 * InitVariousMakeup keeps the template face points, the space in which makeup templates and
 * background templates are drawn. Calls that need the face and get no landmarks of their own
 * leave the pixels unchanged unless Init ran for the same width and height. Colours come in (blue, green, red) byte order, as the
 * callers pass them. Process-wide state, like the native library's.
 */
package cn.garrilix.shadows;

import cn.garrilix.lib.makeup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(makeup.class)
public class ShadowMakeup {
    private static byte[] labels;
    private static int[] points;
    private static int[] templatePoints;
    private static int faceWidth, faceHeight;

    private static final int[] LIPS_OUTER = {58, 59, 60, 61, 62, 63, 64, 65};
    private static final int[] LIPS_INNER = {66, 67, 68, 69, 70, 71};

    private static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

    private static int ch(int c, int k) { return (c >> (16 - 8 * k)) & 255; }

    private static int luma(int c) { return (ch(c, 0) * 299 + ch(c, 1) * 587 + ch(c, 2) * 114) / 1000; }

    private static int argb(int alpha, float r, float g, float b) {
        return alpha << 24 | clamp(Math.round(r)) << 16 | clamp(Math.round(g)) << 8 | clamp(Math.round(b));
    }

    /** out = s + (o - s) * k per colour channel, alpha of s. */
    private static int mix(int s, int o, float k) {
        return argb(s >>> 24, ch(s, 0) + (ch(o, 0) - ch(s, 0)) * k, ch(s, 1) + (ch(o, 1) - ch(s, 1)) * k, ch(s, 2) + (ch(o, 2) - ch(s, 2)) * k);
    }

    private static boolean hasFace(int w, int h) {
        return labels != null && points != null && faceWidth == w && faceHeight == h;
    }

    @Implementation
    protected static boolean Init(byte[] mask, int[] landmarks, int count, int width, int height) {
        if (mask == null || landmarks == null || mask.length < width * height || landmarks.length < 2 * count || count < 72) return false;
        labels = mask.clone();
        points = landmarks.clone();
        faceWidth = width;
        faceHeight = height;
        return true;
    }

    @Implementation
    protected static boolean InitVariousMakeup(int[] facePoints) {
        if (facePoints == null || facePoints.length < 144) return false;
        templatePoints = facePoints.clone();
        return true;
    }

    /** Applies a per-channel 256-entry table from src to dst. */
    private static boolean map(int[] src, int[] dst, int w, int h, int[] t) {
        for (int i = 0; i < w * h; i++) dst[i] = src[i] & 0xFF000000 | t[ch(src[i], 0)] << 16 | t[ch(src[i], 1)] << 8 | t[ch(src[i], 2)];
        return true;
    }

    /** v -150..150: lifts (or lowers) towards white (black), half way at the ends. */
    @Implementation
    protected static boolean adjustBrightness(int[] src, int[] dst, int w, int h, int v) {
        int[] t = new int[256];
        for (int c = 0; c < 256; c++) t[c] = clamp(v > 0 ? c + (255 - c) * v / 300 : c * (300 + v) / 300);
        return map(src, dst, w, h, t);
    }

    /** v -50..150: scales the distance from mid grey by (100 + v) / 100. */
    @Implementation
    protected static boolean adjustContrast(int[] src, int[] dst, int w, int h, int v) {
        int[] t = new int[256];
        for (int c = 0; c < 256; c++) t[c] = clamp((c - 128) * (100 + v) / 100 + 128);
        return map(src, dst, w, h, t);
    }

    /** v -100..100: v > 0 goes towards white by v %, v < 0 towards black. */
    @Implementation
    protected static boolean adjustLightness(int[] src, int[] dst, int w, int h, int v) {
        int[] t = new int[256];
        for (int c = 0; c < 256; c++) t[c] = clamp(v > 0 ? c + (255 - c) * v / 100 : c * (100 + v) / 100);
        return map(src, dst, w, h, t);
    }

    /** v -100..100: L + (c - L)(1 + v/100), L the Rec.601 luma; -100 gives grey. */
    @Implementation
    protected static boolean adjustSaturation(int[] src, int[] dst, int w, int h, int v) {
        for (int i = 0; i < w * h; i++) {
            int s = src[i], l = luma(s);
            float f = 1 + v / 100f;
            dst[i] = argb(s >>> 24, l + (ch(s, 0) - l) * f, l + (ch(s, 1) - l) * f, l + (ch(s, 2) - l) * f);
        }
        return true;
    }

    /** Rotates the hue by v degrees (rotation of the chroma plane in YIQ). */
    @Implementation
    protected static boolean adjustHue(int[] src, int[] dst, int w, int h, int v) {
        double a = Math.toRadians(v), cos = Math.cos(a), sin = Math.sin(a);
        for (int i = 0; i < w * h; i++) {
            int s = src[i], r = ch(s, 0), g = ch(s, 1), b = ch(s, 2);
            double y = 0.299 * r + 0.587 * g + 0.114 * b, ci = 0.596 * r - 0.274 * g - 0.322 * b, cq = 0.211 * r - 0.523 * g + 0.312 * b;
            double i2 = ci * cos - cq * sin, q2 = ci * sin + cq * cos;
            dst[i] = argb(s >>> 24, (float) (y + 0.956 * i2 + 0.621 * q2), (float) (y - 0.272 * i2 - 0.647 * q2), (float) (y - 1.106 * i2 + 1.703 * q2));
        }
        return true;
    }

    /** Overlay blend of ov on src (by ov's alpha), mixed by pct / 100, into dst. */
    @Implementation
    protected static boolean overlayEffect(int[] src, int[] ov, int[] dst, int w, int h, int pct) {
        if (src == null || ov == null || dst == null || ov.length < w * h) return false;
        for (int i = 0; i < w * h; i++) {
            int s = src[i], t = ov[i];
            float[] o = new float[3];
            for (int k = 0; k < 3; k++) {
                int sc = ch(s, k), tc = ch(t, k);
                o[k] = sc < 128 ? 2f * sc * tc / 255 : 255 - 2f * (255 - sc) * (255 - tc) / 255;
            }
            dst[i] = mix(s, argb(255, o[0], o[1], o[2]), pct / 100f * (t >>> 24) / 255f);
        }
        return true;
    }

    /**
     * Gives every pixel with the label the colour rgb at the pixel's brightness relative to the
     * labelled area's mean, mixed by k. False without a face or labelled pixels.
     */
    private static boolean recolour(int[] src, int[] dst, int w, int h, int label, int rgb, float k) {
        if (!hasFace(w, h)) return false;
        long sum = 0, n = 0;
        for (int i = 0; i < w * h; i++) if (labels[i] == label) { sum += luma(src[i]); n++; }
        if (n == 0) return false;
        float mean = Math.max(1f, sum / (float) n);
        for (int i = 0; i < w * h; i++) {
            if (labels[i] != label) { dst[i] = src[i]; continue; }
            float f = luma(src[i]) / mean;
            dst[i] = mix(src[i], argb(255, ch(rgb, 0) * f, ch(rgb, 1) * f, ch(rgb, 2) * f), k);
        }
        return true;
    }

    /** Hair (label 10) takes the mean colour of the skin (label 9). */
    @Implementation
    protected static void changeHairColorToFaceColor(int[] src, int[] dst, int w, int h) {
        if (!hasFace(w, h)) return;
        long[] sum = new long[4];
        for (int i = 0; i < w * h; i++) {
            if (labels[i] != 9) continue;
            for (int k = 0; k < 3; k++) sum[k] += ch(src[i], k);
            sum[3]++;
        }
        if (sum[3] > 0) recolour(src, dst, w, h, 10, argb(255, sum[0] / sum[3], sum[1] / sum[3], sum[2] / sum[3]), 1f);
    }

    @Implementation
    protected static boolean hairDye(int[] src, int[] dst, int w, int h, byte blue, byte green, byte red, float k) {
        return recolour(src, dst, w, h, 10, argb(255, red & 255, green & 255, blue & 255), k);
    }

    @Implementation
    protected static boolean changeFoundation(int[] src, int[] dst, int w, int h, byte blue, byte green, byte red, float k) {
        return recolour(src, dst, w, h, 9, argb(255, red & 255, green & 255, blue & 255), k);
    }

    /** Even-odd test of (x, y) against the polygon through the listed landmarks. */
    private static boolean inside(int[] pts, int[] idx, float x, float y) {
        boolean in = false;
        for (int i = 0, j = idx.length - 1; i < idx.length; j = i++) {
            float xi = pts[2 * idx[i]], yi = pts[2 * idx[i] + 1], xj = pts[2 * idx[j]], yj = pts[2 * idx[j] + 1];
            if ((yi > y) != (yj > y) && x < xj + (xi - xj) * (y - yi) / (yj - yi)) in = !in;
        }
        return in;
    }

    /** {minX, minY, maxX, maxY} of the listed landmarks. */
    private static int[] bounds(int[] pts, int[] idx) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int i : idx) {
            box[0] = Math.min(box[0], pts[2 * i]); box[1] = Math.min(box[1], pts[2 * i + 1]);
            box[2] = Math.max(box[2], pts[2 * i]); box[3] = Math.max(box[3], pts[2 * i + 1]);
        }
        return box;
    }

    /**
     * Lip colour: the lips (outer minus inner outline, edges feathered over 1/8 of the lip height)
     * take the colour at their own brightness, mixed by k; mode 4 fades it from the centre out.
     * The template's brightness, stretched over the lips, adds a gloss: more for modes 1 and 2,
     * none for 3 (matte).
     */
    @Implementation
    protected static boolean makeupLipGlosscolo(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th,
            byte blue, byte green, byte red, float k, int mode) {
        if (!hasFace(w, h)) return false;
        int[] box = bounds(points, LIPS_OUTER);
        int bw = Math.max(1, box[2] - box[0]), bh = Math.max(1, box[3] - box[1]), r = Math.max(1, bh / 8);
        int colour = argb(255, red & 255, green & 255, blue & 255), cl = Math.max(1, luma(colour));
        float gloss = mode == 1 ? 0.35f : mode == 2 ? 0.6f : mode == 4 ? 0.25f : 0f;
        if (dst != src) System.arraycopy(src, 0, dst, 0, w * h);
        for (int y = Math.max(0, box[1] - r); y <= Math.min(h - 1, box[3] + r); y++) {
            for (int x = Math.max(0, box[0] - r); x <= Math.min(w - 1, box[2] + r); x++) {
                int in = 0, n = 0;
                for (int dy = -r; dy <= r; dy += r) for (int dx = -r; dx <= r; dx += r, n++)
                    if (inside(points, LIPS_OUTER, x + dx, y + dy) && !inside(points, LIPS_INNER, x + dx, y + dy)) in++;
                if (in == 0) continue;
                float weight = in / (float) n * k;
                if (mode == 4) weight *= Math.max(0f, 1 - (float) Math.hypot((x - box[0]) / (float) bw - 0.5f, (y - box[1]) / (float) bh - 0.5f) * 2);
                int s = dst[y * w + x];
                float f = luma(s) / (float) cl;
                int o = mix(s, argb(255, ch(colour, 0) * f, ch(colour, 1) * f, ch(colour, 2) * f), weight);
                if (gloss > 0 && tpl != null && tw > 0 && th > 0 && tpl.length >= tw * th) {
                    int t = tpl[Math.min(th - 1, Math.max(0, (y - box[1]) * th / bh)) * tw + Math.min(tw - 1, Math.max(0, (x - box[0]) * tw / bw))];
                    float add = luma(t) * (t >>> 24) / 255f * gloss * weight;
                    o = argb(o >>> 24, ch(o, 0) + add, ch(o, 1) + add, ch(o, 2) + add);
                }
                dst[y * w + x] = o;
            }
        }
        return true;
    }

    /**
     * Least-squares similarity from the template points to the face landmarks:
     * {a, b, templateCx, templateCy, faceCx, faceCy}, face = [a -b; b a](t - tc) + fc.
     */
    private static double[] fit(int[] points) {
        double tx = 0, ty = 0, fx = 0, fy = 0, dot = 0, cross = 0, norm = 0;
        for (int i = 0; i < 144; i += 2) { tx += templatePoints[i]; ty += templatePoints[i + 1]; fx += points[i]; fy += points[i + 1]; }
        tx /= 72; ty /= 72; fx /= 72; fy /= 72;
        for (int i = 0; i < 144; i += 2) {
            double u = templatePoints[i] - tx, v = templatePoints[i + 1] - ty, x = points[i] - fx, y = points[i + 1] - fy;
            dot += u * x + v * y; cross += u * y - v * x; norm += u * u + v * v;
        }
        return new double[] {dot / norm, cross / norm, tx, ty, fx, fy};
    }

    /** Template pixel (with tw x th clamp) at image point (x, y), or 0 when outside the template. */
    private static int sample(double[] m, int[] tpl, int tw, int th, int x, int y) {
        double s = m[0] * m[0] + m[1] * m[1], dx = x - m[4], dy = y - m[5];
        int u = (int) Math.floor((m[0] * dx + m[1] * dy) / s + m[2]), v = (int) Math.floor((-m[1] * dx + m[0] * dy) / s + m[3]);
        return u < 0 || v < 0 || u >= tw || v >= th ? 0 : tpl[v * tw + u];
    }

    /**
     * Draws a makeup template (drawn in template-face space) onto the face: each pixel mixes
     * towards the template colour by template alpha x k, times the mask's alpha x brightness when
     * a mask is given (sampled in its own size mw x mh over the same space).
     */
    private static boolean paint(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th, int[] mask, int mw, int mh, float k) {
        if (!hasFace(w, h) || templatePoints == null || tpl == null || tw <= 0 || th <= 0 || tpl.length < tw * th) return false;
        if (mask != null && (mw <= 0 || mh <= 0 || mask.length < mw * mh)) return false;
        double[] m = fit(points);
        if (m[0] == 0 && m[1] == 0) return false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int t = sample(m, tpl, tw, th, x, y), i = y * w + x;
                float weight = (t >>> 24) / 255f * k;
                if (mask != null && weight > 0) {
                    int c = sample(m, mask, mw, mh, x, y);
                    weight *= (c >>> 24) / 255f * luma(c) / 255f;
                }
                dst[i] = weight > 0 ? mix(src[i], t, weight) : src[i];
            }
        }
        return true;
    }

    @Implementation
    protected static boolean makeupBlusher(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th, float k) {
        return paint(src, dst, w, h, tpl, tw, th, null, 0, 0, k);
    }

    @Implementation
    protected static boolean makeupEyeParts(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th, float k) {
        return paint(src, dst, w, h, tpl, tw, th, null, 0, 0, k);
    }

    @Implementation
    protected static boolean makeupEyeShadow(int[] src, int[] dst, int w, int h, int[] tpl, int[] mask, int tw, int th, float k) {
        return paint(src, dst, w, h, tpl, tw, th, mask, tw, th, k);
    }

    /** The first template is the colour image, the second its mask (each with its own size). */
    @Implementation
    protected static boolean makeupEyebrow(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th, int[] mask, int mw, int mh, float k) {
        return paint(src, dst, w, h, tpl, tw, th, mask, mw, mh, k);
    }

    /** As makeupEyebrow: coloured lenses drawn through the mask. */
    @Implementation
    protected static boolean makeupPupil(int[] src, int[] dst, int w, int h, int[] tpl, int tw, int th, int[] mask, int mw, int mh, float k) {
        return paint(src, dst, w, h, tpl, tw, th, mask, mw, mh, k);
    }

    /**
     * Face paint for style 0..21: eyes, brows and lips (outlined by facePoints) in a hue of
     * style x 360 / 22 degrees at their own brightness, mixed by intensity / 100.
     */
    @Implementation
    protected static boolean devilMakeup(int[] src, int[] dst, int w, int h, int[] facePoints, int style, int intensity, int flags) {
        if (src == null || dst == null || facePoints == null || facePoints.length < 144) return false;
        float hue = style * 360f / 22;
        int colour = android.graphics.Color.HSVToColor(new float[] {hue, 1f, 1f});
        int[][] parts = {{13, 14, 15, 16, 17, 18, 19, 20}, {30, 31, 32, 33, 34, 35, 36, 37},
                {22, 23, 24, 25, 26, 27, 28, 29}, {39, 40, 41, 42, 43, 44, 45, 46}, LIPS_OUTER};
        if (dst != src) System.arraycopy(src, 0, dst, 0, w * h);
        for (int[] part : parts) {
            int[] box = bounds(facePoints, part);
            for (int y = Math.max(0, box[1]); y <= Math.min(h - 1, box[3]); y++) {
                for (int x = Math.max(0, box[0]); x <= Math.min(w - 1, box[2]); x++) {
                    if (!inside(facePoints, part, x, y)) continue;
                    int s = dst[y * w + x];
                    float f = luma(s) / 255f;
                    dst[y * w + x] = mix(s, argb(255, ch(colour, 0) * f, ch(colour, 1) * f, ch(colour, 2) * f), intensity / 100f);
                }
            }
        }
        return true;
    }

    /**
     * Puts the face (landmarks facePoints) into a background template drawn in template-face
     * space: result (bw x bh) is the background, mixed towards the photo (mapped through the
     * fitted similarity) by the mask's alpha x brightness.
     */
    @Implementation
    protected static boolean changeFaceBackgroundDeformation(int[] px, int w, int h, int[] facePoints, int[] mask,
            int[] bg, int bw, int bh, int[] result) {
        return compose(px, w, h, facePoints, mask, bg, bw, bh, result, null);
    }

    /**
     * As changeFaceBackgroundDeformation, with the soft mask that genMVCData wrote to path, and
     * the photo shifted by the mean colour difference along the mask's
     * edge so that it meets the background without a seam.
     */
    @Implementation
    protected static boolean changeFaceBackgroundWithSoftBoundary(int[] px, int w, int h, int[] facePoints, int[] mask,
            int[] bg, int bw, int bh, int[] result, String path) {
        File file = new File(path);
        if (file.length() != (long) bw * bh) return false;
        byte[] soft = new byte[bw * bh];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0, n;
            while (read < soft.length && (n = in.read(soft, read, soft.length - read)) > 0) read += n;
        } catch (IOException e) {
            return false;
        }
        return compose(px, w, h, facePoints, mask, bg, bw, bh, result, soft);
    }

    private static boolean compose(int[] px, int w, int h, int[] facePoints, int[] mask, int[] bg, int bw, int bh, int[] result, byte[] soft) {
        if (templatePoints == null || px == null || px.length < w * h || facePoints == null || facePoints.length < 144 || mask == null
                || bg == null || result == null || mask.length < bw * bh || bg.length < bw * bh || result.length < bw * bh) return false;
        double[] m = fit(facePoints);
        double s = m[0] * m[0] + m[1] * m[1];
        if (s == 0) return false;
        int[] photo = new int[bw * bh];
        float[] weight = new float[bw * bh], shift = new float[3];
        int edge = 0;
        for (int v = 0; v < bh; v++) {
            for (int u = 0; u < bw; u++) {
                int i = v * bw + u, c = mask[i];
                weight[i] = soft != null ? (soft[i] & 255) / 255f : (c >>> 24) / 255f * luma(c) / 255f;
                int x = (int) Math.round(m[0] * (u - m[2]) - m[1] * (v - m[3]) + m[4]), y = (int) Math.round(m[1] * (u - m[2]) + m[0] * (v - m[3]) + m[5]);
                photo[i] = px[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
                if (soft != null && weight[i] > 0 && weight[i] < 1) {
                    for (int k = 0; k < 3; k++) shift[k] += ch(bg[i], k) - ch(photo[i], k);
                    edge++;
                }
            }
        }
        for (int i = 0; i < bw * bh; i++) {
            int p = photo[i];
            if (edge > 0) p = argb(255, ch(p, 0) + shift[0] / edge, ch(p, 1) + shift[1] / edge, ch(p, 2) + shift[2] / edge);
            result[i] = mix(bg[i] | 0xFF000000, p, weight[i]);
        }
        return true;
    }

    /**
     * Writes the soft blending mask for a mask image (bw x bh bytes): its alpha x brightness,
     * box-blurred over 1/40 of the shorter side.
     */
    @Implementation
    protected static boolean genMVCData(int[] mask, int bw, int bh, String path) {
        if (mask == null || mask.length < bw * bh || path == null) return false;
        int r = Math.max(1, Math.min(bw, bh) / 40);
        float[] a = new float[bw * bh], b = new float[bw * bh];
        for (int i = 0; i < bw * bh; i++) a[i] = (mask[i] >>> 24) * luma(mask[i]) / 255f;
        for (int pass = 0; pass < 2; pass++) {
            int len = pass == 0 ? bw : bh, lines = pass == 0 ? bh : bw, step = pass == 0 ? 1 : bw, lineStep = pass == 0 ? bw : 1;
            for (int line = 0; line < lines; line++) {
                for (int j = 0; j < len; j++) {
                    float sum = 0;
                    for (int d = -r; d <= r; d++) sum += a[line * lineStep + Math.min(len - 1, Math.max(0, j + d)) * step];
                    b[line * lineStep + j * step] = sum / (2 * r + 1);
                }
            }
            float[] t = a; a = b; b = t;
        }
        byte[] out = new byte[bw * bh];
        for (int i = 0; i < out.length; i++) out[i] = (byte) clamp(Math.round(a[i]));
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
