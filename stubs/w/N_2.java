package w;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Credential Manager's request: N_2.a_2 adds options with a and builds with b. */
public class N_2 {
    private final List<Object> options;

    private N_2(List<Object> options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "GetCredentialRequest" + options;
    }

    public static class a_2 {
        private final List<Object> options = new ArrayList<>();

        public a_2 a(Object option) {
            options.add(option);
            return this;
        }

        public N_2 b() {
            return new N_2(options);
        }
    }
}
