package com.torvevan.modfuts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FeatureFlags;
import com.torvevan.modfuts.crop.ImageSaver;
import com.torvevan.modfuts.crop.SdCardMonitor;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.effectlib.BaseEffect;
import com.torvevan.modfuts.effectlib.EffectManager;

/**
 * The editor screen: builds the EditorPanel, loads the photo named by the intent in the
 * background and hands it to the edit session as the first history step.
 */
public class FirstActivity extends Activity {
    /**
     * -1 unless the editor was opened from a pk entrance.
     */
    public static int pkEntranceIndex = -1;
    public static boolean isPickMode = false;
    public static boolean isFromCamera = false;
    /**
     * An effect array to apply once; the panel resets it to 0 after the effect.
     */
    public int effectArrayId = 0;
    private EditorPanel panel;
    private ImageSaver loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isFromCamera = intent.getBooleanExtra("pwcamera", false);
        isPickMode = Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction());
        SdCardMonitor.checkStorageMounted(this);
        SdCardMonitor.register(this);

        panel = new EditorPanel();
        panel.init(this, getResources().getConfiguration().orientation);
        // A material to offer at saving: an effect type's name, its flags and where it came from.
        panel.setPendingData(intent.getStringExtra("filePath"), intent.getIntExtra("mode", 0), intent.getStringExtra("sourceUri"));

        int[] size = FeatureFlags.getCropSize();
        loader = new ImageSaver(size[0], size[1]);
        loader.setContext(this);
        loader.setResultCallback(new ImageSaver.ResultCallback() {
            @Override
            public void onResult(int error, Bitmap bitmap) {
                if (error == 0 && bitmap != null) {
                    panel.getEditSession().initialize(panel, bitmap);
                    // A photo marked saved before loading stays saved after its first step.
                    boolean saved = panel.getHistoryManager().isSavedState();
                    panel.getHistoryManager().push(bitmap);
                    if (saved) {
                        panel.getHistoryManager().setPending(true, null);
                    }
                } else {
                    ToastUtil.showShort(R.string.oom_retry);
                    finish();
                }
            }
        });
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loader.onResult(msg.arg1, (Bitmap) msg.obj);
                return true;
            }
        });
        // The photo is fitted to the image view's size, so it loads once the first layout is done.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                loader.saveFromIntent(handler);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
            panel.getEditSession().setBubbleText(data.getStringExtra("text_bubble_pre_str"));
        } else {
            panel.getEditSession().resetEditingFlag();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1028 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            panel.showSaveDialog();
        }
    }

    /**
     * A running effect is cancelled unless it keeps the back key; otherwise the panel decides
     * whether to ask about saving.
     */
    @Override
    public void onBackPressed() {
        BaseEffect effect = EffectManager.currentEffect;
        if (effect != null) {
            if (!effect.disableBackKey() && effect.onCancel()) {
                panel.finishEffect(effect);
            }
        } else {
            panel.handleBack();
        }
    }

    @Override
    protected void onDestroy() {
        SdCardMonitor.unregister(this);
        panel.releaseMemory();
        super.onDestroy();
    }
}
