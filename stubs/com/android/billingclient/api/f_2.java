package com.android.billingclient.api;

/** Stand-in for Play Billing's in-app message parameters: a adds a category, b builds. */
public class f_2 {
    private f_2() {
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 a(int category) {
            return this;
        }

        public f_2 b() {
            return new f_2();
        }
    }
}
