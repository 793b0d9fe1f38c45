package app.ui;

/**
 * A device found by discovery. For DLNA, location is the description URL and address the
 * AVTransport control URL ("" when the description names none); NSD services have neither.
 */
public final class CastDevice {
    public final String id;
    public final String name;
    public final CastProtocol protocol;
    public final String location;
    public final String address;

    public CastDevice(String id, String name, CastProtocol protocol, String location, String address) {
        this.id = id;
        this.name = name;
        this.protocol = protocol;
        this.location = location;
        this.address = address;
    }
}
