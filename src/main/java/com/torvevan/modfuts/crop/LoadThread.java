/*
 * Background thread that loads a bitmap from a Uri at a requested size through BitmapLoader and
 * can also write a copy under a numbered name. It always ends by posting one message to the given
 * Handler with the bitmap and a result code.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.garrilix.lib.utils.ImageFileUtils;

import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.IOException;

public class LoadThread extends Thread {
    Context context;
    int height;
    Handler handler;
    private Bitmap result;
    boolean saveToFile;
    Uri uri;
    int width;

    public LoadThread(Context context, Uri uri, int width, int height, Handler handler, boolean saveToFile) {
        this.context = context;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.saveToFile = saveToFile;
    }

    @Override
    public void run() {
        int retWhat;
        try {
            this.result = BitmapLoader.loadBitmapOriented(this.context, this.uri, this.width, this.height, this.saveToFile);
            // Finds the face that the makeup steps of the one-key filters work on.
            MakeupProcessor.initMakeup(this.result);
            // Saving runs only when saveToFile is set and FeatureFlags.alwaysFalse returns true.
            if (this.saveToFile && FeatureFlags.alwaysFalse()) {
                // With base name n and the files n_1 and n_2 already taken, the copy is written as
                // n_3.
                String name = StorageDirs.newImageName();
                // Find the first numbered file name that is not taken yet.
                int i = 1;
                while (ImageSaver.fileExists(name + "_" + String.valueOf(i), FeatureFlags.getSaveType())) {
                    i++;
                }
                if (FeatureFlags.getSaveType() == 0) {
                    ImageFileUtils.a(this.context, this.result, StorageDirs.getSaveRoot(), name + "_" + String.valueOf(i), 0, 100);
                } else if (FeatureFlags.getSaveType() == 1) {
                    ImageFileUtils.a(this.context, this.result, StorageDirs.getSaveRoot(), name + "_" + String.valueOf(i), 1, 100);
                }
            }
            // 0 means success. A failure while saving still reaches the catch blocks after result
            // was set, so the message can carry a bitmap together with a negative code.
            retWhat = 0;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            retWhat = -5;
        } catch (ImageFormatException e2) {
            e2.printStackTrace();
            retWhat = -1;
        } catch (IOException e3) {
            e3.printStackTrace();
            retWhat = -2;
        } catch (Exception e4) {
            e4.printStackTrace();
            retWhat = -1;
        }
        // what is always 1; arg1 is 0, -1 for format or other errors, -2 for I/O errors or -5 for
        // out of memory; obj is null when loading failed.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this.result;
        msg.arg1 = retWhat;
        this.handler.sendMessage(msg);
    }
}
