/*
 * Lists network carrier kinds, with UNKNOWN and IPV6 beside three named carriers.
 */
package app.ui;

public enum IspType {
    UNKNOWN,
    CHINA_MOBILE,
    CHINA_UNICOM,
    CHINA_TELECOM,
    IPV6
}
