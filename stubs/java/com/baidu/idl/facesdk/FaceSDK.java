/*
 * Plain stand-in for a face SDK (no model, no native code). Detection takes the bounding box of
 * the largest skin-tone region (YCbCr, not too dark); alignment places the app's 72-point
 * template (ShapePoints: brows to chin) in the lower two thirds of that box; parsing labels the
 * regions the landmarks outline. Pixel arrays are ARGB, and every call takes (pixels, height,
 * width).
 */
package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.torvevan.modfuts.crop.ShapePoints;

public class FaceSDK {
    public enum b { CDNN }

    public enum c { BOOST }

    public enum d { ARGB }

    public enum e { CLASS_NUM_3, CLASS_NUM_7, CLASS_NUM_10 }

    /** Loads the model: nothing to load here. */
    public static int a(AssetManager assets, Context context, String model, String license, b alignMethod, e parsingClasses) {
        return 0;
    }

    static boolean isSkin(int c) {
        int r = (c >> 16) & 255, g = (c >> 8) & 255, bl = c & 255;
        double y = 0.299 * r + 0.587 * g + 0.114 * bl, cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * bl, cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * bl;
        return y >= 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Detects at most one face: the box of the largest 4-connected skin region, if both sides reach minFace. */
    public static a[] a(int[] argb, int h, int w, d format, c method, int minFace) {
        if (argb == null || argb.length < w * h) return new a[0];
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        int best = 0;
        a face = null;
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || !isSkin(argb[start])) continue;
            int head = 0, tail = 0, x0 = w, y0 = h, x1 = 0, y1 = 0;
            seen[start] = true;
            queue[tail++] = start;
            while (head < tail) {
                int p = queue[head++], x = p % w, y = p / w;
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y);
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && isSkin(argb[q])) {
                        seen[q] = true;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > best && x1 - x0 + 1 >= minFace && y1 - y0 + 1 >= minFace) {
                best = tail;
                face = new a();
                face.d = x0; face.c = y0; face.a = x1 - x0 + 1; face.b = y1 - y0 + 1;
            }
        }
        return face == null ? new a[0] : new a[] {face};
    }

    /** Alignment: fills 72 (x, y) landmarks for rcFace = {x, y, width, height}; score 0.95 for a usable box. */
    public static int a(int[] argb, int h, int w, d format, b method, int[] rcFace, int[] landmarks, int[] faceNum, float[] score) {
        int[] t = ShapePoints.points;
        int tx0 = Integer.MAX_VALUE, ty0 = Integer.MAX_VALUE, tx1 = 0, ty1 = 0;
        for (int i = 0; i < t.length; i += 2) {
            tx0 = Math.min(tx0, t[i]); tx1 = Math.max(tx1, t[i]); ty0 = Math.min(ty0, t[i + 1]); ty1 = Math.max(ty1, t[i + 1]);
        }
        boolean ok = rcFace[2] > 1 && rcFace[3] > 1;
        for (int i = 0; i < 144 && ok; i += 2) {
            landmarks[i] = rcFace[0] + (t[i] - tx0) * (rcFace[2] - 1) / (tx1 - tx0);
            landmarks[i + 1] = rcFace[1] + rcFace[3] / 3 + (t[i + 1] - ty0) * (rcFace[3] - 1 - rcFace[3] / 3) / (ty1 - ty0);
        }
        faceNum[0] = ok ? 1 : 0;
        score[0] = ok ? 0.95f : 0f;
        return ok ? 0 : -1;
    }

    /** Refines the landmarks: they are kept as they are. */
    public static int a(int[] argb, int h, int w, d format, int[] landmarks, int[] faceNum) {
        return 0;
    }

    /**
     * Parsing into mask (one label per pixel). CLASS_NUM_3: 1 face skin (jaw closed over the
     * brows), 2 hair (non-skin pixels in the band above the brows, as wide as the face plus a
     * fifth each side). Otherwise: 1/2 left/right brow, 3/4 left/right eye, 5 nose, 6 lips.
     */
    public static int a(int[] argb, int h, int w, d format, e classes, int[] landmarks, int count, byte[] mask) {
        if (argb == null || argb.length < w * h || mask == null || mask.length < w * h || landmarks == null || landmarks.length < 144) return -1;
        if (classes == e.CLASS_NUM_3) {
            int[] face = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 43, 42, 41, 40, 39, 26, 25, 24, 23, 22};
            fill(mask, w, h, landmarks, face, (byte) 1);
            int[] box = bounds(landmarks, face);
            int margin = (box[2] - box[0]) / 5, top = box[1] - (box[3] - box[1]);
            for (int y = Math.max(0, top); y < Math.min(h, box[1]); y++)
                for (int x = Math.max(0, box[0] - margin); x < Math.min(w, box[2] + margin); x++)
                    if (mask[y * w + x] == 0 && !isSkin(argb[y * w + x])) mask[y * w + x] = 2;
        } else {
            fill(mask, w, h, landmarks, new int[] {22, 23, 24, 25, 26, 27, 28, 29}, (byte) 1);
            fill(mask, w, h, landmarks, new int[] {39, 40, 41, 42, 43, 44, 45, 46}, (byte) 2);
            fill(mask, w, h, landmarks, new int[] {13, 14, 15, 16, 17, 18, 19, 20}, (byte) 3);
            fill(mask, w, h, landmarks, new int[] {30, 31, 32, 33, 34, 35, 36, 37}, (byte) 4);
            fill(mask, w, h, landmarks, new int[] {47, 48, 49, 50, 51, 52, 53, 54, 55, 56}, (byte) 5);
            fill(mask, w, h, landmarks, new int[] {58, 59, 60, 61, 62, 63, 64, 65}, (byte) 6);
        }
        return 0;
    }

    /** {minX, minY, maxX, maxY} of the listed landmarks. */
    static int[] bounds(int[] pts, int[] idx) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int i : idx) {
            box[0] = Math.min(box[0], pts[2 * i]); box[1] = Math.min(box[1], pts[2 * i + 1]);
            box[2] = Math.max(box[2], pts[2 * i]); box[3] = Math.max(box[3], pts[2 * i + 1]);
        }
        return box;
    }

    /** Sets label on every pixel inside the polygon through the listed landmarks (even-odd rule). */
    static void fill(byte[] mask, int w, int h, int[] pts, int[] idx, byte label) {
        int[] box = bounds(pts, idx);
        for (int y = Math.max(0, box[1]); y <= Math.min(h - 1, box[3]); y++) {
            for (int x = Math.max(0, box[0]); x <= Math.min(w - 1, box[2]); x++) {
                boolean inside = false;
                for (int i = 0, j = idx.length - 1; i < idx.length; j = i++) {
                    int xi = pts[2 * idx[i]], yi = pts[2 * idx[i] + 1], xj = pts[2 * idx[j]], yj = pts[2 * idx[j] + 1];
                    if ((yi > y) != (yj > y) && x < xj + (double) (xi - xj) * (y - yi) / (yj - yi)) inside = !inside;
                }
                if (inside) mask[y * w + x] = label;
            }
        }
    }
}
