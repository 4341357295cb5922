/*
 * Shows a fixed privacy notice, written in Chinese, as a read-only screen whose only action is to
 * leave it. onCreate hides the title bar, keeps the screen on and inflates activity_privacy. It
 * fills the title and the first three paragraphs from views in that layout, then builds every
 * later paragraph as a new TextView in code and adds it to the RelativeLayout content_rl. Each new
 * view is chained BELOW the view added just before it by resource id, so the on-screen order comes
 * from that chain of ids and not from the variable names. The back view closes the activity with
 * finish(), and nothing is saved or handed back to other code.
 */
package com.torvevan.modfuts;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The Activity keeps just two view fields. All other views are locals in onCreate, so they are
 * rebuilt from scratch each time the activity is created, including after a configuration change
 * such as rotation.
 */
public class PrivacyActivity extends Activity {

    /**
     * Assigned once in onCreate from the inflated layout. Its click listener is its only job, and
     * the field stays null until setContentView and findViewById have run.
     */
    private ImageView backButton;
    /**
     * Holds the header text view from the layout. Its text is set in code, so any text given in
     * the XML for R.id.title is replaced at runtime.
     */
    private TextView titleView;

    /**
     * Builds the whole screen in one pass. The calls must run in this order: window features, then
     * the content view, then lookups by id, then the code-made paragraphs in anchor order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires the super call. Leaving it out makes the framework throw
        // SuperNotCalledException when onCreate returns.
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added. Moving this line below
        // setContentView makes the platform throw an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing the same value as both flags and mask turns on only this bit and leaves every
        // other window flag as it was. The screen then stays awake while this window is visible,
        // even if the user reads for a long time.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every findViewById below searches this inflated hierarchy. Before this call they return
        // null, and the first method call on such a null view throws a NullPointerException.
        setContentView(R.layout.activity_privacy);
        // findViewById is generic, so the cast to TextView happens at this assignment. If
        // R.id.title were some other kind of view in the layout, a ClassCastException would be
        // thrown here.
        titleView = findViewById(R.id.title);
        titleView.setText("隐私政策");

        // The back view is only an ImageView, so it is made clickable by giving it a listener
        // rather than by its type.
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this activity and shows the one below it in the task. No
                // setResult call is made, so a caller that started it for a result receives
                // RESULT_CANCELED.
                finish();
            }
        });

        // Must be a RelativeLayout, because every code-made paragraph uses
        // RelativeLayout.LayoutParams with a BELOW rule. If content_rl is missing from the layout,
        // the first addView call throws a NullPointerException.
        RelativeLayout contentLayout = findViewById(R.id.content_rl);

        // The first three paragraph views come from the XML layout. Their size, colour and
        // position are set there, and only their text, plus bold on the second one, is set here.
        TextView textView1 = findViewById(R.id.privacy_content_tv1);
        textView1.setText("隐私政策");

        TextView textView2 = findViewById(R.id.privacy_content_tv2);
        // defaultFromStyle(BOLD) returns the bold form of the default font family. It replaces any
        // typeface this view got from XML, which makes it a bold section heading.
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView2.setText("引言");

        TextView  textView3 = findViewById(R.id.privacy_content_tv3);
        // TextView has no first-line indent setting, so the leading ASCII spaces make the indent.
        // Adding or removing spaces changes the indent width, and the same holds for every later
        // paragraph that starts with spaces.
        textView3.setText("        示例城样本软件集团，以下简称“样本软件”，本公司非常重视用户的隐私。您在使用我们的服务时，我们可能会收集和使用某些必要的相关信息，来保证服务的正常实用。我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用、储存和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。本《隐私政策》与您所使用的样本软件产品息息相关，希望您仔细阅读，在需要时，按照本《隐私政策》的指引，作出您认为适当的选择。本《隐私政策》中涉及的相关技术词汇，我们尽量以简明扼要的表述，并提供进一步说明，以便您的理解。");

        // From here on, each paragraph follows one pattern: give it a fixed resource id, place it
        // BELOW the previous id, add a 10 px top margin, black text, 15 dip size, then add it to
        // contentLayout. If the anchor id is not a sibling in contentLayout, RelativeLayout drops the rule and the view
        // lands at the top, overlapping the first paragraph.
        TextView  textView4 = new TextView(this);
        // This id must be unique in contentLayout and must match the BELOW rule of the next paragraph.
        // Reusing an id makes both rules resolve to the same view, and the views overlap.
        textView4.setId(R.id.privacy_content_tv4);
        // Each paragraph needs its own LayoutParams object, because the BELOW rule is stored
        // inside it. If one instance were shared, every view would carry the same last-set anchor
        // and they would pile onto one spot.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        // setMargins takes left, top, right and bottom in raw pixels, not dp. On a screen with
        // density 2.0 these 10 px look like 5 dp, and at density 3.0 they look like about 3.3 dp,
        // so the gap shrinks on denser screens.
        lp1.setMargins(0, 10, 0, 0);
        lp1.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv3);
        // The params are set before addView because addView(child) keeps the params the child
        // already has. If the view had no params, the parent would make default ones with no BELOW
        // rule, and the view would sit at the top.
        textView4.setLayoutParams(lp1);
        //设置字体颜色 setTextColor
        textView4.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // COMPLEX_UNIT_DIP, set just above, scales only by screen density: 15 dip becomes 30 px at
        // density 2.0. Unlike sp units, it ignores the user's system font-size setting for all
        // these paragraphs.
        textView4.setText("        您使用或继续使用我们的服务，即意味着同意我们按照本《隐私政策》收集、使用、储存和分享您的相关信息。");
        // addView appends to the end of the child list, which sets the drawing order. The vertical
        // position comes only from the BELOW rule on this view's params.
        contentLayout.addView(textView4);

        TextView  textView5 = new TextView(this);
        textView5.setId(R.id.privacy_content_tv5);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp2.setMargins(0, 10, 0, 0);
        // Each anchor is the id given just before to the previous view. Keeping this one-step link
        // for every paragraph is what produces a single top-to-bottom column.
        lp2.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv4);
        textView5.setLayoutParams(lp2);
        //设置字体颜色 setTextColor
        textView5.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // This contact paragraph is plain text set in code. Nothing here turns it into a link, so
        // tapping it does nothing unless the view's default style does so.
        textView5.setText("        如对本《隐私政策》或相关事宜有任何问题，请通过privacy@sample-soft.example与我们联系。");
        contentLayout.addView(textView5);

        TextView  textView6 = new TextView(this);
        textView6.setId(R.id.privacy_content_tv6);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp3.setMargins(0, 10, 0, 0);
        lp3.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv5);
        textView6.setLayoutParams(lp3);
        //设置字体颜色 setTextColor
        textView6.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // A single space gives the view one line of text height. Together with its own 10 px top
        // margin, this blank view opens a visible gap before the next bold section heading.
        textView6.setText(" ");
        contentLayout.addView(textView6);

        TextView  textView7 = new TextView(this);
        textView7.setId(R.id.privacy_content_tv7);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp4.setMargins(0, 10, 0, 0);
        lp4.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv6);
        textView7.setLayoutParams(lp4);
        //设置字体颜色 setTextColor
        textView7.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Bold is applied only to section headings. Across the screen these are textView2,
        // textView7, textView27, textView30 and textView41, and every other paragraph keeps the
        // regular weight.
        textView7.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Bold section heading; the item views that follow stay in regular weight.
        textView7.setText("我们可能收集的信息");
        contentLayout.addView(textView7);

        TextView  textView8 = new TextView(this);
        textView8.setId(R.id.privacy_content_tv8);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp5.setMargins(0, 10, 0, 0);
        lp5.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv7);
        textView8.setLayoutParams(lp5);
        //设置字体颜色 setTextColor
        textView8.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView8.setText("        我们提供服务时，可能会收集、储存和使用下列与您有关的信息。如果您不提供相关信息，可能无法享受我们提供的某些服务，或者无法达到相关服务拟达到的效果。");
        contentLayout.addView(textView8);

        TextView  textView9 = new TextView(this);
        textView9.setId(R.id.privacy_content_tv9);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp6.setMargins(0, 10, 0, 0);
        lp6.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv8);
        textView9.setLayoutParams(lp6);
        //设置字体颜色 setTextColor
        textView9.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // This subheading is set in regular weight. Only the views given setTypeface with BOLD
        // appear bold, so the same look would have to be added here for it to stand out.
        textView9.setText("您提供的信息");
        contentLayout.addView(textView9);

        TextView  textView10 = new TextView(this);
        // From here the resource ids switch to the privacy_content_tv_N form with an underscore.
        // The BELOW rule of the next view must name this exact spelling, as it does in lp8.
        textView10.setId(R.id.privacy_content_tv_10);
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp7.setMargins(0, 10, 0, 0);
        lp7.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv9);
        textView10.setLayoutParams(lp7);
        //设置字体颜色 setTextColor
        textView10.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // The leading spaces here are fewer than in the first paragraphs, so this line is indented
        // less than the opening text.
        textView10.setText("      您通过我们的服务向其他方提供的共享信息，以及您使用我们的服务时所储存的信息");
        contentLayout.addView(textView10);

        TextView  textView11 = new TextView(this);
        textView11.setId(R.id.privacy_content_tv_11);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp8.setMargins(0, 10, 0, 0);
        // Anchors to the underscore form of the id set on textView10 above. Using the form without
        // the underscore would point at a different id, or at none.
        lp8.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_10);
        textView11.setLayoutParams(lp8);
        //设置字体颜色 setTextColor
        textView11.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView11.setText("其他方分享的您的信息");
        contentLayout.addView(textView11);

        TextView  textView12 = new TextView(this);
        textView12.setId(R.id.privacy_content_tv_12);
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp9.setMargins(0, 10, 0, 0);
        lp9.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_11);
        textView12.setLayoutParams(lp9);
        //设置字体颜色 setTextColor
        textView12.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView12.setText("      其他方使用我们的服务时所提供有关您的共享信息");
        contentLayout.addView(textView12);

        TextView  textView13 = new TextView(this);
        textView13.setId(R.id.privacy_content_tv_13);
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp10.setMargins(0, 10, 0, 0);
        lp10.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_12);
        textView13.setLayoutParams(lp10);
        //设置字体颜色 setTextColor
        textView13.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Regular-weight subheading that starts the part about information gathered during use.
        // The items that follow are plain paragraphs with no indent.
        textView13.setText("我们获取的您的信息");
        contentLayout.addView(textView13);

        TextView  textView14 = new TextView(this);
        textView14.setId(R.id.privacy_content_tv_14);
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp11.setMargins(0, 10, 0, 0);
        lp11.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_13);
        textView14.setLayoutParams(lp11);
        //设置字体颜色 setTextColor
        textView14.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView14.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView14.setText("      您使用服务时我们或者其他方可能收集如下信息：");
        contentLayout.addView(textView14);

        TextView  textView15 = new TextView(this);
        textView15.setId(R.id.privacy_content_tv_15);
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp12.setMargins(0, 10, 0, 0);
        lp12.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_14);
        textView15.setLayoutParams(lp12);
        //设置字体颜色 setTextColor
        textView15.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView15.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Heading-like lead-in line with no indent. The two paragraphs after it list the kinds of
        // collected information one per view.
        textView15.setText("日志信息，指您使用我们的服务时，系统可能通过我们自己的统计或其他方式自动采集的技术信息，包括：");
        contentLayout.addView(textView15);

        TextView  textView16 = new TextView(this);
        textView16.setId(R.id.privacy_content_tv_16);
        RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp13.setMargins(0, 10, 0, 0);
        lp13.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_15);
        textView16.setLayoutParams(lp13);
        //设置字体颜色 setTextColor
        textView16.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView16.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView16.setText("设备或软件信息，例如您的移动设备、网页浏览器或用于接入我们服务的其他程序所提供的配置信息、您的IP地址和移动设备所用的版本和设备识别码；");
        contentLayout.addView(textView16);

        TextView  textView17 = new TextView(this);
        textView17.setId(R.id.privacy_content_tv_17);
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp14.setMargins(0, 10, 0, 0);
        lp14.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_16);
        textView17.setLayoutParams(lp14);
        //设置字体颜色 setTextColor
        textView17.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView17.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView17.setText("在使用我们服务时搜索或浏览的信息，例如您使用的网页搜索词语、访问的社交媒体页面url地址，以及您在使用我们服务时浏览或要求提供的其他信息和内容详情；");
        contentLayout.addView(textView17);

        // The variable and id numbers jump from 17 to 20, but the chain does not break, because
        // this view anchors to privacy_content_tv_17, the last id actually added.
        TextView  textView20 = new TextView(this);
        textView20.setId(R.id.privacy_content_tv_20);
        RelativeLayout.LayoutParams lp18 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp18.setMargins(0, 10, 0, 0);
        lp18.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_17);
        textView20.setLayoutParams(lp18);
        //设置字体颜色 setTextColor
        textView20.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView20.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView20.setText("APP产品信息");
        contentLayout.addView(textView20);

        // Uses id privacy_content_tv_201, which was placed between 20 and 21. It works only
        // because it anchors to tv_20 and textView21 in turn anchors to tv_201.
        TextView  textView201 = new TextView(this);
        textView201.setId(R.id.privacy_content_tv_201);
        RelativeLayout.LayoutParams lp181 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp181.setMargins(0, 10, 0, 0);
        lp181.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_20);
        textView201.setLayoutParams(lp181);
        //设置字体颜色 setTextColor
        textView201.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView201.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);


        // Plain paragraph naming the third-party ad SDKs and their purpose. It is text only; the
        // screen does not start or configure those SDKs.
        textView201.setText("第三方SDK名称，我们使用了百度联盟广告和腾讯优量汇，主要目的是提供商业化效果广告投放资源。");
        contentLayout.addView(textView201);

        TextView  textView21 = new TextView(this);
        textView21.setId(R.id.privacy_content_tv_21);
        RelativeLayout.LayoutParams lp19 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp19.setMargins(0, 10, 0, 0);
        // Anchors to the inserted tv_201 rather than tv_20. Pointing this back at tv_20 would put
        // textView21 and textView201 in the same slot, overlapping.
        lp19.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_201);
        textView21.setLayoutParams(lp19);
        //设置字体颜色 setTextColor
        textView21.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView21.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Builds the sentence by adding the app_name string resource in front of a fixed suffix.
        // Renaming the app, or a localized app_name, changes this line with no edit here.
        textView21.setText(getResources().getString(R.string.app_name)+"APP可能涉及到以下的权限：");
        contentLayout.addView(textView21);

        TextView  textView22 = new TextView(this);
        textView22.setId(R.id.privacy_content_tv_22);
        RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp20.setMargins(0, 10, 0, 0);
        lp20.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_21);
        textView22.setLayoutParams(lp20);
        //设置字体颜色 setTextColor
        textView22.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView22.setText("访问网络wifi，比如：检查更新或者请求数据服务；");
        contentLayout.addView(textView22);

        // Id privacy_content_tv_88 is placed between tv_22 and tv_23. Its position comes from
        // anchoring to tv_22 and from textView23 anchoring to tv_88, not from the number.
        TextView  textView88 = new TextView(this);
        textView88.setId(R.id.privacy_content_tv_88);
        RelativeLayout.LayoutParams lp188 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp188.setMargins(0, 10, 0, 0);
        lp188.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_22);
        textView88.setLayoutParams(lp188);
        //设置字体颜色 setTextColor
        textView88.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView88.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Permission item for camera use, shown as its own regular-weight paragraph in the
        // permission list.
        textView88.setText("访问摄像头，比如：拍摄图像，然后进行马赛克编辑；");
        contentLayout.addView(textView88);

        TextView  textView23 = new TextView(this);
        textView23.setId(R.id.privacy_content_tv_23);
        RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp21.setMargins(0, 10, 0, 0);
        // Anchors to the inserted tv_88. textView23 therefore appears after the camera item, not
        // directly after textView22.
        lp21.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_88);
        textView23.setLayoutParams(lp21);
        //设置字体颜色 setTextColor
        textView23.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView23.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView23.setText("外部存储，读写文件，比如：从SD卡读取用户相册的图片，以及保存编辑完成之后的图片至SD卡；");
        contentLayout.addView(textView23);

        // Numbering skips 24, but this view anchors to tv_23, the id actually added just before,
        // so no gap appears in the layout.
        TextView  textView25 = new TextView(this);
        textView25.setId(R.id.privacy_content_tv_25);
        RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp23.setMargins(0, 10, 0, 0);
        lp23.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_23);
        textView25.setLayoutParams(lp23);
        //设置字体颜色 setTextColor
        textView25.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView25.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView25.setText("访问电话状态，比如：获得手机设备的唯一标识用于统计服务。");
        contentLayout.addView(textView25);

        TextView  textView26 = new TextView(this);
        textView26.setId(R.id.privacy_content_tv_26);
        RelativeLayout.LayoutParams lp24 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp24.setMargins(0, 10, 0, 0);
        lp24.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_25);
        textView26.setLayoutParams(lp24);
        //设置字体颜色 setTextColor
        textView26.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView26.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Spacer line: a single space plus the 10 px margin separates the permission list from the
        // next bold heading.
        textView26.setText(" ");
        contentLayout.addView(textView26);

        TextView  textView27 = new TextView(this);
        textView27.setId(R.id.privacy_content_tv_27);
        RelativeLayout.LayoutParams lp25 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp25.setMargins(0, 10, 0, 0);
        lp25.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_26);
        textView27.setLayoutParams(lp25);
        //设置字体颜色 setTextColor
        textView27.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView27.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Bold heading for the section on how information is collected.
        textView27.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        textView27.setText("我们可能如何收集信息");
        contentLayout.addView(textView27);

        TextView  textView28 = new TextView(this);
        textView28.setId(R.id.privacy_content_tv_28);
        RelativeLayout.LayoutParams lp26 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp26.setMargins(0, 10, 0, 0);
        lp26.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_27);
        textView28.setLayoutParams(lp26);
        //设置字体颜色 setTextColor
        textView28.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView28.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Plain paragraph about collection through a third-party analytics service. As with the ad
        // SDKs, this is text only and starts no analytics here.
        textView28.setText("      我们或我们的第三方合作伙伴，可能通过百度统计收集和使用您的信息，并将该等信息储存为日志信息，并用于为您提供更个性化的用户体验和服务。");
        contentLayout.addView(textView28);

        TextView  textView29 = new TextView(this);
        textView29.setId(R.id.privacy_content_tv_29);
        RelativeLayout.LayoutParams lp27 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp27.setMargins(0, 10, 0, 0);
        lp27.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_28);
        textView29.setLayoutParams(lp27);
        //设置字体颜色 setTextColor
        textView29.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView29.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Blank spacer before the next bold heading, built the same way as the other single-space
        // views.
        textView29.setText(" ");
        contentLayout.addView(textView29);

        TextView  textView30 = new TextView(this);
        textView30.setId(R.id.privacy_content_tv_30);
        RelativeLayout.LayoutParams lp28 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp28.setMargins(0, 10, 0, 0);
        lp28.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_29);
        textView30.setLayoutParams(lp28);
        //设置字体颜色 setTextColor
        textView30.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView30.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Bold heading for the section on how information is used. The usage items after it are
        // plain paragraphs.
        textView30.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        textView30.setText("我们可能如何使用信息");
        contentLayout.addView(textView30);

        TextView  textView31 = new TextView(this);
        textView31.setId(R.id.privacy_content_tv_31);
        RelativeLayout.LayoutParams lp29 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp29.setMargins(0, 10, 0, 0);
        lp29.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_30);
        textView31.setLayoutParams(lp29);
        //设置字体颜色 setTextColor
        textView31.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Lead-in sentence for the list of uses. Each use that follows is its own TextView, and
        // none has list markers or indent.
        textView31.setText("      我们可能将在向您提供服务的过程之中所收集的信息用作下列用途：");
        contentLayout.addView(textView31);

        TextView  textView32 = new TextView(this);
        textView32.setId(R.id.privacy_content_tv_32);
        RelativeLayout.LayoutParams lp30 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp30.setMargins(0, 10, 0, 0);
        lp30.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_31);
        textView32.setLayoutParams(lp30);
        //设置字体颜色 setTextColor
        textView32.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView32.setText("向您提供服务；");
        contentLayout.addView(textView32);

        TextView  textView33 = new TextView(this);
        textView33.setId(R.id.privacy_content_tv_33);
        RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp31.setMargins(0, 10, 0, 0);
        lp31.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_32);
        textView33.setLayoutParams(lp31);
        //设置字体颜色 setTextColor
        textView33.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView33.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView33.setText("帮助我们设计新服务，改善我们现有服务；");
        contentLayout.addView(textView33);

        TextView  textView34 = new TextView(this);
        textView34.setId(R.id.privacy_content_tv_34);
        RelativeLayout.LayoutParams lp32 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp32.setMargins(0, 10, 0, 0);
        lp32.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_33);
        textView34.setLayoutParams(lp32);
        //设置字体颜色 setTextColor
        textView34.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView34.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Long items like this wrap over several lines. Within RelativeLayout, WRAP_CONTENT width
        // is capped at the parent's available width, so the text wraps instead of running off the
        // screen.
        textView34.setText("使我们更加了解您如何接入和使用我们的服务，从而针对性地回应您的个性化需求，例如语言设定、位置设定、个性化的帮助服务和指示，或对您和其他用户作出其他方面的回应；");
        contentLayout.addView(textView34);

        TextView  textView35 = new TextView(this);
        textView35.setId(R.id.privacy_content_tv_35);
        RelativeLayout.LayoutParams lp33 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp33.setMargins(0, 10, 0, 0);
        lp33.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_34);
        textView35.setLayoutParams(lp33);
        //设置字体颜色 setTextColor
        textView35.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView35.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView35.setText("向您提供与您更加相关的广告以替代普遍投放的广告；");
        contentLayout.addView(textView35);

        TextView  textView36 = new TextView(this);
        textView36.setId(R.id.privacy_content_tv_36);
        RelativeLayout.LayoutParams lp34 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp34.setMargins(0, 10, 0, 0);
        lp34.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_35);
        textView36.setLayoutParams(lp34);
        //设置字体颜色 setTextColor
        textView36.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView36.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView36.setText("评估我们服务中的广告和其他促销及推广活动的效果，并加以改善；");
        contentLayout.addView(textView36);

        TextView  textView37 = new TextView(this);
        textView37.setId(R.id.privacy_content_tv_37);
        RelativeLayout.LayoutParams lp35 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp35.setMargins(0, 10, 0, 0);
        lp35.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_36);
        textView37.setLayoutParams(lp35);
        //设置字体颜色 setTextColor
        textView37.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView37.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView37.setText("软件认证或管理软件升级；");
        contentLayout.addView(textView37);

        TextView  textView38 = new TextView(this);
        textView38.setId(R.id.privacy_content_tv_38);
        RelativeLayout.LayoutParams lp36 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp36.setMargins(0, 10, 0, 0);
        lp36.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_37);
        textView38.setLayoutParams(lp36);
        //设置字体颜色 setTextColor
        textView38.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView38.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView38.setText("让您参与有关我们产品和服务的调查；");
        contentLayout.addView(textView38);

        TextView  textView39 = new TextView(this);
        textView39.setId(R.id.privacy_content_tv_39);
        RelativeLayout.LayoutParams lp37 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp37.setMargins(0, 10, 0, 0);
        lp37.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_38);
        textView39.setLayoutParams(lp37);
        //设置字体颜色 setTextColor
        textView39.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView39.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // The longest paragraph on the screen. Its height grows with the number of wrapped lines,
        // and every view below it moves down because each hangs off the one above.
        textView39.setText("为了让您有更好的体验、改善我们的服务或您同意的其他用途，在符合相关法律法规的前提下，我们可能将通过某一项服务所收集的信息，以汇集信息或者个性化的方式，用于我们的其他服务。例如，在您使用我们的一项服务时所收集的信息，可能在另一服务中用于向您提供特定内容，或向您展示与您相关的、非普遍推送的信息。如果我们在相关服务中提供了相应选项，您也可以授权我们将该服务所提供和储存的信息用于我们的其他服务。");
        contentLayout.addView(textView39);

        TextView  textView40 = new TextView(this);
        textView40.setId(R.id.privacy_content_tv_40);
        RelativeLayout.LayoutParams lp38 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp38.setMargins(0, 10, 0, 0);
        lp38.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_39);
        textView40.setLayoutParams(lp38);
        //设置字体颜色 setTextColor
        textView40.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView40.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Blank spacer that separates the usage list from the final bold section.
        textView40.setText(" ");
        contentLayout.addView(textView40);

        TextView  textView41 = new TextView(this);
        textView41.setId(R.id.privacy_content_tv_41);
        RelativeLayout.LayoutParams lp39 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp39.setMargins(0, 10, 0, 0);
        lp39.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_40);
        textView41.setLayoutParams(lp39);
        //设置字体颜色 setTextColor
        textView41.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView41.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Last bold heading on the screen, for the section on privacy safeguards.
        textView41.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        textView41.setText("隐私政策保障");
        contentLayout.addView(textView41);

        TextView  textView42 = new TextView(this);
        textView42.setId(R.id.privacy_content_tv_42);
        RelativeLayout.LayoutParams lp40 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp40.setMargins(0, 10, 0, 0);
        lp40.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_41);
        textView42.setLayoutParams(lp40);
        //设置字体颜色 setTextColor
        textView42.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView42.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Lead-in sentence for the final list of exceptions, indented with leading spaces like the
        // other lead-in paragraphs.
        textView42.setText("      我们仅在本《隐私政策》所述目的所必需的期间和法律法规要求的时限内保留您的个人信息。除以下情形之外，未经您同意，本公司不会与任何第三方分享您的个人信息：");
        contentLayout.addView(textView42);

        TextView  textView43 = new TextView(this);
        textView43.setId(R.id.privacy_content_tv_43);
        RelativeLayout.LayoutParams lp41 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp41.setMargins(0, 10, 0, 0);
        lp41.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_42);
        textView43.setLayoutParams(lp41);
        //设置字体颜色 setTextColor
        textView43.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView43.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView43.setText("由于您将设备密码告知他人或与他人共享设备，由此导致的任何个人资料泄露；");
        contentLayout.addView(textView43);

        TextView  textView44 = new TextView(this);
        textView44.setId(R.id.privacy_content_tv_44);
        RelativeLayout.LayoutParams lp42 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp42.setMargins(0, 10, 0, 0);
        lp42.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_43);
        textView44.setLayoutParams(lp42);
        //设置字体颜色 setTextColor
        textView44.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView44.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView44.setText("任何黑客政击、计算机病毒侵入或发作、政府部门管制和其他不可抗力等造成的个人资料泄露、丢失、被盗用或被窜改等；");
        contentLayout.addView(textView44);

        TextView  textView45 = new TextView(this);
        textView45.setId(R.id.privacy_content_tv_45);
        RelativeLayout.LayoutParams lp43 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp43.setMargins(0, 10, 0, 0);
        lp43.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_44);
        textView45.setLayoutParams(lp43);
        //设置字体颜色 setTextColor
        textView45.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView45.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView45.setText("遵守适用的法律法规；");
        contentLayout.addView(textView45);

        TextView  textView46 = new TextView(this);
        textView46.setId(R.id.privacy_content_tv_46);
        RelativeLayout.LayoutParams lp44 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp44.setMargins(0, 10, 0, 0);
        lp44.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_45);
        textView46.setLayoutParams(lp44);
        //设置字体颜色 setTextColor
        textView46.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView46.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView46.setText("遵守法院命令或其他法律程序的规定；");
        contentLayout.addView(textView46);

        TextView  textView47 = new TextView(this);
        textView47.setId(R.id.privacy_content_tv_47);
        RelativeLayout.LayoutParams lp45 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp45.setMargins(0, 10, 0, 0);
        lp45.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_46);
        textView47.setLayoutParams(lp45);
        //设置字体颜色 setTextColor
        textView47.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView47.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView47.setText("遵守相关政府机关的要求；");
        contentLayout.addView(textView47);

        TextView  textView48 = new TextView(this);
        textView48.setId(R.id.privacy_content_tv_48);
        RelativeLayout.LayoutParams lp46 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp46.setMargins(0, 10, 0, 0);
        lp46.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_47);
        textView48.setLayoutParams(lp46);
        //设置字体颜色 setTextColor
        textView48.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView48.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        textView48.setText("为遵守适用的法律法规、维护社会公共利益所合理必需的用途。");
        contentLayout.addView(textView48);

        TextView  textView49 = new TextView(this);
        textView49.setId(R.id.privacy_content_tv_49);
        RelativeLayout.LayoutParams lp47 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp47.setMargins(0, 10, 0, 0);
        lp47.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_48);
        textView49.setLayoutParams(lp47);
        //设置字体颜色 setTextColor
        textView49.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView49.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Spacer that separates the last list item from the signature line below.
        textView49.setText(" ");
        contentLayout.addView(textView49);

        TextView  textView50 = new TextView(this);
        textView50.setId(R.id.privacy_content_tv_50);
        RelativeLayout.LayoutParams lp48 = new RelativeLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT);
        lp48.setMargins(0, 10, 0, 0);
        lp48.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_49);
        textView50.setLayoutParams(lp48);
        //设置字体颜色 setTextColor
        textView50.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Signature line, set as a fixed string rather than a string resource.
        textView50.setText("示例城样本软件集团");
        // 让文本框右对齐
        textView50.setGravity(Gravity.RIGHT);
        // Added after the gravity is set. Order does not matter for gravity, but the view must be
        // added before the final spacer, whose rule anchors to tv_50.
        contentLayout.addView(textView50);

        TextView  textView51 = new TextView(this);
        textView51.setId(R.id.privacy_content_tv_51);
        RelativeLayout.LayoutParams lp49 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        lp49.setMargins(0, 10, 0, 0);
        lp49.addRule(RelativeLayout.BELOW,R.id.privacy_content_tv_50);
        textView51.setLayoutParams(lp49);
        //设置字体颜色 setTextColor
        textView51.setTextColor(getResources().getColor(R.color.black));
        // 设置字体大小
        textView51.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Final spacer, the last child in the chain. It adds one blank line plus a 10 px margin
        // below the signature at the bottom of contentLayout.
        textView51.setText(" ");
        // No view anchors to tv_51, so a new paragraph appended after this one should use
        // privacy_content_tv_51 as its BELOW anchor.
        contentLayout.addView(textView51);



    }
}
