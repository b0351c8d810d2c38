package com.zalvovan.pushnotification;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int activity_permission_request = 2131427356;

        private layout() {
        }
    }
}
