package com.applovin.mediation;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int font = 2130771979;
        public static final int fontProviderAuthority = 2130771980;
        public static final int fontProviderCerts = 2130771981;
        public static final int fontProviderFetchStrategy = 2130771982;
        public static final int fontProviderFetchTimeout = 2130771983;
        public static final int fontProviderPackage = 2130771984;
        public static final int fontProviderQuery = 2130771985;
        public static final int fontStyle = 2130771986;
        public static final int fontWeight = 2130771987;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903061;
        public static final int notification_icon_bg_color = 2130903062;
        public static final int notification_material_background_media_default_color = 2130903063;
        public static final int primary_text_default_material_dark = 2130903064;
        public static final int ripple_material_light = 2130903065;
        public static final int secondary_text_default_material_dark = 2130903066;
        public static final int secondary_text_default_material_light = 2130903067;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int notification_action_icon_size = 2130968587;
        public static final int notification_action_text_size = 2130968588;
        public static final int notification_big_circle_margin = 2130968589;
        public static final int notification_content_margin_start = 2130968590;
        public static final int notification_large_icon_height = 2130968591;
        public static final int notification_large_icon_width = 2130968592;
        public static final int notification_main_column_padding_top = 2130968593;
        public static final int notification_media_narrow_margin = 2130968594;
        public static final int notification_right_icon_size = 2130968595;
        public static final int notification_right_side_padding_top = 2130968596;
        public static final int notification_small_icon_background_padding = 2130968597;
        public static final int notification_small_icon_size_as_large = 2130968598;
        public static final int notification_subtext_size = 2130968599;
        public static final int notification_top_pad = 2130968600;
        public static final int notification_top_pad_large_text = 2130968601;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034136;
        public static final int notification_bg = 2131034137;
        public static final int notification_bg_low = 2131034138;
        public static final int notification_bg_low_normal = 2131034139;
        public static final int notification_bg_low_pressed = 2131034140;
        public static final int notification_bg_normal = 2131034141;
        public static final int notification_bg_normal_pressed = 2131034142;
        public static final int notification_icon_background = 2131034143;
        public static final int notification_template_icon_bg = 2131034144;
        public static final int notification_template_icon_low_bg = 2131034145;
        public static final int notification_tile_bg = 2131034146;
        public static final int notify_panel_notification_icon_bg = 2131034147;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int async = 2131099659;
        public static final int blocking = 2131099661;
        public static final int cancel_action = 2131099670;
        public static final int chronometer = 2131099671;
        public static final int end_padder = 2131099675;
        public static final int forever = 2131099676;
        public static final int icon = 2131099677;
        public static final int icon_group = 2131099678;
        public static final int info = 2131099680;
        public static final int italic = 2131099686;
        public static final int line1 = 2131099696;
        public static final int line3 = 2131099697;
        public static final int media_actions = 2131099700;
        public static final int none = 2131099701;
        public static final int normal = 2131099702;
        public static final int notification_background = 2131099704;
        public static final int notification_main_column = 2131099705;
        public static final int notification_main_column_container = 2131099706;
        public static final int right_icon = 2131099715;
        public static final int right_side = 2131099716;
        public static final int status_bar_latest_event_content = 2131099721;
        public static final int text = 2131099723;
        public static final int text2 = 2131099724;
        public static final int time = 2131099728;
        public static final int title = 2131099730;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int google_play_services_version = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165186;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131230727;
        public static final int notification_action_tombstone = 2131230728;
        public static final int notification_media_action = 2131230729;
        public static final int notification_media_cancel_action = 2131230730;
        public static final int notification_template_big_media = 2131230731;
        public static final int notification_template_big_media_custom = 2131230732;
        public static final int notification_template_big_media_narrow = 2131230733;
        public static final int notification_template_big_media_narrow_custom = 2131230734;
        public static final int notification_template_custom_big = 2131230735;
        public static final int notification_template_icon_group = 2131230736;
        public static final int notification_template_lines_media = 2131230737;
        public static final int notification_template_media = 2131230738;
        public static final int notification_template_media_custom = 2131230739;
        public static final int notification_template_part_chronometer = 2131230740;
        public static final int notification_template_part_time = 2131230741;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131492876;
        public static final int s1 = 2131492979;
        public static final int s2 = 2131492980;
        public static final int s3 = 2131492981;
        public static final int s4 = 2131492982;
        public static final int s5 = 2131492983;
        public static final int s6 = 2131492984;
        public static final int s7 = 2131492985;
        public static final int status_bar_notification_info_overflow = 2131493004;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558411;
        public static final int TextAppearance_Compat_Notification_Info = 2131558412;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558413;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558414;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558415;
        public static final int TextAppearance_Compat_Notification_Media = 2131558416;
        public static final int TextAppearance_Compat_Notification_Time = 2131558417;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558418;
        public static final int TextAppearance_Compat_Notification_Title = 2131558419;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558420;
        public static final int Theme_IAPTheme = 2131558421;
        public static final int Widget_Compat_NotificationActionContainer = 2131558424;
        public static final int Widget_Compat_NotificationActionText = 2131558425;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = new int[]{2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130771979, 2130771986, 2130771987};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
