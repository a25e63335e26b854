package io.piano.android.showhelper;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int web_view = 2131362919;
        
        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_show = 2131558506;
        
        private layout() {
        }
    }
}
