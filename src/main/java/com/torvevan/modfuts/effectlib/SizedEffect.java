/*
 * Parses [name, mode, size, alpha] with mode 1 to 3, size 1 to 11 and alpha -1 to 255, where -1
 * becomes 255. The first failing check disables the effect and stops.
 */
package com.torvevan.modfuts.effectlib;

public class SizedEffect extends ToggleHolder {
    private String name;

    private int mode;

    private int size;
    
    private int alpha = 0xff;

    public SizedEffect(String[] params) {
        super(params);

        this.name = params[0];

        this.mode = Integer.parseInt(params[1]);

        if (this.mode > 3 || this.mode < 1) {
            this.setEnabled(false);

            return;
        }

        this.size = Integer.parseInt(params[2]);

        if (this.size > 11 || this.size < 1) {
            this.setEnabled(false);

            return;
        }
        this.alpha = Integer.parseInt(params[3]);

        if (alpha > 255 || alpha < -1) {
            this.setEnabled(false);

            return;
        }

        if (alpha == -1)
        	alpha = 255;
        
        // Enabled only with exactly four parameters, so a longer array passes every check above
        // yet ends disabled. Fewer than four throws while parsing.
        if ((params != null) && (params.length == 4)) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }
    
    public int getAlpha() {
        return alpha;
    }
}
