package com.quamedex.bases.base;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name =
                2131558486;

        private string() {}
    }

    public static final class xml {
        public static final int provider_paths =
                2131755011;

        private xml() {}
    }
}
