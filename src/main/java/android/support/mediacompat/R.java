package android.support.mediacompat;

/** Resource ids used by the support notification layouts. */
public final class R {
   public static final class color {
      public static final int notification_action_color_filter = 2131296258;
      public static final int notification_icon_bg_color = 2131296368;
      public static final int notification_material_background_media_default_color = 2131296369;
      public static final int primary_text_default_material_dark = 2131296383;
      public static final int ripple_material_light = 2131296390;
      public static final int secondary_text_default_material_dark = 2131296392;
      public static final int secondary_text_default_material_light = 2131296393;
   }

   public static final class id {
      public static final int action0 = 2131624317;
      public static final int action_container = 2131624314;
      public static final int action_divider = 2131624321;
      public static final int action_image = 2131624315;
      public static final int action_text = 2131624316;
      public static final int actions = 2131624330;
      public static final int async = 2131624033;
      public static final int blocking = 2131624034;
      public static final int cancel_action = 2131624318;
      public static final int chronometer = 2131624326;
      public static final int end_padder = 2131624332;
      public static final int forever = 2131624035;
      public static final int icon = 2131624070;
      public static final int icon_group = 2131624331;
      public static final int info = 2131624327;
      public static final int italic = 2131624036;
      public static final int line1 = 2131623951;
      public static final int line3 = 2131623952;
      public static final int media_actions = 2131624320;
      public static final int normal = 2131624012;
      public static final int notification_background = 2131624329;
      public static final int notification_main_column = 2131624323;
      public static final int notification_main_column_container = 2131624322;
      public static final int right_icon = 2131624328;
      public static final int right_side = 2131624324;
      public static final int status_bar_latest_event_content = 2131624319;
      public static final int text = 2131624007;
      public static final int text2 = 2131624008;
      public static final int time = 2131624325;
      public static final int title = 2131624009;
   }

   public static final class integer {
      public static final int cancel_button_image_alpha = 2131361804;
      public static final int status_bar_notification_info_maxnum = 2131361811;
   }

   public static final class layout {
      public static final int notification_action = 2130968649;
      public static final int notification_action_tombstone = 2130968650;
      public static final int notification_media_action = 2130968651;
      public static final int notification_media_cancel_action = 2130968652;
      public static final int notification_template_big_media = 2130968653;
      public static final int notification_template_big_media_custom = 2130968654;
      public static final int notification_template_big_media_narrow = 2130968655;
      public static final int notification_template_big_media_narrow_custom = 2130968656;
      public static final int notification_template_custom_big = 2130968657;
      public static final int notification_template_icon_group = 2130968658;
      public static final int notification_template_lines_media = 2130968659;
      public static final int notification_template_media = 2130968660;
      public static final int notification_template_media_custom = 2130968661;
      public static final int notification_template_part_chronometer = 2130968662;
      public static final int notification_template_part_time = 2130968663;
   }
}
