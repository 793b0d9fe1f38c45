package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the installed app, for the texts and requests that name them. */
public final class AppInfo {
    private AppInfo() {
    }

    /** The app's version name (as in the User-Agent "R-TV/&lt;version&gt;"), "" when unknown. */
    public static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
