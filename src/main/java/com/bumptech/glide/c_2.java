package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.almevia.mytv0.MyTVApplication;
import java.io.Closeable;
import kotlin.io.CloseableKt;

/** An R8 holder of static helpers merged under a Glide name (not Glide API): each member hands on to the real library. */
public final class c_2 {
    private c_2() {
    }

    public static void d(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static void D(DialogFragment dialog, FragmentManager manager, String tag) {
        dialog.show(manager, tag);
    }

    public static PackageInfo o(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static void H(int resId) {
        Toast.makeText(MyTVApplication.instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static String l(Context context) {
        return app.util.AppInfo.versionName(context);
    }

    public static String w(String config) {
        return config == null ? "" : config.trim();
    }
}
