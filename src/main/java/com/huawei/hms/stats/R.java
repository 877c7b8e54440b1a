package com.huawei.hms.stats;

public final class R {

    public static final class string {
        public static final int app_name = 2131624013;

        private string() {
        }
    }

    private R() {
    }
}
