/*
 * Robolectric tests for the news channel screens. MainActivity shows a tab strip over a ViewPager
 * of WebView fragments, and each fragment loads its channel address only when its tab is first
 * shown. On that screen, links either stay in the page or open in WebActivity, and back walks the
 * shown page's history before closing. WebActivity swaps a loader for a progress bar after the
 * first page finishes, keeps followed links in its own WebView, and its back button closes it at
 * once.
 */
package com.torvevan.modfuts.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.activity.MainActivity;
import com.torvevan.modfuts.cpu.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {
    /**
     * The plain address opens WebActivity; with "&chk=1" appended it stays in the channel page.
     */
    private static final String URL = "https://cpu.baidu.com/x?id=3";

    private static WebView page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this finds a page without the adapter. It throws a NullPointerException for a page the
        // pager has not created.
        return (WebView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.webView);
    }

    private static View tab(Activity activity, int position) {
        // The tab strip's first child holds a row whose children are the tab views, in channel
        // order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(0);
        return ((ViewGroup) root.getChildAt(0)).getChildAt(position);
    }

    private static void pressBack(Activity activity) {
        // Only a key-down event is sent, so the activity has to react to the down event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void channelPagesLoadWhenFirstShownAndOpenLinksInWebActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("推荐", ((TextView) tab(activity, 0)).getText().toString());
        assertEquals("娱乐", ((TextView) tab(activity, 1)).getText().toString());
        assertEquals("https://cpu.baidu.com/1022/YOUR_APP_ID?scid=42214", shadowOf(page(activity, 0)).getLastLoadedUrl());
        // The neighbouring page already exists but must not load until its tab is chosen.
        assertNull(shadowOf(page(activity, 1)).getLastLoadedUrl());

        // The click selects tab 1 and triggers its first load; afterwards the tab view reports
        // itself selected.
        tab(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://cpu.baidu.com/1001/YOUR_APP_ID?scid=42215", shadowOf(page(activity, 1)).getLastLoadedUrl());
        assertTrue(tab(activity, 1).isSelected());

        ShadowWebView first = shadowOf(page(activity, 0));
        // Returning false leaves the load to the WebView and starts nothing. Returning true means
        // the activity took over and started WebActivity with the address in the "url" extra.
        assertFalse(first.getWebViewClient().shouldOverrideUrlLoading(page(activity, 0), URL + "&chk=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(first.getWebViewClient().shouldOverrideUrlLoading(page(activity, 0), URL));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));
    }

    @Test
    public void backGoesBackInTheShownPageThenClosesTheChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 2 becomes the shown page, so back acts on its WebView.
        tab(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two history entries allow exactly one step back.
        shadowOf(page(activity, 2)).pushEntryToHistory("a");
        shadowOf(page(activity, 2)).pushEntryToHistory("b");

        pressBack(activity);
        // The first back calls goBack once and keeps the activity open. With no history left, the
        // second back finishes it.
        assertEquals(1, shadowOf(page(activity, 2)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageShowsLoaderThenProgressAndKeepsLinks() {
        // createIntent carries the address, which the page loads on create.
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), URL);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        View loader = activity.findViewById(R.id.loadView);
        View progress = activity.findViewById(R.id.progressView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());

        // Before onPageFinished, progress keeps the full-screen loader visible and the progress
        // bar gone.
        shadow.getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        shadow.getWebViewClient().onPageFinished(webView, URL);
        shadow.getWebChromeClient().onProgressChanged(webView, 50);
        // After the first finish, the loader becomes INVISIBLE rather than GONE, and later
        // progress shows the progress bar.
        assertEquals(View.INVISIBLE, loader.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Unlike MainActivity, this page loads a followed link itself and starts no other
        // activity.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/2"));
        assertEquals("http://example.com/2", shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webPageBackWalksHistoryThenCloses_backButtonClosesAtOnce() {
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), URL);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.webView));
        shadow.pushEntryToHistory("a");
        shadow.pushEntryToHistory("b");

        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        WebActivity other = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView otherShadow = shadowOf((WebView) other.findViewById(R.id.webView));
        otherShadow.pushEntryToHistory("a");
        otherShadow.pushEntryToHistory("b");
        // The layout's back button finishes even with history waiting, and calls goBack zero
        // times.
        other.findViewById(R.id.backButton).performClick();
        assertTrue(other.isFinishing());
        assertEquals(0, otherShadow.getGoBackInvocations());
    }
}
