// Stand-in for the AMap SDK's native-library helper (the SDK is not served): a gives where a library of the app
// would be, b logs a failure to load it.
package com.amap.api.col.sl3;

import android.content.Context;
import android.util.Log;

import java.io.File;

public abstract class f0 {
    public static String a(Context context, String libraryName) {
        return new File(context.getApplicationInfo().nativeLibraryDir, libraryName).getPath();
    }

    public static void b(Context context, Throwable error) {
        Log.w("f0", "native library not loaded", error);
    }
}
