package com.fyber.mediation.pelmevex;

public final class R {

	public static final class attr {
		public static final int adSize = 2130772023;
		public static final int adSizes = 2130772024;
		public static final int adUnitId = 2130772025;
		public static final int buttonSize = 2130772394;
		public static final int circleCrop = 2130772326;
		public static final int colorScheme = 2130772395;
		public static final int imageAspectRatio = 2130772325;
		public static final int imageAspectRatioAdjust = 2130772324;
		public static final int scopeUris = 2130772396;
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark = 2131624142;
		public static final int common_google_signin_btn_text_dark_default = 2131623990;
		public static final int common_google_signin_btn_text_dark_disabled = 2131623991;
		public static final int common_google_signin_btn_text_dark_focused = 2131623992;
		public static final int common_google_signin_btn_text_dark_pressed = 2131623993;
		public static final int common_google_signin_btn_text_light = 2131624143;
		public static final int common_google_signin_btn_text_light_default = 2131623994;
		public static final int common_google_signin_btn_text_light_disabled = 2131623995;
		public static final int common_google_signin_btn_text_light_focused = 2131623996;
		public static final int common_google_signin_btn_text_light_pressed = 2131623997;
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837669;
		public static final int common_google_signin_btn_icon_dark = 2130837670;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837671;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837672;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837673;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837674;
		public static final int common_google_signin_btn_icon_light = 2130837675;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837676;
		public static final int common_google_signin_btn_icon_light_focused = 2130837677;
		public static final int common_google_signin_btn_icon_light_normal = 2130837678;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837679;
		public static final int common_google_signin_btn_text_dark = 2130837680;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837681;
		public static final int common_google_signin_btn_text_dark_focused = 2130837682;
		public static final int common_google_signin_btn_text_dark_normal = 2130837683;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837684;
		public static final int common_google_signin_btn_text_light = 2130837685;
		public static final int common_google_signin_btn_text_light_disabled = 2130837686;
		public static final int common_google_signin_btn_text_light_focused = 2130837687;
		public static final int common_google_signin_btn_text_light_normal = 2130837688;
		public static final int common_google_signin_btn_text_light_pressed = 2130837689;
	}

	public static final class id {
		public static final int adjust_height = 2131755094;
		public static final int adjust_width = 2131755095;
		public static final int auto = 2131755057;
		public static final int dark = 2131755076;
		public static final int icon_only = 2131755114;
		public static final int light = 2131755077;
		public static final int none = 2131755040;
		public static final int standard = 2131755115;
		public static final int wide = 2131755116;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131558407;
	}

	public static final class string {
		public static final int accept = 2131230739;
		public static final int common_google_play_services_enable_button = 2131230802;
		public static final int common_google_play_services_enable_text = 2131230803;
		public static final int common_google_play_services_enable_title = 2131230804;
		public static final int common_google_play_services_install_button = 2131230805;
		public static final int common_google_play_services_install_title = 2131230807;
		public static final int common_google_play_services_notification_ticker = 2131230808;
		public static final int common_google_play_services_unknown_issue = 2131230809;
		public static final int common_google_play_services_unsupported_text = 2131230810;
		public static final int common_google_play_services_update_button = 2131230811;
		public static final int common_google_play_services_update_text = 2131230812;
		public static final int common_google_play_services_update_title = 2131230813;
		public static final int common_google_play_services_updating_text = 2131230814;
		public static final int common_google_play_services_wear_update_text = 2131230815;
		public static final int common_open_on_phone = 2131230816;
		public static final int common_signin_button_text = 2131230817;
		public static final int common_signin_button_text_long = 2131230818;
		public static final int create_calendar_message = 2131230819;
		public static final int create_calendar_title = 2131230820;
		public static final int debug_menu_ad_information = 2131230821;
		public static final int debug_menu_creative_preview = 2131230822;
		public static final int debug_menu_title = 2131230823;
		public static final int debug_menu_troubleshooting = 2131230824;
		public static final int decline = 2131230825;
		public static final int store_picture_message = 2131230847;
		public static final int store_picture_title = 2131230848;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 2131427677;
	}

	public static final class styleable {
		public static final int[] AdsAttrs = {
				2130772023, 2130772024, 2130772025
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = {
				2130772324, 2130772325, 2130772326
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = {
				2130772394, 2130772395, 2130772396
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
}
