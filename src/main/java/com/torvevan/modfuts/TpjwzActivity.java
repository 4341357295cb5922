package com.torvevan.modfuts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.torvevan.modfuts.crop.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen that the splash opens: pick a photo from the album, or take one with the camera
 * into DeleteCamera.jpg, the file the editor deletes again once it has saved its copy.
 */
public class TpjwzActivity extends Activity {
    static final int REQUEST_ALBUM = 1;
    static final int REQUEST_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tpjwz);
        findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // Asks once on start for everything the two actions need; each action asks again for
        // what is still missing and goes on when it is granted.
        checkPermissions(0, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void pickPhoto() {
        if (checkPermissions(REQUEST_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    private void takePhoto() {
        if (checkPermissions(REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
            StorageDirs.createDirectories(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", new File(dir, "DeleteCamera.jpg")));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * True when all the given permissions are held; otherwise requests the missing ones with the
     * given code and returns false.
     */
    private boolean checkPermissions(int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> lackList = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lackList.add(permission);
            }
        }
        if (lackList.size() == 0) {
            return true;
        }
        requestPermissions(lackList.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Opens the editor on the picked photo, or on the camera's file, which marks it as a camera photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent editor = new Intent(this, FirstActivity.class);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            startActivity(editor.setData(data.getData()));
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            startActivity(editor.setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/DeleteCamera.jpg")))
                    .putExtra("pwcamera", true));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives no results; it counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted && requestCode == REQUEST_ALBUM) {
            pickPhoto();
        } else if (granted && requestCode == REQUEST_CAMERA) {
            takePhoto();
        }
    }
}
