package cn.mellator.recorder_sdk;

public final class R {
    private R() {
    }

    public static final class id {
        private id(){}
        public static final int top = 2131231064;
        public static final int left = 2131230957;
        public static final int right = 2131231003;

        public static final int end = 2131230836;

        public static final int bottom = 2131230796;
    }

    public static final class layout {
        private layout(){}
        public static final int activity_main = 2131361829;
    }
}
