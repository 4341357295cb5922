/*
 * Shows a privacy-consent dialog on first launch, then either opens TpjwzActivity directly or
 * loads a splash ad into the layout container with a 5-second timeout. The ad SDK callbacks
 * (onADPresent, onNoAD, onADTick, onADDismissed) and the lifecycle callbacks (onResume, onPause)
 * share a set of boolean flags. Together these flags decide when to start TpjwzActivity and
 * finish, and most of those paths first check that the activity is in the foreground. Permission
 * results for request codes 1023, 1024 and 1025 lead either to loading the ad or to jumping
 * straight on.
 */
package com.torvevan.modfuts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevan.modfuts.dialog.AlertDialogBuilder;
import com.torvevan.modfuts.dialog.PrefsStore;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class MySplashActivity extends Activity implements SplashADListener {
    /**
     * Replaced by a new SplashAD on every loadAd call, including each retry from onNoAD.
     */
    private SplashAD splashAD;
    private TextView skipView;
    private ImageView splashHolder;
    private ViewGroup adContainer;
    private long startTime = 0;
    private boolean adDismissed;
    private boolean adPresented;
    /**
     * True from onPause until the next onResume; the jump paths in tryJump, jumpToMain, onNoAD and
     * onADTick check it so they do not start TpjwzActivity while the activity is paused.
     */
    private boolean inBackground;
    /**
     * Set once by timeoutTask when no ad has been presented; after that, onADDismissed and
     * onADTick ignore the ad.
     */
    private boolean timedOut;
    /**
     * Two-step handshake used by tryJump: a call that finds it false only sets it, and a call that
     * finds it true performs the jump; onPause clears it and onResume sets it again.
     */
    public boolean jumpPending = false; // 标识要求跳转
    /**
     * Created in onCreate and set to null once the timeout is cancelled or has fired, so every
     * later use null-checks it.
     */
    Handler handler=null;
    public boolean resumed=false;
    public boolean paused=false;
    private boolean adFailed;
    /**
     * Same two-step handshake as jumpPending, but used by jumpToMain and onResume for the
     * ad-failed path; onPause clears it only when adFailed is set.
     */
    public boolean readyToJump=false;//true代表从激热广告页面返回到splash页面可以迅速jump
    /**
     * Counts reloads in onNoAD; failures seen with values 0 to 3 each retry, so the fifth failure
     * in a row is the one that gives up.
     */
    private int retryCount=0;
    //激热广告控制
    private void showSplash(){
        // The launch counter lives in the PrefsStore named "mskdm", the same store that holds the
        // privacy consent.
        PrefsStore prefsStore=new PrefsStore(this,"mskdm");
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Only on the single calendar day matched here does the counter gate the ad: counts 0 to 4
        // are incremented and skip the ad, so the first five launches jump straight on and the
        // sixth fetches it.
        if (2021 == year && 2 == month && day >= 26 && day <= 26) {
            //开启激热广告
            int rsplashCount=prefsStore.getRsplashCount();
            if(rsplashCount<=4){
                rsplashCount++;
                prefsStore.setRsplashCount(rsplashCount);
                this.checkPermissionsThenJump();
            }else{
                this.fetchAd();
                this.handler.postDelayed(this.timeoutTask,5000);
            }
        } else {
            //关闭激热广告
            int rsplashCount=prefsStore.getRsplashCount();
            // Off that day the counter is only raised from 0 to 1, and the ad is always fetched.
            if(rsplashCount<=0){
                rsplashCount++;
                prefsStore.setRsplashCount(rsplashCount);
            }
            this.fetchAd();
            // The timer starts right after fetchAd, so it also runs while a permission request
            // from fetchAd is still waiting for the user.
            this.handler.postDelayed(this.timeoutTask,5000);
        }

    }

    @SuppressLint("NewApi")
    private void checkPermissionsThenJump() {
        // On both branches this path starts TpjwzActivity and finishes without loading an ad; a
        // result for request code 1023 does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackList = new ArrayList<String>();
            if (lackList.size() == 0) {
                //不需要拉起广告
                startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
                MySplashActivity.this.finish();
            } else {
                String[] permissions = new String[lackList.size()];
                lackList.toArray(permissions);
                requestPermissions(permissions, 1023);
            }
        } else {
            //不需要拉起广告
            startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
            MySplashActivity.this.finish();
        }
    }

    /**
     * From API 23, READ_PHONE_STATE is a runtime permission, so it is checked before loading; on
     * older releases loadAd runs at once.
     */
    private void fetchAd(){
        //根据版本号确定是否要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        } else {
            loadAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        }
    }

    @SuppressLint("NewApi")
    private void requestPhoneStatePermission() {
        List<String> lackList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (lackList.size() == 0) {
            loadAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        } else {
            String[] permissions = new String[lackList.size()];
            lackList.toArray(permissions);
            // Code 1024 makes onRequestPermissionsResult call loadAd when the result arrives.
            requestPermissions(permissions, 1024);
        }
    }


    /**
     * Each call builds a fresh SplashAD with this activity as its listener, so all of the ad
     * callbacks below arrive here; fetchAndShowIn renders the ad into adContainer, with
     * skipContainer used as the skip view.
     */
    private void loadAd(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        startTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    /**
     * An empty results array has no denied entry, so it counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int ret : grantResults) {
            if (ret == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Does nothing if the ad is already showing. Otherwise it stops the timer and marks the
     * timeout, then jumps if the activity is in the foreground and has been resumed. Otherwise it
     * sets jumpPending, so that the next onResume, through tryJump, completes the jump.
     */
    Runnable timeoutTask=new Runnable() {
        @Override
        public void run() {
            //广告获取超时停止广告并且跳转主页
            if(adPresented){
                //广告已经拉取并且显示
            }else{
                //广告获取超时
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                    handler=null;
                }
                timedOut=true;
                if (!inBackground && resumed) {
                    startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
                    MySplashActivity.this.finish();
                } else {
                    jumpPending=true;
                }
            }
        }
    };


    private void showPrivacyDialog(){
        //弹出用户隐私条约对话框
        PrefsStore prefsStore=new PrefsStore(this,"mskdm");
        //判断用户是否同意了条约
        if(!prefsStore.isAgreePrivacy()){
            // The dialog cannot be cancelled, so the user must choose. Agreeing stores the consent
            // and continues to showSplash; refusing calls onBackPressed, which the back-key
            // interception in onKeyDown does not block.
            new AlertDialogBuilder(this).create().setCancelable(false).setTitle("服务条款和隐私政策提示")
                    .setMessage("欢迎使用本软件！" +
                "\n在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。" +
                    "\n另外为了更好地使用产品功能，需征求您的允许，获得以下权限：" +
                    "\n设备信息。用户根据不同的设备及系统版本来提供不同的功能和体验，获取产品的使用情况及bug信息，帮助我们不断改进产品功能和体验。" +
                    "\n存储。用户数据存储比如设置的存储等。" +
                    "\n")
                    .setPositiveButton("同意",new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                     prefsStore.setAgreePrivacy(true);
                     //跳转到激活广告页
                     MySplashActivity.this.showSplash();
                }

            }).setNegativeButton("不同意并退出>>",new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    MySplashActivity.this.onBackPressed();
                }

            }).show();
        }else{
            //继续进行激热广告的启动
            this.showSplash();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        this.setContentView(R.layout.activity_splash);
        adContainer = this.findViewById(R.id.splash_container);
        skipView = this.findViewById(R.id.skip_view);
        splashHolder = this.findViewById(R.id.splash_holder);
        // The handler must exist before showPrivacyDialog, because with consent already stored
        // showSplash runs synchronously and posts timeoutTask on it.
        this.handler=new Handler();
        this.showPrivacyDialog();//判断是否要显示用户隐私条约对话框

    }

    /**
     * The first call only arms readyToJump; a second call while it is set jumps, provided the
     * activity is in the foreground.
     */
    private void jumpToMain() {
        if (readyToJump) {
            if (!inBackground) {
                startActivity(new Intent(this, TpjwzActivity.class));
                MySplashActivity.this.finish();
            }
        } else {
            readyToJump = true;
        }
    }

    /**
     * Reached from onADDismissed and onResume. If the ad is skipped in the foreground, onResume
     * has already set jumpPending, so the jump is immediate. If the user left via the ad, onPause
     * cleared the flag, so dismissal only re-arms it and the jump happens on return.
     */
    private void tryJump() {
        if (jumpPending) {
            if (!inBackground) {
                startActivity(new Intent(this, TpjwzActivity.class));
                MySplashActivity.this.finish();
            }
        } else {
            jumpPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        inBackground = false;
        // tryJump runs before jumpPending is reset to true; reversing the order would make every
        // resume jump at once.
        if (jumpPending) {
            tryJump();//只有用户手动激热广告页返回时尝试跳转
        }
        jumpPending = true;
        if (this.readyToJump&&this.adFailed) {//广告获取失败，所有需要迅速跳转
            MySplashActivity.this.jumpToMain();
        } else {
            this.readyToJump = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键和Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming these key events keeps the back key from closing the splash screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        inBackground = true;
        // Clearing the flag makes a tryJump while paused only re-arm it instead of starting an
        // activity from the background.
        jumpPending = false;
        if (this.adFailed) {
            this.readyToJump = false;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // A denied 1024 request falls through to the last branch, so the ad is loaded either way;
        // 1023 jumps regardless of the results, and 1025 jumps only when everything was granted.
        if (requestCode == 1024 && allGranted(grantResults)) {
            loadAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        } else if(requestCode==1023){
            //不需要拉起广告
            startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
            MySplashActivity.this.finish();
        } else if(requestCode==1025&&allGranted(grantResults)){
            //不需要拉起广告
            startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
            MySplashActivity.this.finish();
        } else {
            loadAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
        }
    }
    @Override
    public void onADDismissed() {
        // After a timeout, timeoutTask has already handled navigation, so a late dismissal is
        // ignored.
        if(!timedOut){
            //广告还没有超时
            this.adDismissed=true;
            this.tryJump();
        }
    }

    @Override
    public void onNoAD(AdError error) {
        if(retryCount<=3) {
            //广告拉取失败
            retryCount++;
            loadAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);//重新拉取广告
        }else{
            //重新拉取超过三次失败，直接跳转
            this.adFailed=true;
            if (!inBackground) {
                startActivity(new Intent(MySplashActivity.this,TpjwzActivity.class));
                MySplashActivity.this.finish();
            }
        }
    }

    @Override
    public void onADPresent() {
        this.adPresented=true;//广告已展示，取消超时任务
        if (handler != null) {
            // Cancels the pending timeout; with handler null, timeoutTask's own cleanup is
            // skipped.
            handler.removeCallbacks(timeoutTask);
            handler=null;
        }
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
    }

    @Override
    public void onADClicked() {
    }
    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。 通过这个接口，开发者可以自行决定是否显示倒计时提示，或者还剩几秒的时候显示倒计时
     *
     * @param millisUntilFinished 剩余的时间
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // The countdown hides the last 2 seconds. For example, 4600 ms shows round(2.6) = 3 and
        // 2400 ms shows 0. Below 2000 ms the screen jumps early if jumpPending is set and the
        // activity is in the foreground.
        if(!adDismissed&&!timedOut){
            //广告还没有被跳过和超时
            if(millisUntilFinished>=2000){
                //剩余时间大于2秒时显示正常数字
                skipView.setText(String.format("点击跳过 %d", Math.round(((float)(millisUntilFinished-2000))/1000)));
            }else{
                //剩余时间小于2秒时显示0,并且跳转到主页面
                skipView.setText(String.format("点击跳过 %d", 0));
            }
            if (millisUntilFinished < 2000 && jumpPending && !inBackground) {
                //广告即将展示完毕直接跳转
                startActivity(new Intent(this,TpjwzActivity.class));
                MySplashActivity.this.finish();
            }
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        // Only logs the expiry timestamp; showing is already requested by fetchAndShowIn.
        Log.i("AD_DEMO", "SplashADFetch expireTimestamp:" + expireTimestamp);
    }
}
