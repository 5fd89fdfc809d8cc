package com.fyber.mediation.nativex;

public final class R {
    public static final class string {
        public static final int app_name = 2131230974;
    }
    public static final class layout {
        public static final int nativex_playercommon_player_view = 2130903156;
        public static final int nativex_reward_activity_ad_end_hor = 2130903157;
        public static final int nativex_reward_activity_ad_end_land = 2130903158;
        public static final int nativex_reward_activity_mvrewardvideo = 2130903159;
    }
    public static final class id {
        public static final int nativex_playercommon_ll_loading = 2131755441;
        public static final int nativex_playercommon_ll_sur_container = 2131755440;
        public static final int nativex_playercommon_rl_root = 2131755439;
        public static final int nativex_reward_end_hor = 2131755476;
        public static final int nativex_reward_end_land = 2131755475;
        public static final int nativex_reward_pb = 2131755477;
        public static final int nativex_reward_rl_finish_close = 2131755474;
        public static final int nativex_reward_sound_switch = 2131755472;
        public static final int nativex_reward_tv_sound = 2131755471;
        public static final int nativex_reward_vfpv = 2131755470;
        public static final int nativex_reward_wv_screen = 2131755473;
        public static final int nativex_rl_play_page = 2131755469;
        public static final int progressBar = 2131755235;
        public static final int reward_activity_ad_end_hor_des_rl = 2131755446;
        public static final int reward_activity_ad_end_hor_des_rl_colse = 2131755445;
        public static final int reward_activity_ad_end_hor_des_rl_cta = 2131755454;
        public static final int reward_activity_ad_end_hor_des_rl_des = 2131755452;
        public static final int reward_activity_ad_end_hor_des_rl_gray_line = 2131755453;
        public static final int reward_activity_ad_end_hor_des_rl_hot = 2131755447;
        public static final int reward_activity_ad_end_hor_des_rl_icon = 2131755449;
        public static final int reward_activity_ad_end_hor_des_rl_icon_bg = 2131755448;
        public static final int reward_activity_ad_end_hor_des_rl_star = 2131755451;
        public static final int reward_activity_ad_end_hor_des_rl_title = 2131755450;
        public static final int reward_activity_ad_end_hor_img_rl = 2131755442;
        public static final int reward_activity_ad_end_hor_img_rl_ad = 2131755444;
        public static final int reward_activity_ad_end_hor_img_rl_img = 2131755443;
        public static final int reward_activity_ad_end_land_des_rl = 2131755459;
        public static final int reward_activity_ad_end_land_des_rl_colse = 2131755461;
        public static final int reward_activity_ad_end_land_des_rl_cta = 2131755468;
        public static final int reward_activity_ad_end_land_des_rl_des = 2131755466;
        public static final int reward_activity_ad_end_land_des_rl_gray_line = 2131755467;
        public static final int reward_activity_ad_end_land_des_rl_hot = 2131755460;
        public static final int reward_activity_ad_end_land_des_rl_icon = 2131755463;
        public static final int reward_activity_ad_end_land_des_rl_icon_bg = 2131755462;
        public static final int reward_activity_ad_end_land_des_rl_star = 2131755465;
        public static final int reward_activity_ad_end_land_des_rl_title = 2131755464;
        public static final int reward_activity_ad_end_land_img_rl = 2131755456;
        public static final int reward_activity_ad_end_land_img_rl_ad = 2131755458;
        public static final int reward_activity_ad_end_land_img_rl_img = 2131755457;
        public static final int reward_activity_ad_end_land_shape = 2131755455;
    }
    public static final class drawable {
        public static final int nativex_cm_backward = 2130837921;
        public static final int nativex_cm_backward_disabled = 2130837922;
        public static final int nativex_cm_backward_nor = 2130837923;
        public static final int nativex_cm_backward_selected = 2130837924;
        public static final int nativex_cm_end_animation = 2130837925;
        public static final int nativex_cm_exits = 2130837926;
        public static final int nativex_cm_exits_nor = 2130837927;
        public static final int nativex_cm_exits_selected = 2130837928;
        public static final int nativex_cm_forward = 2130837929;
        public static final int nativex_cm_forward_disabled = 2130837930;
        public static final int nativex_cm_forward_nor = 2130837931;
        public static final int nativex_cm_forward_selected = 2130837932;
        public static final int nativex_cm_head = 2130837933;
        public static final int nativex_cm_highlight = 2130837934;
        public static final int nativex_cm_progress = 2130837935;
        public static final int nativex_cm_refresh = 2130837936;
        public static final int nativex_cm_refresh_nor = 2130837937;
        public static final int nativex_cm_refresh_selected = 2130837938;
        public static final int nativex_cm_tail = 2130837939;
        public static final int nativex_reward_activity_ad_end_land_des_rl_hot = 2130837940;
        public static final int nativex_reward_close = 2130837941;
        public static final int nativex_reward_download = 2130837942;
        public static final int nativex_reward_end_close_shape_oval = 2130837943;
        public static final int nativex_reward_end_land_shape = 2130837944;
        public static final int nativex_reward_end_pager_logo = 2130837945;
        public static final int nativex_reward_end_shape_bg = 2130837946;
        public static final int nativex_reward_end_shape_oval = 2130837947;
        public static final int nativex_reward_shape_btn = 2130837948;
        public static final int nativex_reward_shape_end_pager = 2130837949;
        public static final int nativex_reward_shape_progress = 2130837950;
        public static final int nativex_reward_sound_close = 2130837951;
        public static final int nativex_reward_sound_open = 2130837952;
        public static final int nativex_video_common_full_star = 2130837953;
        public static final int nativex_video_common_full_while_star = 2130837954;
        public static final int nativex_video_common_half_star = 2130837955;
    }
    public static final class color {
        public static final int nativex_reward_black = 2131624070;
        public static final int nativex_reward_black_transparent = 2131624071;
        public static final int nativex_reward_cta_color = 2131624072;
        public static final int nativex_reward_end_pager_cta_color = 2131624073;
        public static final int nativex_reward_gray = 2131624074;
        public static final int nativex_reward_green = 2131624075;
        public static final int nativex_reward_line_one_color = 2131624076;
        public static final int nativex_reward_line_two_color = 2131624077;
        public static final int nativex_reward_six_black_transparent = 2131624078;
        public static final int nativex_reward_white = 2131624079;
    }
}
