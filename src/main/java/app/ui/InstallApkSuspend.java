/*
 * Runs as a coroutine body once an update APK has been downloaded. It hides the loading dialog,
 * finds the file in the app's external Downloads directory or else in cacheDir, and starts the
 * system package installer on it. On Android N and later the file is passed as a FileProvider
 * content URI with a read grant; older versions get a plain file URI. The shared downloading flag
 * is cleared on each of the three outcomes: missing file, successful launch and failed launch.
 * Only after a successful launch is a follow-up task posted to the main looper with a one-second
 * delay.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.almevia.mytv0.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class InstallApkSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateManager manager;
    public final String fileName;

    public InstallApkSuspend(UpdateManager updateManager, String fileName, Continuation completion) {
        super(2, completion);
        this.manager = updateManager;
        this.fileName = fileName;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InstallApkSuspend) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstallApkSuspend(this.manager, this.fileName, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the resumed result is a failure, this rethrows it before any UI work.
        ResultKt.throwOnFailure(result);
        LoadingDialogFragment loadingIndicator = this.manager.dialog;
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
        MainActivity mainActivity = this.manager.activity;
        String fileName = this.fileName;
        // getExternalFilesDir can return null when external storage is unavailable. The File then
        // points at fileName alone, and the APK is looked for in cacheDir, where UpdateDownloader saved it.
        File file = new File(mainActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (!file.isAbsolute()) {
            file = new File(mainActivity.getCacheDir(), fileName);
        }
        Log.i("UpdateManager", "Ready to install APK: " + file.getAbsolutePath());
        if (!file.exists()) {
            // When no file exists at the chosen path, the user sees a short toast and no installer
            // is started.
            Toast.makeText(mainActivity, "安装包不存在", Toast.LENGTH_SHORT).show();
            UpdateManager.downloading = false;
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // setFlags replaces any existing flags; the read-URI grant added later uses
                // addFlags, so it does not clear these.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                intent.putExtra("android.intent.extra.ALLOW_REPLACE", true);
                intent.putExtra("android.intent.extra.INSTALL_RESULT", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".fileprovider" and must match a
                    // declared provider. If the file lies outside that provider's configured
                    // paths, getUriForFile throws, and the catch below reports the error in a
                    // toast.
                    intent.setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                    // Without this grant the installer could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                mainActivity.startActivity(intent);
                UpdateManager.downloading = false;
                // This is reached only when startActivity returned without throwing.
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(12, mainActivity), 1000L);
            } catch (Exception e) {
                Log.e("UpdateManager", "Install APK failed", e);
                Toast.makeText(mainActivity, "调起安装失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                UpdateManager.downloading = false;
            }
        }
        return Unit.INSTANCE;
    }
}
