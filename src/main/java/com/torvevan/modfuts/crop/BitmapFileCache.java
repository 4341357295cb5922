/*
 * Keeps one bitmap snapshot in its own PNG file in the cache directory and brings it back on
 * request. saveAsync copies the bitmap and writes it on a serial AsyncTask. refresh and
 * loadAsync read it back, but if that write is still running they set busy, show a non-cancelable
 * progress dialog and let onPostExecute deliver the bitmap once the file is complete. A loaded
 * bitmap either replaces the host's base bitmap or goes to a BitmapCallback, and the done listener
 * hears about every finished save.
 */
package com.torvevan.modfuts.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torvevan.modfuts.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileCache {

    private OnSaveDoneListener doneListener;
    private CropEditor host;

    /**
     * Shared by all instances, so clearCache deletes every snapshot file at once.
     */
    private static final String cacheDir;
    private static final FileFilter SINGLE_DAT_FILTER;
    /**
     * Ten random lowercase letters plus ".singledat", fixed for the life of the instance so that
     * save and load reach the same file.
     */
    private final String fileName;

    /**
     * Set by loadAsync while a save is running and cleared by refresh and on loadAsync's
     * immediate path, so onPostExecute uses the callback of the last waiting load.
     */
    private BitmapCallback pendingCallback;

    private boolean busy;
    private SaveBitmapTask saveTask;
    private ProgressDialog progressDialog;

    static {
        cacheDir = StorageDirs.getCacheDir();
        // Accepts only plain files whose names end in ".singledat", so clearCache leaves other
        // cache content alone.
        SINGLE_DAT_FILTER = new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return false;
                else if (!pathname.getName().matches("^.*\\.singledat$"))
                    return false;
                return true;
            }
        };
    }

    public BitmapFileCache(CropEditor host, OnSaveDoneListener doneListener) {
        this.busy = false;
        this.fileName = randomFileName() + ".singledat";
        // An AsyncTask instance runs only once, so saveAsync replaces this task after it has
        // started.
        this.saveTask = new SaveBitmapTask();
        this.doneListener = doneListener;
        this.host = host;
    }

    public static void clearCache() {
        File cacheFolder = new File(cacheDir);
        File[] cachedFiles = cacheFolder.listFiles(SINGLE_DAT_FILTER);
        if (cachedFiles != null) {
            for (int i = 0; i < cachedFiles.length; i++) {
                cachedFiles[i].delete();
            }
        }
    }

    /**
     * Runs on the background thread; IOException and OutOfMemoryError are logged and swallowed
     * here.
     */
    private void saveBitmap(Bitmap sourceBitmap) {
        File cacheFile = new File(cacheDir, fileName);
        try {
            BufferedOutputStream bos;
            new File(cacheDir).mkdirs();
            cacheFile.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
            sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
		}
        cacheFile.deleteOnExit();
        // The bitmap recycled here is the copy made in saveAsync, so the caller's bitmap stays
        // usable.
        sourceBitmap.recycle();
    }

    /**
     * Returns null when the file does not exist or decoding throws. When the file exists but
     * cannot be decoded, it falls back to the host's current bitmap.
     */
    private Bitmap loadBitmap() {
        File cacheFile = new File(cacheDir, fileName);
        Bitmap returnBitmap = null;

		try {
			if(cacheFile.exists()) {
                Bitmap decodeBitmap = BitmapFactory.decodeFile(cacheFile.toString());
				if(decodeBitmap != null) {
                    // Decoded bitmaps are immutable by default, so a mutable copy is made and the
                    // original recycled. If the copy fails, the decoded bitmap is returned as it
                    // is.
                    Bitmap mutableBitmap = decodeBitmap.copy(decodeBitmap.getConfig(), true);
					if(mutableBitmap != null) {
						decodeBitmap.recycle();
						decodeBitmap = mutableBitmap;
                    }
					returnBitmap = decodeBitmap;
                } else {
					returnBitmap = host.getCurrentBitmap();
                }
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return returnBitmap;
    }

    /**
     * Picks 10 letters uniformly from 26, giving names like "qhtzmaewkb"; the name is not checked
     * against existing files.
     */
    private String randomFileName() {
        int fileNameLength = 10;
        String randomChars = "abcdefghijklmnopqrstuvwxyz";
        String returnName = new String();
        for (int i = 0; i < fileNameLength; i++) {
            returnName += randomChars.charAt((int) (Math.random() * randomChars
                    .length()));
        }
        return returnName;
    }

    /**
     * Works like loadAsync without a callback: the loaded bitmap replaces the host's base bitmap,
     * and the crop view's image is redrawn.
     */
    public void refresh(){
        if(saveTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            busy = true;
            pendingCallback = null;
            Context ctx = host.getImageView().getContext();
            progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.pd1),
                    ctx.getString(R.string.pd2), true, false);
        } else {
            busy = false;
            Bitmap bp = loadBitmap();
            if(bp!=null)
            {
                host.replaceBaseBitmap(bp);
            }
            host.getCropView().getImageView().invalidate();
        }
    }

    class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        protected Void doInBackground(Bitmap ... params) {
            saveBitmap(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after every save, whether or not a load is waiting.
            if(doneListener != null) {
                doneListener.onSaveDone();
            }
            // busy means a refresh or loadAsync arrived during the save and is waiting behind the
            // progress dialog, until the latest save ends.
            if(busy && saveTask == this){
                busy = false;
                if(pendingCallback != null) {
                    pendingCallback.onBitmapReady(loadBitmap());
                } else {
                    Bitmap bp = loadBitmap();
                    if(bp!=null)
                    {
                        host.replaceBaseBitmap(bp);
                    }
                    host.getCropView().getImageView().invalidate();
                }

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
            }
        }
    }

    /**
     * Only non-null, unrecycled bitmaps with a known config are saved. Saving an immutable copy
     * lets the caller keep changing or recycling its own bitmap while the write runs.
     */
    public void saveAsync(Bitmap bp) {
        if(!saveTask.getStatus().equals(AsyncTask.Status.PENDING)){
            saveTask = new SaveBitmapTask();
        }
		try {
            if (bp != null && bp.getConfig() != null && !bp.isRecycled()) {
                Bitmap immutableCopy = bp.copy(bp.getConfig(), false);
                if (immutableCopy != null) {
                    saveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, immutableCopy);
                }
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
    }

    /**
     * The callback is invoked synchronously here when no save is running, otherwise from
     * onPostExecute, and it may receive null when loading fails.
     */
    public void loadAsync(BitmapCallback callback) {
        if(saveTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            busy = true;
            pendingCallback = callback;
            Context ctx = host.getImageView().getContext();
            progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.pd1),
                    ctx.getString(R.string.pd2), true, false);
        } else {
            busy = false;
            callback.onBitmapReady(loadBitmap());
            pendingCallback = null;
        }
    }

    public interface OnSaveDoneListener {
        void onSaveDone();
    }
}
