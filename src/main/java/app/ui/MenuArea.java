/*
 * Names four menu areas; their declared order sets each ordinal.
 */
package app.ui;

public enum MenuArea {
    CONTROLS,
    CHANNELS,
    CENTER,
    EPG;
}
