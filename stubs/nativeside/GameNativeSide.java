package nativeside;

import com.evrivel.unreal.GoogleLogin;
import com.zalvovan.tskgb.NBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side, as Robolectric shadows (robolectric.properties names them
 * and instruments the packages that declare native methods). Every call the game receives is
 * printed as "name params" and kept in received. Native methods without a shadow here, those of
 * the security engine, run as no-ops.
 */
public final class GameNativeSide {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private GameNativeSide() {
    }

    static void receive(String name, String params) {
        String call = name + " " + params;
        received.add(call);
        System.out.println(call);
    }

    @Implements(NBridge.class)
    public static class Bridge {
        @Implementation
        protected void nativeOnCallGameFunction(String funcName, String params) {
            receive(funcName, params);
        }
    }

    @Implements(GoogleLogin.class)
    public static class Login {
        @Implementation
        protected void nativeLoginSuccess(String idToken) {
            receive("nativeLoginSuccess", idToken);
        }

        @Implementation
        protected void nativeLoginFailed(int errorCode, String message) {
            receive("nativeLoginFailed", errorCode + " " + message);
        }

        @Implementation
        protected void nativeLogoutComplete(int errorCode, String message) {
            receive("nativeLogoutComplete", errorCode + " " + message);
        }
    }
}
