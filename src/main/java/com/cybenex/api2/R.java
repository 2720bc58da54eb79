package com.cybenex.api2;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 0x7f060031;
        public static final int purple_200 = 0x7f060137;
        public static final int purple_500 = 0x7f060138;
        public static final int purple_700 = 0x7f060139;
        public static final int teal_200 = 0x7f0602a9;
        public static final int teal_700 = 0x7f0602aa;
        public static final int white = 0x7f0602b9;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 0x7f0800e3;
        public static final int ic_launcher_foreground = 0x7f0800e4;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f10002c;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_Demo = 0x7f1101b4;
    }
}
