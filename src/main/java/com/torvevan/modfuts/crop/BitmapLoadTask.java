/*
 * Blurs an image off the main thread and delivers it to an image view or to a callback. The task's
 * params are a source, which is either a Uri decoded at the crop size from FeatureFlags or a
 * Bitmap used as is, and an optional blur radius. decodeInBackground returns the blurred bitmap or
 * null, and showResult then runs on the main thread. The context and view are held weakly, so the
 * task does not keep them reachable; once the view is gone, neither a result nor a callback is
 * delivered.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torvevan.modfuts.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask {
    private WeakReference<Context> contextRef;
    private WeakReference<ImageView> viewRef;
    /**
     * May be null; when set, it receives the outcome and the view is not given the bitmap.
     */
    private LoadCallback callback;

    public interface LoadCallback {
        void onFailed();

        void onLoaded(Bitmap bitmap);
    }

    public BitmapLoadTask(Context context, ImageView view) {
        this(context, view, null);
    }

    public BitmapLoadTask(Context context, ImageView view, LoadCallback listener) {
        this.contextRef = new WeakReference(context);
        this.viewRef = new WeakReference(view);
        this.callback = listener;
    }

    private Context contextOf() {
        return (this.contextRef == null || this.contextRef.get() == null) ? null : (Context) this.contextRef.get();
    }

    private ImageView imageViewOf() {
        return (this.viewRef == null || this.viewRef.get() == null) ? null : (ImageView) this.viewRef.get();
    }

    /**
     * Returns null when the source is null, the context has been collected, decoding fails or the
     * image is too small; errors are printed, not thrown.
     */
    protected Bitmap decodeInBackground(Object... params) {
        Bitmap input = null;
        Bitmap result = null;
        Object source = params[0];
        // The radius can be any object and is parsed from its string form, defaulting to 50; it is
        // cast to int later, so 12.7 blurs with radius 12.
        float blurRadius = params.length >= 2 ? Float.valueOf(params[1].toString()).floatValue() : 50.0f;
        if (params.length >= 3) {
            // the third parameter is parsed but its value is not used
            Float.valueOf(params[2].toString()).floatValue();
        }
        if (source != null) {
            Context context = contextOf();
            if (context != null) {
                if (source instanceof Uri) {
                    try {
                        int[] r = FeatureFlags.getCropSize();
                        input = BitmapLoader.loadBitmap(context, (Uri) source, r[0], r[1]);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (source instanceof Bitmap) {
                    input = (Bitmap) source;
                }
                // Blurs only images at least 30% of the screen width and at least 300 pixels on
                // each side: on a 1080-pixel-wide screen a 1000×250 image is skipped because of
                // its height.
                if (input != null && !input.isRecycled() && ((double) input.getWidth()) >= ScreenUtil.getScreenWidth() * 0.3d && input.getWidth() >= 300 && input.getHeight() >= 300) {
                    try {
                        result = StackBlur.blurBitmap(input, 255, (int) blurRadius);
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    protected void showResult(Bitmap result) {
        ImageView view = imageViewOf();
        if (view == null) {
            return;
        }
        // A null result is reported only to a callback; with no callback the view keeps whatever
        // image it had.
        if (result == null) {
            if (this.callback != null) {
                this.callback.onFailed();
            }
        } else if (this.callback != null) {
            this.callback.onLoaded(result);
        } else {
            view.setImageBitmap(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Bitmap) result);
    }
}
