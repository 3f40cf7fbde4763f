package com.lorvalia.hcedemo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int lorvalia_small=0x7f020000;
        public static final int lorvalia_trans=0x7f020001;
        public static final int hce_enable_ico_1=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_launcher_x=0x7f020004;
        public static final int ic_launcher_xx=0x7f020005;
        public static final int ic_menu_moreoverflow_normal_holo_light=0x7f020006;
        public static final int log_ico=0x7f020007;
        public static final int my_banner=0x7f020008;
    }
    public static final class id {
        public static final int Homebar=0x7f090011;
        public static final int LinearLayout1=0x7f09000c;
        public static final int action_container=0x7f090010;
        public static final int button_2gb=0x7f090003;
        public static final int button_transaction=0x7f09000b;
        public static final int clear_log=0x7f090007;
        public static final int connect_sd=0x7f090005;
        public static final int device_info=0x7f090002;
        public static final int disable_gtr_usd=0x7f090009;
        public static final int disconnect_sd=0x7f090004;
        public static final int enable_gtr_usd=0x7f090008;
        public static final int enable_hce=0x7f090006;
        public static final int imageView1=0x7f090000;
        public static final int imgAnimationView=0x7f09000a;
        public static final int listView=0x7f090001;
        public static final int menu_auto_act=0x7f090012;
        public static final int menu_enable_log=0x7f090013;
        public static final int menu_enable_pboc_acc=0x7f090014;
        public static final int scrollView1=0x7f09000d;
        public static final int scrollView2=0x7f09000f;
        public static final int txt_status=0x7f09000e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_test_function=0x7f030001;
    }
    public static final class menu {
        public static final int optionmenu=0x7f080000;
        public static final int testhcemenu=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int activity_into=0x7f060002;
        public static final int aiddescription=0x7f060003;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060009;
        public static final int save_log=0x7f060007;
        public static final int servicedesc=0x7f060004;
        public static final int str_disable_usd=0x7f060006;
        public static final int str_enable_usd=0x7f060005;
        public static final int title_activity_test_function=0x7f060008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int apduservice=0x7f040000;
    }
}
