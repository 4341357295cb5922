/*
 * Supplies the color step of SingleColor by calling singleColorEffect on the pixel array with the
 * given colors and five fixed float arguments.
 */
package com.torvevan.modfuts.onekey;

import cn.garrilix.lib.filters.CMTProcessor;

public class DanSeZi extends SingleColor {
	@Override
	public void applyColor(int[] pixels, int width, int height, float[] colors) {
		CMTProcessor.singleColorEffect(pixels, width, height, colors, 0.5f, 0.0f, 0.5f, 0.09f, 0.15f);
	}
}
