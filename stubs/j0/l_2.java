package j0;

/** Stand-in for Play Billing's query purchases parameters: a() starts the builder, b sets the product type. */
public class l_2 {
    private final String productType;

    private l_2(String productType) {
        this.productType = productType;
    }

    public static a_2 a() {
        return new a_2();
    }

    public String getProductType() {
        return productType;
    }

    public static class a_2 {
        private String productType;

        public a_2 b(String productType) {
            this.productType = productType;
            return this;
        }

        public l_2 a() {
            return new l_2(productType);
        }
    }
}
