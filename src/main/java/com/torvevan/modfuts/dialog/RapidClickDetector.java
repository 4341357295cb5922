/*
 * Reports a second click within 800 ms of the last accepted click as a double click, using one
 * static timestamp shared by all callers.
 */
package com.torvevan.modfuts.dialog;

/*
 * 快速点击侦测
 */
public class RapidClickDetector {
	
	private static long lastClickTime;
	
	//双击时间差设定(单位:毫秒)
	private static final long DOUBLE_DIF = 800;
	
	public static boolean isDoubleClick() {
		long currentTimeMillis = System.currentTimeMillis();
		long timeDif = currentTimeMillis - lastClickTime;
		// A rejected click does not move lastClickTime, so the window is measured from the last
		// accepted click.
		if (0 < timeDif && timeDif < DOUBLE_DIF) {
			return true;
		}else {
			lastClickTime = currentTimeMillis;
			return false;
		}
	}
	
}
