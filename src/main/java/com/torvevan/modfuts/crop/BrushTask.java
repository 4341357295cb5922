package com.torvevan.modfuts.crop;

import android.os.AsyncTask;

/**
 * Builds a brush's base bitmap off the UI thread: showBrushProgress runs before, and
 * onBrushApplied after, applyBrushInBackground.
 */
public abstract class BrushTask extends AsyncTask<Object, Void, Object> {

    protected abstract Object applyBrushInBackground(Object[] params);

    protected void showBrushProgress() {
    }

    protected void onBrushApplied(Object result) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        return applyBrushInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        showBrushProgress();
    }

    @Override
    protected void onPostExecute(Object result) {
        onBrushApplied(result);
    }
}
