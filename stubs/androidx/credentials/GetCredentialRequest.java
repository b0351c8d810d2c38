/*
 * Accepts any Object as an option; the library accepts only CredentialOption.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Credential Manager's request: its credential options. */
public class GetCredentialRequest {
    private final List<Object> options;

    private GetCredentialRequest(List<Object> options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "GetCredentialRequest" + options;
    }

    public static class Builder {
        private final List<Object> options = new ArrayList<>();

        public Builder addCredentialOption(Object option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(options);
        }
    }
}
