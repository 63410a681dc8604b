package com.cytetor.connect;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131427356;
        private layout() {}
    }

    public static final class id {
        public static int close_vlc = 2131230797;
        public static int vlc_video = 2131230926;
        public static int web = 2131230927;
        public static int root = 2131230857;
        private id() {}
    }

    public static final class color {
        public static int connect_pro_icon_background = 2131034156;
        public static int connect_pro_splash_background = 2131034157;
        private color() {}
    }

    public static final class drawable {
        public static int connect_pro_icon_foreground = 2131165271;
        public static int connect_pro_splash = 2131165272;
        public static int connect_pro_splash_background = 2131165273;
        public static int connect_pro_tv_banner = 2131165274;
        public static int dialog_panel = 2131165275;
        public static int ic_eye = 2131165282;
        public static int ic_eye_off = 2131165283;
        public static int ic_home_account = 2131165284;
        public static int ic_home_exit = 2131165285;
        public static int ic_home_live = 2131165286;
        public static int ic_home_login = 2131165287;
        public static int ic_home_movies = 2131165288;
        public static int ic_home_refresh = 2131165289;
        public static int ic_home_series = 2131165290;
        public static int ic_home_settings = 2131165291;
        public static int ic_playlist_guitar = 2131165292;
        public static int ic_playlist_headphones = 2131165293;
        public static int ic_playlist_music_note = 2131165294;
        public static int ic_playlist_radio = 2131165295;
        public static int ic_ui_add = 2131165296;
        public static int ic_ui_clock = 2131165297;
        public static int ic_ui_epg = 2131165298;
        public static int ic_ui_forward = 2131165299;
        public static int ic_ui_fullscreen = 2131165300;
        public static int ic_ui_language = 2131165301;
        public static int ic_ui_layout = 2131165302;
        public static int ic_ui_lock = 2131165303;
        public static int ic_ui_next = 2131165304;
        public static int ic_ui_play = 2131165305;
        public static int ic_ui_playpause = 2131165306;
        public static int ic_ui_previous = 2131165307;
        public static int ic_ui_rewind = 2131165308;
        public static int ic_ui_search = 2131165309;
        public static int ic_ui_stop = 2131165310;
        public static int ic_ui_subtitles = 2131165311;
        public static int ic_ui_volume = 2131165312;
        public static int ic_ui_wallpaper = 2131165313;
        public static int ic_cytetor = 2131165314;
        public static int portal_qr = 2131165328;
        public static int vlc_buffer_fill = 2131165332;
        public static int cytetor_tv_banner = 2131165333;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 2131623941;
        public static int ConnectProDialog = 2131624098;
        private style() {}
    }
}
