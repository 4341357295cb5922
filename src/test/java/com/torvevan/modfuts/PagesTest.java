/*
 * Robolectric tests for two static text pages. The helper open builds the page, runs the main
 * looper, checks the title text, clicks back and checks that the activity is finishing. Each test
 * then reads that page's content.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Returns the activity after back was clicked: it is finishing but not yet destroyed, so
     * callers can still read its views.
     */
    private Activity open(Class<? extends Activity> page, String title) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        // Idling runs posted layout work, so the title and later the paragraph positions are read
        // after layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void privacyParagraphsStackInOrderAndBackClosesIt() {
        ViewGroup content = open(PrivacyActivity.class, "隐私政策").findViewById(R.id.content_rl);
        assertEquals(50, content.getChildCount());
        for (int i = 1; i < content.getChildCount(); i++) {
            View above = content.getChildAt(i - 1);
            View below = content.getChildAt(i);
            // Every paragraph must have a nonzero height and start at or below the bottom of the
            // one above. The message is 1-based: i = 1 reports "paragraph 2".
            assertTrue("paragraph " + (i + 1), below.getTop() >= above.getBottom() && above.getHeight() > 0);
        }
    }

    @Test
    public void userClauseShowsTheAgreementAndBackClosesIt() {
        Activity page = open(UserClauseActivity.class, "用户协议");
        // Only a fragment is matched, through contains, so text around it may change freely.
        assertTrue(((TextView) page.findViewById(R.id.privacy_content_tv3)).getText().toString().contains("欢迎使用图片加文字"));
    }
}
