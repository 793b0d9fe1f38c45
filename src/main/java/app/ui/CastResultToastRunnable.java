/*
 * Shows the outcome of a cast attempt as a toast: a long toast naming the device on success.
 * Otherwise it shows a short toast saying the command was sent and suggesting the TV's cast mode.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

public final class CastResultToastRunnable implements Runnable {
    public final boolean success;
    public final Context context;
    public final CastDevice device;

    public CastResultToastRunnable(boolean success, Context context, CastDevice device) {
        this.success = success;
        this.context = context;
        this.device = device;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        Context context = this.context;
        if (success) {
            Toast.makeText(context,
                    "已成功投射至: " + device.name,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context,
                            "投射指令已发送，若未播放请尝试开启电视投屏模式",
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
