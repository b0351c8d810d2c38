package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's flow parameters: d sets the products, c the profile id, b the
 * account id. d_2.b_2 is one product: c sets its details, b the offer token.
 */
public class d_2 {
    final List<b_2> products;
    final String profileId;
    final String accountId;

    private d_2(List<b_2> products, String profileId, String accountId) {
        this.products = products;
        this.profileId = profileId;
        this.accountId = accountId;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;
        private String profileId;
        private String accountId;

        public a_2 d(List<b_2> products) {
            this.products = products;
            return this;
        }

        public a_2 c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public a_2 b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public d_2 a() {
            return new d_2(products, profileId, accountId);
        }
    }

    public static class b_2 {
        final g_2 productDetails;
        final String offerToken;

        private b_2(g_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private g_2 productDetails;
            private String offerToken;

            public a_2 c(g_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public a_2 b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
