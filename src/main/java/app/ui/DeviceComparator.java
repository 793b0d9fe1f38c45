package app.ui;

import java.util.Comparator;

/** Orders the cast dialog's devices: by protocol (DLNA first), then by name. */
public final class DeviceComparator implements Comparator<CastDevice> {
    public final int kind;

    public DeviceComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(CastDevice a, CastDevice b) {
        int byProtocol = a.protocol.compareTo(b.protocol);
        return byProtocol != 0 ? byProtocol : a.name.compareToIgnoreCase(b.name);
    }
}
