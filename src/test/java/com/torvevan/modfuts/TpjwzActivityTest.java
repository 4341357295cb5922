/*
 * Robolectric tests for TpjwzActivity's two photo sources. On start the activity requests camera
 * and both storage permissions. The album button asks for read storage and then fires a pick
 * intent. The camera button asks for camera and write storage and then fires a capture intent with
 * a FileProvider output Uri. The helper answer replies to each pending request in place of the
 * system screen, and replies to the pick or capture intent open FirstActivity with the photo's
 * Uri.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TpjwzActivityTest {

    /** The system's permission screen answers the pending request as the user chose. */
    private void answer(Activity home, int result) {
        // The permission request arrives as a started activity, so it has to be taken off the
        // started queue before a result can be delivered to it.
        Intent asked = shadowOf(home).getNextStartedActivity();
        String[] names = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        // Every requested name gets the same answer; a mix of grants and denials is not modelled.
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting at the application level as well means later permission checks see the
            // grant, not only the result callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The two extras carry the names and results arrays under the keys the platform's
        // permission screen uses; receiveResult delivers them as the result of the intent taken
        // above.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void albumAndCameraAskForTheirPermissionsAndFireTheirIntents() {
        TpjwzActivity home = Robolectric.buildActivity(TpjwzActivity.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The start-up request is denied, so each button has to ask again for just what it needs.
        answer(home, PackageManager.PERMISSION_DENIED);

        home.findViewById(R.id.album).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        answer(home, PackageManager.PERMISSION_GRANTED);
        // Only after the grant is the pick intent started for a result.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        home.findViewById(R.id.camera).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        answer(home, PackageManager.PERMISSION_GRANTED);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // file_paths.xml maps this content Uri to <external storage>/DCIM/Camera/DeleteCamera.jpg
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority and the "camera" path segment must agree with the FileProvider setup named
        // in the comment above.
        assertEquals("content://com.torvevan.modfuts.fileprovider/camera/DeleteCamera.jpg", output.toString());
    }

    /** A photo picked from the album, or one just taken with the camera, opens in the editor. */
    @Test
    public void aPickedPhotoOpensInTheEditor() {
        // Granting all three permissions before start lets the album click go straight to its pick
        // intent without an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TpjwzActivity home = Robolectric.buildActivity(TpjwzActivity.class).setup().get();
        home.findViewById(R.id.album).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(photo, started.getData());

        // the camera's answer (its FileProvider Uri is checked above)
        home.onActivityResult(TpjwzActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("pwcamera", false));
        assertTrue(started.getData().getPath().endsWith("/DCIM/Camera/DeleteCamera.jpg"));
    }
}
