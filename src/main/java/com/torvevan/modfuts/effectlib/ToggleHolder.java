/*
 * Holds one enabled flag for subclasses, which stays false until setEnabled is called.
 */
package com.torvevan.modfuts.effectlib;

public abstract class ToggleHolder {
	
	public ToggleHolder(String[] keys) {
		
	}

	private boolean enabled;

	public void setEnabled(boolean truth) {
		enabled = truth;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
