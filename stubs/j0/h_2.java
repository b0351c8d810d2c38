package j0;

/** Stand-in for Play Billing's in-app message result: b the response code, a the purchase token. */
public class h_2 {
    private final int responseCode;
    private final String purchaseToken;

    public h_2(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return purchaseToken;
    }
}
