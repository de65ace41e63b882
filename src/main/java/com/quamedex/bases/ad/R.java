package com.quamedex.bases.ad;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int lib_adv_close;

        static {
            lib_adv_close = 2131165311;
        }
    }

    public static final class string {
        private string() {

        }
        public static final int app_name =
                2131558486;
    }

    public static final class xml {
        private xml() {
        }
        public static final int provider_paths =
                2131755011;
    }
}
