/*
 * Turns each child view of a container into a button: the controller registers itself as every
 * child's click listener, shows the container, and reports the position of the clicked child to
 * its RotateListener.
 */
package com.torvevan.modfuts.crop;

import android.view.View;
import android.widget.LinearLayout;

import com.torvevan.modfuts.dialog.ClickGuard;

public class RotateController extends BaseController implements View.OnClickListener {
    private RotateListener listener = null;
    private LinearLayout container = null;

    public RotateController(RotateListener listener, LinearLayout container)
    {
        this.listener = listener;
        int i = 0;

        while (true) {
            // The loop ends here once all children are wired; only then is the container stored
            // and made visible.
            if (i >= container.getChildCount()) {
                this.container = container;
                this.container.setVisibility(View.VISIBLE);
                return;
            }
            container.getChildAt(i).setOnClickListener(this);
            ++i;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeat taps, and clicks when no listener is set, are ignored.
        if ((ClickGuard.isRapidTap()) || (this.listener == null)) {
            return;
        }
        int i = 0;
        while (true)
        {
            if (i >= this.container.getChildCount()) {
                return;
            }
            // The index is the child's position in the container; for example, the third child
            // reports 2.
            if (v == this.container.getChildAt(i)) {
                this.listener.onChildSelected(i);
                break;
            }
            ++i;
        }
    }

    public static abstract interface RotateListener
    {
        public abstract void onChildSelected(int index);
    }
}
