/*
 * Uses a ContentProvider as a start hook for the security library, since Android creates providers
 * while the app process starts, before Application.onCreate. The native library loads at class
 * load and a native call runs in attachInfo. onCreate then gets the NmssSa instance and registers
 * activity lifecycle callbacks. The data methods do nothing: query, insert and getType return
 * null, and delete and update return 0.
 */
package nmss.app;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public final class NmssProvider extends ContentProvider {
    static {
        try {
            // A missing library is swallowed so that the class still loads. The native call in
            // attachInfo would then throw UnsatisfiedLinkError.
            System.loadLibrary("nmsssa");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    private native boolean iiiiIiiIiiIii(Context ctx);

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // super.attachInfo runs first, so the provider's context is set before the native call.
        super.attachInfo(context, info);
        iiiiIiiIiiIii(context);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        if (ctx != null) {
            Application appCtx = (Application) ctx.getApplicationContext();
            if (appCtx != null) {
                NmssSa.getInstObj();
                appCtx.registerActivityLifecycleCallbacks(new NmssActivityCalbacks());
            }
        }
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
