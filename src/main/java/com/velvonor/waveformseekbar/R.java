package com.velvonor.waveformseekbar;

public final class R {
    private R() {}

    public static final class attr {
        public static int marker_color = 2130969432;
        public static int marker_text_color = 2130969433;
        public static int marker_text_padding = 2130969434;
        public static int marker_text_size = 2130969435;
        public static int marker_width = 2130969436;
        public static int wave_background_color = 2130970071;
        public static int wave_corner_radius = 2130970072;
        public static int wave_gap = 2130970073;
        public static int wave_gravity = 2130970074;
        public static int wave_max_progress = 2130970075;
        public static int wave_min_height = 2130970076;
        public static int wave_padding_Bottom = 2130970077;
        public static int wave_padding_left = 2130970078;
        public static int wave_padding_right = 2130970079;
        public static int wave_padding_top = 2130970080;
        public static int wave_progress = 2130970081;
        public static int wave_progress_color = 2130970082;
        public static int wave_visible_progress = 2130970083;
        public static int wave_width = 2130970084;

        private attr() {}
    }

    public static final class string {
        public static int app_name = 2131886124;

        private string() {}
    }

    public static final class id {
        public static int bottom = 2131296400;
        public static int center = 2131296441;
        public static int top = 2131296983;

        private id() {}
    }

    public static final class styleable {
        public static int[] WaveformSeekBar = {2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130970071,
                2130970072, 2130970073, 2130970074, 2130970075, 2130970076, 2130970077, 2130970078, 2130970079,
                2130970080, 2130970081, 2130970082, 2130970083, 2130970084};
        public static int WaveformSeekBar_marker_color;
        public static int WaveformSeekBar_marker_text_color = 1;
        public static int WaveformSeekBar_marker_text_padding = 2;
        public static int WaveformSeekBar_marker_text_size = 3;
        public static int WaveformSeekBar_marker_width = 4;
        public static int WaveformSeekBar_wave_background_color = 5;
        public static int WaveformSeekBar_wave_corner_radius = 6;
        public static int WaveformSeekBar_wave_gap = 7;
        public static int WaveformSeekBar_wave_gravity = 8;
        public static int WaveformSeekBar_wave_max_progress = 9;
        public static int WaveformSeekBar_wave_min_height = 10;
        public static int WaveformSeekBar_wave_padding_Bottom = 11;
        public static int WaveformSeekBar_wave_padding_left = 12;
        public static int WaveformSeekBar_wave_padding_right = 13;
        public static int WaveformSeekBar_wave_padding_top = 14;
        public static int WaveformSeekBar_wave_progress = 15;
        public static int WaveformSeekBar_wave_progress_color = 16;
        public static int WaveformSeekBar_wave_visible_progress = 17;
        public static int WaveformSeekBar_wave_width = 18;

        private styleable() {}
    }
}
