package com.belvilor.ali.live;

/**
 * 资源文件类
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int background_oval = 2131230834;
        public static final int background_rect = 2131230835;
        public static final int shape_oval_black = 2131231370;
        public static final int shape_rect_black = 2131231371;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689556;

        public static final int debug_buffersizelatest = 2131689865;
        public static final int debug_sendtimelatest = 2131689884;
        public static final int debug_videouploadlatest = 2131689888;
        public static final int debug_res = 2131689883;
        public static final int debug_queue_buffer = 2131689879;
        public static final int debug_queue_videoupload = 2131689882;
        public static final int debug_queue_audioupload = 2131689878;
        public static final int debug_basic_data = 2131689863;
        public static final int debug_function_text = 2131689875;
        public static final int debug_drop_audioupload = 2131689867;
        public static final int debug_drop_videoupload = 2131689869;
        public static final int debug_drop_packet = 2131689868;
        public static final int debug_bitrate_control = 2131689864;
        public static final int debug_system_data = 2131689886;
        public static final int debug_audiouploadlatest = 2131689862;
        public static final int debug_cpu = 2131689866;
        public static final int debug_mem = 2131689876;
        public static final int debug_fps_videocapture = 2131689871;
        public static final int debug_fps_videoencode = 2131689872;
        public static final int debug_fps_videorender = 2131689873;
        public static final int debug_fps_videoupload = 2131689874;
        public static final int debug_queue_audioencode = 2131689877;
        public static final int debug_queue_videoencode = 2131689880;
        public static final int debug_queue_videorender = 2131689881;
        public static final int debug_aspd = 2131689861;
        public static final int debug_vspd = 2131689889;
        public static final int debug_spd = 2131689885;
        public static final int debug_url = 2131689887;
        public static final int debug_fps = 2131689870;
    }

    public static final class id {
        private id() {}

        public static final int audio_bitrate = 2131296320;
        public static final int audio_fps = 2131296321;
        public static final int back = 2131296325;

        public static final int big_window_layout = 2131296336;
        public static final int clear = 2131296450;
        public static final int close = 2131296456;
        public static final int close_relative = 2131296457;

        public static final int cpu_change = 2131296478;
        public static final int current_cpu = 2131296479;
        public static final int current_mem = 2131296480;
        public static final int data_list = 2131296483;
        public static final int diagram_list = 2131296492;
        public static final int log_check = 2131296784;

        public static final int mem_change = 2131296802;
        public static final int opera_button = 2131296850;
        public static final int preview_button = 2131296881;
        public static final int pts = 2131296895;

        public static final int push_button = 2131296897;
        public static final int push_chart_log = 2131296898;
        public static final int push_status_log = 2131296899;
        public static final int small_window_layout = 2131296981;
        public static final int stop = 2131297010;
        public static final int text = 2131297028;
        public static final int video_bitrate = 2131297396;
        public static final int video_fps = 2131297397;
    }

    public static final class layout {
        private layout() {}

        public static final int debug_view_big = 2131492938;
        public static final int debug_view_small = 2131492939;
        public static final int push_chart_log = 2131493141;
        public static final int push_status_log = 2131493142;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131099695;

        public static final int light_black = 2131099768;
        public static final int light_green = 2131099770;
        public static final int light_red = 2131099771;
    }
}
