/*
 * Holds one integer checked against a range chosen by the action type; only types 3 to 7 can end
 * up enabled.
 */
package com.torvevan.modfuts.effectlib;

public class RangedEffect extends ToggleHolder {
    private int type;

    private int value;

    public RangedEffect(int action, String[] params) {
        super(params);

        this.type = action;

        // Parsed before the type check, so an empty array or non-numeric text throws even for
        // unknown types.
        this.value = Integer.parseInt(params[0]);

        // each action type accepts its own value range
        switch (this.type) {
        // The bounds are inclusive: 3 allows ±150, 4 and 6 allow ±100, 5 allows -50 to 150, and 7
        // allows ±180. For example, type 5 with -60 is disabled.
        case 3:
            if (this.value > 150 || this.value < -150) {
                this.setEnabled(false);

                return;
            }

            break;
        case 4:
            if (this.value > 100 || this.value < -100) {
                this.setEnabled(false);

                return;
            }

            break;
        case 5:
            if (this.value > 150 || this.value < -50) {
                this.setEnabled(false);

                return;
            }

            break;
        case 6:
            if (this.value > 100 || this.value < -100) {
                this.setEnabled(false);

                return;
            }
            break;
        case 7:
            if (this.value > 180 || this.value < -180) {
                this.setEnabled(false);

                return;
            }
            break;

        default:
            this.setEnabled(false);

            return;
        }

        this.setEnabled(true);
    }

    public int getValue() {
        return value;
    }
}
