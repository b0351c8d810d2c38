package w;

import android.os.Bundle;

/** Stand-in for a custom credential: b its type, a its data. */
public class M_2 extends h_2 {
    private final String type;
    private final Bundle data;

    public M_2(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String b() {
        return type;
    }

    public Bundle a() {
        return data;
    }
}
