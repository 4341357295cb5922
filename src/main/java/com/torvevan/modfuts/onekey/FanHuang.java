/*
 * A CurveFilter whose only step is the "curves/fan_huang.dat" tone curve, set as curvePath when
 * the object is constructed.
 */
package com.torvevan.modfuts.onekey;

public class FanHuang extends CurveFilter {
	public FanHuang() {
		this.curvePath = "curves/fan_huang.dat";
	}
}
