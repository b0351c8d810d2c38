package m1;

/** Stand-in for the Google ID option: b_2.a_2(serverClientId).a() builds it. */
public class b_2 {
    private final String serverClientId;

    private b_2(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    public String toString() {
        return "GetGoogleIdOption(" + serverClientId + ")";
    }

    public static class a_2 {
        private final String serverClientId;

        public a_2(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public b_2 a() {
            return new b_2(serverClientId);
        }
    }
}
