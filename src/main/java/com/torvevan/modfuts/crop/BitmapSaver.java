/*
 * Saves a copy of the crop editor's bitmap as a JPEG in a randomly named .dat file in the cache
 * directory, then reads it back into the CropEditor. save makes an immutable copy and writes it on
 * a SaveTask that runs on the serial AsyncTask executor. applyOrWait either applies the saved file
 * at once or, while the task is running, shows a progress dialog and sets the saving flag. In that
 * case the task's completion callback loads the file, applies it and dismisses the dialog.
 * clearCache deletes every .dat file in the directory, whichever instance wrote it.
 */
package com.torvevan.modfuts.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import cn.garrilix.lib.utils.ImageFileUtils;

import com.torvevan.modfuts.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class BitmapSaver {
    private static final String storageDir = StorageDirs.getCacheDir();
    private static final FileFilter dataFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return false;
            }
            return file.getName().matches("^.*\\.dat$");
        }
    };

    /**
     * Fixed for the life of the instance, so each save overwrites the same file and
     * loadSavedBitmap always reads the latest one.
     */
    private final String fileName = generateRandomName() + ".dat";
    /**
     * Set by applyOrWait when it has to wait for a running task; cleared by whichever path applies
     * the bitmap, so it is applied only once.
     */
    private boolean saving = false;
    private ProgressDialog progressDialog;
    private CropEditor controller;
    private SaveTask saveTask = new SaveTask();
    private int requestId;

    public BitmapSaver(int requestId, CropEditor controller) {
        this.controller = controller;
        this.requestId = requestId;
    }

    private void saveBitmap(Bitmap bitmap) {
        File file = null;
        try {
                // Creates the cache directory if it does not exist yet; the result is ignored, and
                // a failure shows up as an IOException from createNewFile.
                new File(storageDir).mkdirs();
            file = new File(storageDir, fileName);
            file.createNewFile();
            ImageFileUtils.saveBitmapUsingJpegTurbo(bitmap, 100, file.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        if (file != null) {
            // Marks the file for deletion when the JVM exits, even when writing failed part way.
            file.deleteOnExit();
        }
    }

    public static void clearCache() {
        File[] files = new File(storageDir).listFiles(dataFileFilter);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private boolean isTaskIdle() {
        // PENDING and FINISHED both count as idle, so a saver whose task never ran also reports
        // its file URI.
        return saveTask.getStatus() != SaveTask.Status.RUNNING;
    }

    private Bitmap loadSavedBitmap()
    {
        Bitmap output = null;
        try {
            File file = new File(storageDir, fileName);
            if (file.exists())
            {
                Bitmap mutableCopy = null;
                output = ImageFileUtils.loadBitmapSampleUsingJpegTurbo(-1, -1, file.toString());
                if (output == null) {
                    // If the file exists but cannot be decoded, the controller's current bitmap is
                    // returned instead of null.
                    return controller.getCurrentBitmap();
                } else {
                    // Editing needs a mutable bitmap; the decoded one is recycled only if the copy
                    // succeeded, otherwise it is returned as it is.
                    mutableCopy = output.copy(output.getConfig(), true);
                }
                if (mutableCopy != null) {
                    output.recycle();
                    output = mutableCopy;
                }
                return output;
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the file does not exist or loading threw, so callers must handle null.
        return null;
    }

    private String generateRandomName() {
        char c;
        String s = new String();
        for (int i = 0; i < 10; i++) {
            // Math.random() is below 1, so the offset is 0 to 25 and each character is a lowercase
            // letter from 'a' to 'z'.
            c = (char) (Math.random() * 26 + 'a');
            s += c;
        }
        return s;
    }

    public Uri getSavedUri() {
        // Returns null while a save is running, so callers never get a URI to a file that is still
        // being written.
        return isTaskIdle() ? Uri.fromFile(new File(storageDir, fileName))
                : null;
    }

    public void save(Bitmap bitmap){
        // An AsyncTask runs only once, so a started task is replaced before the next save.
        if(saveTask.getStatus() != (AsyncTask.Status.PENDING)){
            saveTask = new SaveTask();
        }
        Bitmap bitmapCopy = null;
        try
        {
            // Null, recycled or config-less bitmaps are skipped, and then no task starts.
            if ((bitmap != null) && (bitmap.getConfig() != null) && (!bitmap.isRecycled())) {
                // The background task writes this immutable copy, so the caller can go on changing
                // or recycling the original.
                bitmapCopy = bitmap.copy(bitmap.getConfig(), false);
                if (bitmapCopy != null) {
                    saveTask.executeOnExecutor(SaveTask.SERIAL_EXECUTOR, new Bitmap[] { bitmapCopy });
                }
            }
        }
        catch (OutOfMemoryError error) {
            error.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void applyOrWait() {
        // While saving, a non-cancelable progress dialog is shown; when the save completes the
        // saved bitmap is applied and the dialog dismissed.
        if(saveTask.getStatus() == (AsyncTask.Status.RUNNING)) {
            saving = true;
            Context context = controller.getImageView().getContext();
            progressDialog = ProgressDialog.show(context, context.getString(R.string.pd1), context.getString(R.string.pd2), true, false);
        }else {
            Bitmap bitmap;
            saving = false;
            // No save is running: apply whatever the last save left on disk; if there is none,
            // only the crop view is reset.
            bitmap = loadSavedBitmap();
            if (bitmap != null) {
                controller.replaceBaseBitmap(bitmap);
            }
            controller.getCropView().resetImageView();
        }
    }

    class SaveTask extends AsyncTask<Bitmap, Void, Void> {
        protected Void doSave(Bitmap... bitmaps) {
            saveBitmap(bitmaps[0]);
            return null;
        }

        protected void onSaveDone(Void result) {
            try
            {
                // Only applies the bitmap when applyOrWait found the task running; otherwise the
                // result waits for the next applyOrWait.
                if (saving) {
                    saving = false;
                    Bitmap bitmap = loadSavedBitmap();
                    if (bitmap != null) {
                        controller.replaceBaseBitmap(bitmap);
                    }
                    controller.getCropView().resetImageView();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            return doSave(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the latest save's end counts; saves run one after another on the serial
            // executor.
            if (saveTask == this) {
                onSaveDone(result);
            }
        }
    }

}
