/*
 * Holds a name and an alpha taken from the parameters [name, alpha?].
 */
package com.torvevan.modfuts.effectlib;

public class NamedAlphaEffect extends ToggleHolder {
    private String name;

    private int alpha = 0xff;

    public NamedAlphaEffect(String[] params) {
        super(params);
        
        if (params.length > 0) {
            name = params[0];
        }

        // Alpha is parsed only when there are exactly two parameters. Values outside -1 to 255
        // disable the effect, and -1 means 255; for example, "256" disables it and "-1" gives 255.
        // An empty array leaves the name null but still enables.
        if (params.length == 2) {
            alpha = Integer.parseInt(params[1]);

            if (alpha > 255 || alpha < -1) {
                this.setEnabled(false);

                return;
            }
        }

        if (alpha == -1)
        	alpha = 255;
        
        this.setEnabled(true);
    }

    public String getName() {
        return name;
    }

    public int getAlpha() {
        return alpha;
    }
}
