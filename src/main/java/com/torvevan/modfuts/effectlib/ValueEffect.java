/*
 * Stores the name from params[0] and the action as the value, and is enabled on construction; an
 * empty array throws.
 */
package com.torvevan.modfuts.effectlib;

public class ValueEffect extends ToggleHolder {
	private String name;

	private int value;

	private int alpha = 0xff;

	public ValueEffect(int action, String[] params) {
		super(params);

		value = action;

		name = params[0];

		setEnabled(true);
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
