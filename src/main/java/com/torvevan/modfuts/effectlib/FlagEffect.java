/*
 * Toggle holder that is enabled on construction; its parameters go only to the parent.
 */
package com.torvevan.modfuts.effectlib;

public class FlagEffect extends ToggleHolder {
    private boolean enabled2 = true;

    public FlagEffect(String[] params) {
        super(params);

        this.setEnabled(true);
    }
}
