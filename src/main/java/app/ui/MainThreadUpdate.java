package app.ui;


/** Updates run on the main thread; kind picks the action. */
public final class MainThreadUpdate implements Runnable {
    public final int kind;

    public MainThreadUpdate(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // Redraw the open cast dialog with the devices found so far.
                CastSession session = CastManager.session;
                if (session != null) {
                    session.setState(CastManager.getDevices());
                }
                break;
            }
            case 3:
                // A new client config was applied: bound views and listeners follow it.
                ClientBrandManager.notifyListeners();
                break;
            default:
                break;
        }
    }
}
