/*
 * Turns the numeric operation code of one config step into an effect object built from that step's
 * string params. Several codes share one effect class, and some classes also receive the code.
 * Unknown codes make buildEffect return false, which makes Filter disable the whole filter.
 */
package com.torvevan.modfuts.crop;

import com.torvevan.modfuts.effectlib.DataEffect;
import com.torvevan.modfuts.effectlib.FlagEffect;
import com.torvevan.modfuts.effectlib.MakeupConstants.MakeupType;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.NamedAlphaEffect;
import com.torvevan.modfuts.effectlib.RangedEffect;
import com.torvevan.modfuts.effectlib.SizedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;
import com.torvevan.modfuts.effectlib.ValueEffect;

public class FilterStep {
    int operation;
    /**
     * Null when the config step had no params or an empty array; passed as is to the effect
     * constructor.
     */
    String[] params;
    /**
     * True for steps of built-in filters and false for custom ones.
     */
    boolean builtin;
    private ToggleHolder effect;

    /**
     * Returns true only when a known code produced an effect that reports itself enabled. For
     * example, operation 5 builds a RangedEffect that is told the code, while codes 52 to 60 hit
     * the default and fail.
     */
    public boolean buildEffect() {
        switch (operation) {
        case 1:
        case 8:
            effect = new NamedAlphaEffect(params);
            break;

        case 2:
            effect = new SizedEffect(params);
            break;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            effect = new RangedEffect(operation, params);
            break;

        case 9:
        case 62:
            effect = new FlagEffect(params);
            break;

        case 10:
            effect = new MakeupEffect(MakeupType.LIPSTICK, params);
            break;

        case 11:
            effect = new MakeupEffect(MakeupType.BLUSH, params);
            break;

        case 12:
            effect = new MakeupEffect(MakeupType.COOLEYE, params);
            break;

        case 13:
            effect = new MakeupEffect(MakeupType.EYESHADOW, params);
            break;

        case 14:
            effect = new MakeupEffect(MakeupType.HAIR, params);
            break;

        case 15:
            effect = new MakeupEffect(MakeupType.EYELINE, params);
            break;

        case 16:
            effect = new MakeupEffect(MakeupType.EYELASH, params);
            break;

        case 17:
            effect = new MakeupEffect(MakeupType.FOUNDATION, params);
            break;

        case 18:
            effect = new MakeupEffect(MakeupType.EYEBROW, params);
            break;


        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
            effect = new ValueEffect(operation, params);
            break;

        case 61:
        case 63:
            effect = new DataEffect(params);
            break;

        // The default case leaves the effect field unchanged, so it stays null on the first call.
        default:
            //unsupported operation
            return false;
        }
        return effect != null && effect.isEnabled();
    }

    public ToggleHolder getEffect() {
        return effect;
    }

    public int getOperation() {
        return operation;
    }
}
