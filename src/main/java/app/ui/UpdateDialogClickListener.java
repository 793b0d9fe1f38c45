/*
 * Handles the update dialog's buttons, chosen by type: 0 confirms and any other value cancels.
 * Both set the dialog's cancelled flag and act on its UpdateManager through shared static and
 * instance fields. Confirm sets the static downloading flag and either starts the download or, on
 * Android 8.0 and later without install permission, sets pending and opens the unknown-sources
 * settings page. Cancel clears downloading and runs the manager's callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.almevia.mytv0.data.ReleaseResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final UpdateDialog dialog;

    public UpdateDialogClickListener(UpdateDialog updateDialog, int type) {
        this.type = type;
        this.dialog = updateDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                UpdateDialog updateDialog = this.dialog;
                Intrinsics.checkNotNullParameter(updateDialog, "this$0");
                updateDialog.cancelled = true;
                UpdateManager updateManager = updateDialog.manager;
                Log.i("UpdateManager", "onConfirm: start download release=" + updateManager.release);
                // downloading is set before the permission check, so it stays true while the user
                // is away in settings.
                UpdateManager.downloading = true;
                // Before API 26 there is no per-app install permission, so the download starts at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || updateManager.activity.getPackageManager().canRequestPackageInstalls()) {
                    ReleaseResponse releaseResponse = updateManager.release;
                    if (releaseResponse != null) {
                        updateManager.startDownload(releaseResponse);
                        break;
                    }
                    // No release to download: downloading is cleared again, so later checks are
                    // not blocked.
                    UpdateManager.downloading = false;
                } else {
                    // pending is set before the app leaves for settings, and the long toast tells
                    // the user the update continues on return.
                    updateManager.pending = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + updateManager.activity.getPackageName()));
                    updateManager.activity.startActivity(intent);
                    Toast.makeText(updateManager.activity, "请允许安装应用，返回后将自动继续更新", Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            default:
                UpdateDialog updateDialog2 = this.dialog;
                Intrinsics.checkNotNullParameter(updateDialog2, "this$0");
                updateDialog2.cancelled = true;
                UpdateManager updateManager2 = updateDialog2.manager;
                updateManager2.getClass();
                Log.i("UpdateManager", "onCancel update");
                UpdateManager.downloading = false;
                // The callback is optional and is skipped when null.
                Function0<Unit> completionCallback = updateManager2.callback;
                if (completionCallback != null) {
                    completionCallback.invoke();
                }
                break;
        }
    }
}
