/*
 * Debounces taps through one lazily created shared instance: isRapidTap() returns false for the
 * first call, then true for every call until a Handler callback clears the busy flag 500 ms later.
 */
package com.torvevan.modfuts.dialog;

import android.os.Handler;

public class ClickGuard {
	
	private static ClickGuard instance;

	private boolean busy = false;
	private Handler handler = new Handler();

	public synchronized static boolean isRapidTap() {
		if (instance == null) {
			instance = new ClickGuard();
		}
		return instance.tryLock();
	}

	/**
	 * Returns the flag as it was before this call; only an idle call sets busy and schedules its
	 * reset.
	 */
	public boolean tryLock() {
		boolean retValue = busy;

		if (!busy) {
			busy = true;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					busy = false;
				}
			}, 500);

		}

		return retValue;

	}
}
