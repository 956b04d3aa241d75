package com.garlerel.autoupdate;

public final class R {
    public static final class color {
        public static final int blue = 0x7f050000;
        public static final int tvwhite = 0x7f050001;
        public static final int red = 0x7f050002;
    }
    public static final class drawable {
        public static final int dialog_back = 0x7f02002a;
        public static final int group_red_normal = 0x7f02004c;
        public static final int group_red_pressed = 0x7f02004d;
        public static final int group_red_selector = 0x7f02004e;
        public static final int group_red_text = 0x7f02004f;
        public static final int rec_file_selector = 0x7f020095;
        public static final int rec_file_pressed = 0x7f020094;
        public static final int rec_file_normal = 0x7f020093;
        public static final int update_file_text_selector = 0x7f0200c4;
        public static final int ic_launcher = 0x7f02005c;
		
    }
    public static final class style {
        public static final int MyDialog = 0x7f070000;
    }
    public static final class id {
        public static final int cancelBtn = 0x7f0800c1;
        public static final int title = 0x7f080003;
        public static final int textView2 = 0x7f0800be;
        public static final int content = 0x7f0800bf;
        public static final int sureBtn = 0x7f0800c0;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030001;
        public static final int updateversion = 0x7f03001a;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060001;	
    }
}
