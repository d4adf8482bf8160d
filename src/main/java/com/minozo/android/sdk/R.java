package com.minozo.android.sdk;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772177;

        public static final int circleCrop = 2130772145;

        public static final int colorScheme = 2130772178;

        public static final int imageAspectRatio = 2130772144;

        public static final int imageAspectRatioAdjust = 2130772143;

        public static final int scopeUris = 2130772179;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131558508;

        public static final int common_google_signin_btn_text_dark_default = 2131558424;

        public static final int common_google_signin_btn_text_dark_disabled = 2131558425;

        public static final int common_google_signin_btn_text_dark_focused = 2131558426;

        public static final int common_google_signin_btn_text_dark_pressed = 2131558427;

        public static final int common_google_signin_btn_text_light = 2131558509;

        public static final int common_google_signin_btn_text_light_default = 2131558428;

        public static final int common_google_signin_btn_text_light_disabled = 2131558429;

        public static final int common_google_signin_btn_text_light_focused = 2131558430;

        public static final int common_google_signin_btn_text_light_pressed = 2131558431;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837595;

        public static final int common_google_signin_btn_icon_dark = 2130837596;

        public static final int common_google_signin_btn_icon_dark_disabled = 2130837597;

        public static final int common_google_signin_btn_icon_dark_focused = 2130837598;

        public static final int common_google_signin_btn_icon_dark_normal = 2130837599;

        public static final int common_google_signin_btn_icon_dark_pressed = 2130837600;

        public static final int common_google_signin_btn_icon_light = 2130837601;

        public static final int common_google_signin_btn_icon_light_disabled = 2130837602;

        public static final int common_google_signin_btn_icon_light_focused = 2130837603;

        public static final int common_google_signin_btn_icon_light_normal = 2130837604;

        public static final int common_google_signin_btn_icon_light_pressed = 2130837605;

        public static final int common_google_signin_btn_text_dark = 2130837606;

        public static final int common_google_signin_btn_text_dark_disabled = 2130837607;

        public static final int common_google_signin_btn_text_dark_focused = 2130837608;

        public static final int common_google_signin_btn_text_dark_normal = 2130837609;

        public static final int common_google_signin_btn_text_dark_pressed = 2130837610;

        public static final int common_google_signin_btn_text_light = 2130837611;

        public static final int common_google_signin_btn_text_light_disabled = 2130837612;

        public static final int common_google_signin_btn_text_light_focused = 2130837613;

        public static final int common_google_signin_btn_text_light_normal = 2130837614;

        public static final int common_google_signin_btn_text_light_pressed = 2130837615;
    }

    public static final class id {
        public static final int adjust_height = 2131623968;

        public static final int adjust_width = 2131623969;

        public static final int auto = 2131623978;

        public static final int dark = 2131623979;

        public static final int icon_only = 2131623975;

        public static final int light = 2131623980;

        public static final int none = 2131623953;

        public static final int standard = 2131623976;

        public static final int wide = 2131623977;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492868;
    }

    public static final class string {
        public static final int app_name = 2131165340;

        public static final int common_google_play_services_enable_button = 2131165203;

        public static final int common_google_play_services_enable_text = 2131165204;

        public static final int common_google_play_services_enable_title = 2131165205;

        public static final int common_google_play_services_install_button = 2131165206;

        public static final int common_google_play_services_install_title = 2131165208;

        public static final int common_google_play_services_notification_ticker = 2131165209;

        public static final int common_google_play_services_unknown_issue = 2131165210;

        public static final int common_google_play_services_unsupported_text = 2131165211;

        public static final int common_google_play_services_update_button = 2131165212;

        public static final int common_google_play_services_update_text = 2131165213;

        public static final int common_google_play_services_update_title = 2131165214;

        public static final int common_google_play_services_updating_text = 2131165215;

        public static final int common_google_play_services_wear_update_text = 2131165216;

        public static final int common_open_on_phone = 2131165217;

        public static final int common_signin_button_text = 2131165218;

        public static final int common_signin_button_text_long = 2131165219;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {
                2130772143, 2130772144, 2130772145
        };

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = {
                2130772177, 2130772178, 2130772179
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }

}
