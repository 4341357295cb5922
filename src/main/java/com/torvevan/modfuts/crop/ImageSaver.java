/*
 * Saves images into the StorageDirs save root and starts loading the image that a launching intent
 * points to. saveBitmap and saveUri start a SaveTask on the thread pool only when none is running.
 * The task writes a bitmap through ImageFileUtils or copies the file behind a Uri, then hands a
 * status code, the new file Uri and the caller's userData to the SaveCallback on the main thread.
 * saveFromIntent needs setContext with an Activity first. It finds the image Uri, calls the
 * inherited startLoad with the target size and shows a progress dialog, which onResult dismisses
 * before passing the outcome to the ResultCallback.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import cn.garrilix.lib.utils.ImageFileUtils;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.exception.FormatException;
import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageSaver extends BitmapLoader {
    private ProgressDialog progressDialog = null;
    /**
     * Holds the most recent task; saveBitmap and saveUri check its status so that only one save
     * runs at a time.
     */
    private SaveTask saveTask;
    private ResultCallback resultCallback;
    /**
     * Cleared once it has been called, so a save reports at most once to the callback set for it.
     */
    private SaveCallback saveCallback;
    /**
     * Target size passed to startLoad; the no-argument constructor leaves both at zero.
     */
    private int targetWidth;
    private int targetHeight;
    private Context context;

    private class SaveTask extends AsyncTask {
        private Uri resultUri;
        private Object userData;

        /**
         * A name in userData is used as given; without one, a numbered name is built from a fresh
         * base name before the bitmap is handed to ImageFileUtils.
         */
        private Uri saveBitmapFile(Context context, Bitmap bitmap, Object userData) throws ImageFormatException, FormatException, IOException {
            System.currentTimeMillis();
            String basename = StorageDirs.newImageName();
            String name = userData != null ? (String) userData : null;
            if (name == null) {
                int i = 1;
                // Counts up from 1 until no file of that name and the current save type's
                // extension exists: with base_1.jpg and base_2.jpg present and JPEG saving, the
                // name becomes base_3.
                while (ImageSaver.fileExists(StorageDirs.getSaveRoot(), basename + "_" + String.valueOf(i), FeatureFlags.getSaveType())) {
                    i++;
                }
                name = basename + "_" + String.valueOf(i);
            }
            return ImageFileUtils.a(context, bitmap, StorageDirs.getSaveRoot(), name, 100);
        }

        /**
         * Copies the file behind a Uri into the save root and returns a file Uri for the copy.
         */
        private Uri saveUriFile(Context context, Uri uri, Object userData) throws IOException {
            Uri result = null;
            System.currentTimeMillis();
            if (SaveSettings.shouldShowDialog()) {
                new SavingDialog(context).show();
            }
            File source = null;
            try {
                // A Uri that is not a file URI is resolved to a path through ImageFileUtils; if
                // that fails, an IOException is thrown.
                source = new File(new URI(uri.toString()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                String path = null;
                try {
                    path = ImageFileUtils.a(context, uri);
                    source = new File(new URI(Uri.fromFile(new File(path)).toString()));
                } catch (URISyntaxException e2) {
                    throw new IOException(e2);
                } catch (Exception e3) {
                    throw new IOException(e3);
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                String path = null;
                try {
                    path = ImageFileUtils.a(context, uri);
                    source = new File(new URI(Uri.fromFile(new File(path)).toString()));
                } catch (Exception e5) {
                    throw new IOException(e5);
                }
            }
            String fileName = source.getAbsolutePath();
            File file = null;
            // Save type 1 means PNG; any other value gives the .jpg extension.
            String ext = FeatureFlags.getSaveType() == 1 ? ".png" : ".jpg";
            // A source named DeleteCamera.jpg in the camera directory is named as a JPEG
            // regardless of the save format when no name is given.
            boolean needDelete = fileName.equals(StorageDirs.getCameraDir() + "DeleteCamera.jpg");
            String targetName = null;
            // A name from userData replaces any existing file of that name; otherwise
            // generateFileName picks a name that is not yet taken.
            targetName = userData != null ? (String) userData : null;
            if (targetName != null) {
                file = new File(StorageDirs.getSaveRoot(), targetName + ext);
            } else {
                file = new File(StorageDirs.getSaveRoot(), ImageSaver.generateFileName(needDelete) + (needDelete ? ".jpg" : ext));
            }
            result = Uri.fromFile(file);
            // An existing file at the target path is removed before the copy is written.
            if (file.exists()) {
                file.delete();
            }
            InputStream is = new FileInputStream(source);
            OutputStream fos = new FileOutputStream(file);
            // Copies in 10240-byte chunks until read returns -1 at the end of the stream.
            byte[] b = new byte[10240];
            while (true) {
                int count = is.read(b);
                if (count > 0) {
                    fos.write(b, 0, count);
                } else {
                    is.close();
                    fos.close();
                    // Only copies written outside the camera directory are passed on to
                    // ImageFileUtils.
                    if (!file.getPath().startsWith(StorageDirs.getCameraDir())) {
                        ImageFileUtils.a(context, file.getPath());
                    }
                    return result;
                }
            }
        }

        /**
         * params are the context, the source (a Uri or a Bitmap) and userData, in that order. The
         * result is 0 on success, -7 for FormatException, -8 for IOException and -1 for
         * ImageFormatException or any other exception. A source of any other type writes nothing,
         * leaves resultUri null and still returns 0.
         */
        protected Integer doSave(Object... params) {
            Integer result = Integer.valueOf(0);
            Context context = (Context) params[0];
            this.userData = params[2];
            try {
                Object source = params[1];
                if (source instanceof Uri) {
                    this.resultUri = saveUriFile(context, (Uri) source, this.userData);
                } else if (source instanceof Bitmap) {
                    this.resultUri = saveBitmapFile(context, (Bitmap) source, this.userData);
                }
            } catch (ImageFormatException e) {
                e.printStackTrace();
                result = Integer.valueOf(-1);
            } catch (FormatException e2) {
                e2.printStackTrace();
                result = Integer.valueOf(-7);
            } catch (IOException e3) {
                e3.printStackTrace();
                result = Integer.valueOf(-8);
            } catch (Exception e4) {
                e4.printStackTrace();
                result = Integer.valueOf(-1);
            }
            return result;
        }

        /**
         * Runs on the main thread after doSave and passes back the same userData, so the caller
         * can match the result to its request.
         */
        protected void onSaveResult(Integer result) {
            if (ImageSaver.this.saveCallback != null) {
                ImageSaver.this.saveCallback.onSaved(result.intValue(), this.resultUri, this.userData);
                ImageSaver.this.saveCallback = null;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doSave(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveResult((Integer) result);
        }
    }

    public interface ResultCallback {
        void onResult(int error, Bitmap bitmap);
    }

    public interface SaveCallback {
        void onSaved(int result, Uri uri, Object userData);
    }

    /**
     * Checks the SEND stream extra, then an ImageUri extra, then the intent data, and finally
     * falls back to a fixed PNG path under the external DCIM directory; an exception along the way
     * returns null.
     */
    public static Uri getImageUri(Intent intent) {
        Uri result = null;
        try {
            result = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            if (result == null) {
                result = (Uri) intent.getParcelableExtra("ImageUri");
            }
            if (result == null) {
                result = intent.getData();
            }
            if (result == null) {
                result = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/new_niumei.png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null Uri reports -3 at once and starts no load; otherwise the progress dialog stays up
     * until onResult dismisses it.
     */
    private void startSave(Handler handler, Uri origUri, boolean fromCamera) {
        if (origUri != null) {
            startLoad(this.context, origUri, this.targetWidth, this.targetHeight, handler, fromCamera);
            this.progressDialog = ProgressDialog.show(this.context, this.context.getString(R.string.pd1), this.context.getString(R.string.resizing), true, false);
            return;
        }
        onResult(-3, null);
    }

    /**
     * Camera-sourced names are checked against .jpg whatever the save type, which matches the .jpg
     * extension that saveUriFile gives them.
     */
    public static String generateFileName(boolean fromCamera) {
        String basename = StorageDirs.newImageName();
        int i = 1;
        int type = fromCamera ? 0 : FeatureFlags.getSaveType();
        while (fileExists(basename + "_" + i, type)) {
            i++;
        }
        return basename + "_" + i;
    }

    /**
     * Only type 1 (.png) and type 0 (.jpg) build a path under the save root.
     */
    public static boolean fileExists(String name, int fileType) {
        String fileName = "";
        if (fileType == 1) {
            fileName = StorageDirs.getSaveRoot() + name + ".png";
        } else if (fileType == 0) {
            fileName = StorageDirs.getSaveRoot() + name + ".jpg";
        }
        return new File(fileName).exists();
    }

    public static boolean fileExists(String path, String name, int fileType) {
        String fileName = "";
        if (fileType == 1) {
            fileName = path + name + ".png";
        } else if (fileType == 0) {
            fileName = path + name + ".jpg";
        }
        return new File(fileName).exists();
    }

    public ImageSaver(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public ImageSaver() {
    }

    /**
     * A failure to dismiss the dialog is swallowed so that the optional result callback still
     * runs.
     */
    public void onResult(int error, Bitmap bitmap) {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (this.resultCallback != null) {
            this.resultCallback.onResult(error, bitmap);
        }
    }

    public void setContext(Context c) {
        this.context = c;
    }

    public void saveFromIntent(Handler handler) {
        // The context must be an Activity set through setContext; the pwcamera extra marks the
        // image as coming from the camera.
        Intent intent = ((Activity) this.context).getIntent();
        startSave(handler, getImageUri(intent), intent.getBooleanExtra("pwcamera", false));
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Returns false and starts nothing while a save is running; the new callback is still stored,
     * and the running task reports to it.
     */
    public boolean saveBitmap(Context context, Bitmap bitmap, Object userData, SaveCallback callback) {
        this.saveCallback = callback;
        if (this.saveTask == null || this.saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            this.saveTask = new SaveTask();
            this.saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, userData);
            return true;
        }
        return false;
    }

    public boolean saveUri(Context context, Uri uri, Object userData, SaveCallback callback) {
        this.saveCallback = callback;
        if (this.saveTask == null || this.saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            this.saveTask = new SaveTask();
            this.saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, uri, userData);
            return true;
        }
        return false;
    }
}
