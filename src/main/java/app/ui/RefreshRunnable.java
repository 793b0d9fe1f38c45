/*
 * Posted task that calls refresh on its RemoteConfigServer. Type 0 and every other type reach the
 * same call.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshRunnable implements Runnable {
    public final int type;
    public final RemoteConfigServer owner;

    public RefreshRunnable(RemoteConfigServer remoteConfigServer, int type) {
        this.type = type;
        this.owner = remoteConfigServer;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                RemoteConfigServer server = this.owner;
                // Kotlin-style null check on the captured server: a null owner throws before
                // refresh is called.
                Intrinsics.checkNotNullParameter(server, "this$0");
                server.refresh();
                break;
            }
            default: {
                RemoteConfigServer server = this.owner;
                Intrinsics.checkNotNullParameter(server, "this$0");
                server.refresh();
                break;
            }
        }
    }
}
