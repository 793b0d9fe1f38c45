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

import app.dialog.LoadingIndicator;

import com.almevia.mytv0.MainActivity;

import java.io.File;

/**
 * Hides the loading indicator and hands the APK named fileName, from the app's external Downloads
 * directory, to the package installer.
 */
public final class InstallApkSuspend extends F2.i implements L2.p_2 {
    public final UpdateManager manager;
    public final String fileName;

    public InstallApkSuspend(UpdateManager updateManager, String fileName, D2.d_2 completion) {
        super(completion);
        this.manager = updateManager;
        this.fileName = fileName;
    }

    @Override
    public final Object h(Object scope, Object completion) {
        return ((InstallApkSuspend) i((D2.d_2) completion, (R2.s_2) scope)).j(A2.i.a);
    }

    @Override
    public final D2.d_2 i(D2.d_2 completion, Object value) {
        return new InstallApkSuspend(this.manager, this.fileName, completion);
    }

    @Override
    public final Object j(Object result) {
        h3.d_2.Y(result);
        LoadingIndicator loadingIndicator = this.manager.dialog;
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
        MainActivity mainActivity = this.manager.activity;
        String fileName = this.fileName;
        // getExternalFilesDir can return null when external storage is unavailable. The File then
        // points at fileName alone.
        File file = new File(mainActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Log.i("UpdateManager", "Ready to install APK: " + file.getAbsolutePath());
        // Every exit path clears UpdateManager.downloading: missing file, launched installer or
        // failure.
        if (!file.exists()) {
            Toast.makeText(mainActivity, "安装包不存在", 0).show();
            UpdateManager.downloading = false;
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(335544320);
                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                intent.putExtra("android.intent.extra.ALLOW_REPLACE", true);
                intent.putExtra("android.intent.extra.INSTALL_RESULT", true);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                    intent.addFlags(1);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                mainActivity.startActivity(intent);
                UpdateManager.downloading = false;
                // The follow-up task runs on the main thread one second after the installer
                // activity is started.
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(12, mainActivity), 1000L);
            } catch (Exception e) {
                Log.e("UpdateManager", "Install APK failed", e);
                Toast.makeText(mainActivity, "调起安装失败: " + e.getMessage(), 1).show();
                UpdateManager.downloading = false;
            }
        }
        return A2.i.a;
    }
}
