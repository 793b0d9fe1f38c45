/*
 * Lists the discovery protocols a cast device can be tagged with, each with the label shown on its
 * badge in the device list.
 */
package app.ui;

public enum CastProtocol {
    DLNA("DLNA"),
    AIRPLAY("AirPlay"),
    MATTER("Matter Cast");

    public final String label;

    CastProtocol(String label) {
        this.label = label;
    }
}
