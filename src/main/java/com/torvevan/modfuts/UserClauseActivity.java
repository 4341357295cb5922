/*
 * Builds the user agreement screen in code on the shared privacy layout, without a title bar and
 * with the screen kept awake. The back view closes it, and the three text views are filled here
 * with a heading, a bold subheading and the agreement body, which takes the app name from
 * resources.
 */
package com.torvevan.modfuts;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Screen that shows the user agreement, opened from the consent dialog's 《用户协议》 link. It is
 * PrivacyActivity's twin on the shared activity_privacy layout: the three paragraphs of the XML
 * layout carry the whole text.
 */
public class UserClauseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_privacy);
        ((TextView) findViewById(R.id.title)).setText("用户协议");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is its only action, so the previous screen shows again.
                finish();
            }
        });

        ((TextView) findViewById(R.id.privacy_content_tv1)).setText("用户协议");

        TextView textView2 = findViewById(R.id.privacy_content_tv2);
        // Only the subheading is made bold, while the heading and body keep the layout's own
        // style.
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView2.setText("服务条款");

        ((TextView) findViewById(R.id.privacy_content_tv3)).setText("        欢迎使用" + getResources().getString(R.string.app_name)
                + "。本协议是您与示例城样本软件集团（以下简称“样本软件”）之间关于使用本软件的约定，请您在使用前仔细阅读。\n"
                + "        1. 本软件为您提供图片编辑服务：拍摄图像或从相册选择图片，进行裁剪、马赛克、文字、贴纸等编辑，并将编辑完成的图片保存至SD卡。\n"
                + "        2. 您应合法使用本软件，不得利用本软件制作、保存或传播违反法律法规、侵害他人合法权益的内容。您编辑的图片由您自行负责。\n"
                + "        3. 本软件免费提供，可能展示广告。因网络、设备等原因造成的服务中断，样本软件将尽力修复，但不承担由此产生的间接损失。\n"
                + "        4. 我们如何收集和使用您的信息，请见《隐私政策》。\n"
                + "        5. 样本软件可能修订本协议，修订后的协议在本软件内公布；您继续使用本软件，即表示您同意修订后的协议。\n"
                + "        如对本协议有任何问题，请通过privacy@sample-soft.example与我们联系。");
    }
}
