/*
 * Handles a tap on a cast device entry. A DLNA device with a non-empty address gets a DlnaCastTask
 * launched on CastManager.scope. Any other device gets a connecting toast and an attempt to open
 * the system cast settings. The dialog holding the device list is dismissed in every case.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CastDeviceClickListener implements View.OnClickListener {
    public final CastDevice device;
    public final String mediaUrl;
    public final String mediaTitle;
    public final Context context;
    public final Dialog dialog;

    public CastDeviceClickListener(CastDevice device, String mediaUrl, String mediaTitle, Context context, Dialog dialog) {
        this.device = device;
        this.mediaUrl = mediaUrl;
        this.mediaTitle = mediaTitle;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CastDevice device = this.device;
        Context context = this.context;
        CastProtocol protocol = device.protocol;
        // An empty address sends a DLNA device down the same settings path as other protocols,
        // because the DLNA task needs an address to reach.
        if (protocol == CastProtocol.DLNA && device.address.length() > 0) {
            // launch returns at once, so the dialog is dismissed below without waiting for the
            // cast result.
            BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new DlnaCastTask(device, mediaUrl, mediaTitle, context, null));
        } else {
            Toast.makeText(context,
                    "正在连接 " + device.name + " (" + protocol.label + ")...",
                    Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent("android.settings.CAST_SETTINGS");
                // A new task is needed because the context may not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context,
                        "请在电视端打开投屏接收应用后重试",
                        Toast.LENGTH_LONG).show();
            }
        }

        // Runs on both branches, including after a caught failure, so the chooser never stays
        // open.
        dialog.dismiss();
    }
}
