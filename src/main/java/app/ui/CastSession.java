/*
 * Holds the views and the cast target of an open dialog, so that each discovery result can rebuild
 * it through CastManager.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/** The open cast dialog: redraws its device list and status line when discovery finds devices. */
public final class CastSession {
    public final TextView status;
    public final ProgressBar progress;
    public final LinearLayout list;
    public final Context context;
    public final float density;
    public final String url;
    public final String title;
    public final Dialog dialog;

    public CastSession(TextView status, ProgressBar progress, LinearLayout list, Context context, float density, String url, String title, Dialog dialog) {
        this.status = status;
        this.progress = progress;
        this.list = list;
        this.context = context;
        this.density = density;
        this.url = url;
        this.title = title;
        this.dialog = dialog;
    }

    /**
     * Rebuilds the rows from the whole device list each time, and touches views, so it must run on
     * the main thread. With an empty list the searching text and the spinner show. With three
     * devices the text reads "已发现 3 台设备" and the spinner is gone.
     */
    public void setState(List devices) {
        CastManager.populateDeviceList(list, context, density, url, title, dialog, devices);
        status.setText(devices.isEmpty() ? "正在搜索附近设备…" : "已发现 " + devices.size() + " 台设备");
        progress.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
