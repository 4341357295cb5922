/*
 * Checks the splash screen's first-run consent dialog and its hand-off to the home activity under
 * Robolectric. launch builds and resumes the splash and then idles the main looper, so the dialog
 * and posted work appear. Consent is stored as a boolean in a private preference file, and the
 * phone-state permission answer comes back with request code 1024. Tests drive pause and resume by
 * hand around permission results to check that the splash goes home only once it is in front
 * again.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MySplashActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and permissions start empty
     * every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MySplashActivity> launch() {
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private Dialog consent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the last dialog even after it is dismissed, so a dialog that is not
        // showing is reported as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The splash has handed on to the home screen, and has closed. */
    private void assertWentHome(Activity splash) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        assertEquals(TpjwzActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheConsentDialog() {
        launch();
        Dialog dialog = consent();
        assertEquals("服务条款和隐私政策提示", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
        assertEquals("不同意并退出>>", ((TextView) dialog.findViewById(R.id.btn_neg)).getText().toString());
    }

    @Test
    public void agreeStoresConsentAndGoesHomeAfterTheAdRetries() {
        ActivityController<MySplashActivity> splash = launch();
        consent().findViewById(R.id.btn_pos).performClick();
        assertNull(consent());
        assertTrue(app.getSharedPreferences("mskdm", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
        // The phone-state request: the system's permission screen pauses the splash, the user denies.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Pausing stands in for the system permission screen covering the splash.
        splash.pause();
        splash.get().onRequestPermissionsResult(1024, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        splash.resume();
        // Idling delivers the ad retries started by the denial, after which the splash goes home.
        shadowOf(Looper.getMainLooper()).idle();
        assertWentHome(splash.get());
    }

    @Test
    public void refuseClosesTheSplash() {
        ActivityController<MySplashActivity> splash = launch();
        consent().findViewById(R.id.btn_neg).performClick();
        assertTrue(splash.get().isFinishing());
        // Null here means no activity was started at all.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("mskdm", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
    }

    @Test
    public void secondLaunchWithConsentShowsNoDialogAndGoesOn() {
        // commit writes the flag synchronously, so it is stored before the splash reads it.
        app.getSharedPreferences("mskdm", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        // With the permission already granted, no request is made and nothing pauses the splash.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MySplashActivity> splash = launch();
        assertNull(consent());
        assertWentHome(splash.get());
    }

    @Test
    public void eachLinkOpensItsPageOnceADoubleTap() throws InterruptedException {
        launch();
        Dialog dialog = consent();
        dialog.findViewById(R.id.txt_privacy).performClick();
        // The second click follows at once, so it is expected to start nothing.
        dialog.findViewById(R.id.txt_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only one start was queued for the two clicks.
        assertNull(shadowOf(app).getNextStartedActivity());
        // RapidClickDetector's 800 ms guard runs on the wall clock
        Thread.sleep(800);
        dialog.findViewById(R.id.txt_user).performClick();
        assertEquals(UserClauseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goesHomeWhenNoAdShowsInFiveSecondsOrTheLastFailureComesInTheBackground() {
        // First launch: agreed, the phone-state request still unanswered, no ad for five seconds.
        ActivityController<MySplashActivity> splash = launch();
        consent().findViewById(R.id.btn_pos).performClick();
        // idleFor moves the looper clock forward five seconds, which fires the no-ad timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertWentHome(splash.get());
        // Next launch: the user is still away from the splash when the fifth ad load fails, then comes back.
        splash = launch().pause();
        splash.get().onRequestPermissionsResult(1024, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The failing ad loads run while the splash is paused, and it must not go home yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.get().isFinishing());
        // Reading the permission-screen start here leaves the home start as the next one to be
        // read.
        shadowOf(splash.get()).getNextStartedActivity(); // the permission screen
        splash.resume();
        // Resuming is what makes the splash go home after the last failure.
        assertWentHome(splash.get());
    }
}
