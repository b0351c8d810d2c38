package x;

/** Stand-in for a get-credential failure: the provider configuration is missing. */
public class m_2 extends k_2 {
    public m_2(String message) {
        super(message);
    }
}
