package com.zennotia.txtrtcsdkwx;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {}

        /**
         * app名字
         */
        public static final int app_name = 2131427367;
    }
}
