/*
 * Stand-in for the native skin-smoothing library: HDRsimple does its local-contrast work in plain
 * Java; a() and b(), which release and prepare the native smoothing state, have nothing to do here.
 */
package cn.garrilix.lib.filters;

public class SmoothSkinProcessor {
    /** Local contrast in place: px += (px - blur(radius)) * amount / 10. */
    public static void HDRsimple(int[] px, int w, int h, int radius, int amount) {
        if (!CMTProcessor.fits(px, w, h)) return;
        int[] blur = px.clone();
        CMTProcessor.fastAverageBlur(blur, w, h, radius);
        CMTProcessor.addDetail(px, blur, w, h, amount);
    }

    public static void a() {
    }

    public static void b() {
    }
}
