package com.ralsabex.nativecore;

public final class R {
    private R() {}

    public static final class attr {
        public static final int baseurl = 2130968698;
        public static final int nativeApp = 2130969517;
        public static final int publisher = 2130969633;
        public static final int restoreOriginalOrientation = 2130969657;
        public static final int tabcolor = 2130969903;
        public static final int versionNamePrefix = 2130970067;
        private attr() {}
    }

    public static final class drawable {
        public static final int ad_overlay_continue = 2131230841;
        public static final int user_dialog_close = 2131231336;
        private drawable() {}
    }

    public static final class id {
        public static final int ad = 2131361867;
        public static final int ad_overlay = 2131361874;
        public static final int auto_close = 2131361926;
        public static final int close = 2131362001;
        public static final int close_layout = 2131362003;
        public static final int container = 2131362025;
        public static final int label = 2131362275;
        public static final int loader = 2131362297;
        public static final int progress = 2131362515;
        private id() {}
    }

    public static final class layout {
        public static final int ad_overlay = 2131558454;
        public static final int comments = 2131558465;
        public static final int user_activity = 2131558786;
        public static final int user_dialog = 2131558787;
        private layout() {}
    }

    public static final class raw {
        public static final int livestream_template = 2131820550;
        public static final int mvp_video_player = 2131820551;
        private raw() {}
    }

    public static final class string {
        public static final int ad_auto_close_tmpl = 2131886121;
        public static final int ad_dialog_label = 2131886122;
        public static final int ad_go_on = 2131886123;
        public static final int ad_label = 2131886125;
        public static final int key_bitly = 2131886332;
        public static final int key_bitly_endi = 2131886333;
        public static final int key_altetra_apikey = 2131886334;
        public static final int key_altetra_siteapikey = 2131886335;
        public static final int key_altetra_sitegroup = 2131886336;
        public static final int key_altetra_user = 2131886337;
        public static final int key_dfp_debug = 2131886338;
        public static final int key_dfp_env = 2131886339;
        public static final int key_dfp_publisher = 2131886340;
        public static final int key_dfp_srcprod = 2131886347;
        public static final int key_gigya = 2131886378;
        public static final int key_gigya_google_client_id = 2131886379;
        public static final int key_gigya_screenset = 2131886380;
        public static final int key_galrerel_account_id = 2131886381;
        public static final int key_galrerel_base_url = 2131886382;
        public static final int key_openweb_qa = 2131886384;
        public static final int key_openweb_spot_id = 2131886385;
        public static final int key_openweb_website = 2131886386;
        public static final int key_outbrain_debug = 2131886387;
        public static final int key_outbrain_partner = 2131886388;
        public static final int key_piano_aid = 2131886390;
        public static final int key_piano_debug = 2131886391;
        public static final int key_piano_token = 2131886392;
        public static final int key_ua_dev_key = 2131886393;
        public static final int key_ua_dev_secret = 2131886394;
        public static final int key_ua_in_prod = 2131886396;
        public static final int key_ua_location_tags = 2131886397;
        public static final int key_ua_prod_key = 2131886398;
        public static final int key_ua_prod_secret = 2131886399;
        public static final int key_ua_tags = 2131886401;
        public static final int mvp_api = 2131886546;
        public static final int ua_default_channel_description = 2131886855;
        public static final int ua_default_channel_name = 2131886856;
        private string() {}
    }

    public static final class style {
        public static final int FullScreen = 2131951965;
        public static final int FullScreenDialog = 2131951966;
        public static final int Theme_AppCompat_Translucent = 2131952290;
        private style() {}
    }

    public static final class styleable {
        public static final int VideoWebView_baseurl = 0;
        public static final int VideoWebView_nativeApp = 1;
        public static final int VideoWebView_publisher = 2;
        public static final int VideoWebView_restoreOriginalOrientation = 3;
        public static final int VideoWebView_tabcolor = 4;
        public static final int VideoWebView_versionNamePrefix = 5;
        public static final int[] VideoWebView = new int[]{2130968698, 2130969517, 2130969633, 2130969657, 2130969903, 2130970067};
        private styleable() {}
    }

    public static final class xml {
        public static final int firebase_rc_defaults = 2132082690;
        private xml() {}
    }
}
