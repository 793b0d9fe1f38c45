/*
 * Immutable value holder for six text fields that describe a device. Equality, hashing and the
 * readable form are each built from all six fields in the same order, so two instances with equal
 * fields are equal and hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceDetail {
    public final String deviceName;

    public final String ipAddress;

    public final String macAddress;

    public final String memoryUsage;

    public final String diskUsage;

    public final String systemInfo;

    public DeviceDetail(String deviceName, String ipAddress, String macAddress, String memoryUsage, String diskUsage, String systemInfo) {
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.memoryUsage = memoryUsage;
        this.diskUsage = diskUsage;
        this.systemInfo = systemInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        // This is an identity shortcut: an instance is always equal to itself without any field
        // being compared.
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false instead of
        // throwing.
        if (!(obj instanceof DeviceDetail)) {
            return false;
        }
        DeviceDetail other = (DeviceDetail) obj;
        // Fields are compared with Intrinsics.areEqual, in declaration order.
        if (!Intrinsics.areEqual(this.deviceName, other.deviceName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ipAddress, other.ipAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.macAddress, other.macAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.memoryUsage, other.memoryUsage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.diskUsage, other.diskUsage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.systemInfo, other.systemInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All six fields are dereferenced here, so they must be non-null. systemInfo is added last,
        // without the factor 31.
        int hash = ((((this.deviceName.hashCode() * 31 + this.ipAddress.hashCode()) * 31 + this.macAddress.hashCode()) * 31 + this.memoryUsage.hashCode()) * 31 + this.diskUsage.hashCode()) * 31;
        // The hash is the usual polynomial with factor 31 over the six field hashes, so swapping
        // two field values changes the result. Int overflow wraps around silently.
        return this.systemInfo.hashCode() + hash;
    }

    @Override
    public final String toString() {
        String prefix = "DeviceDetail(deviceName=";
        final String ipAddressLabel = ", ipAddress=";
        final String macAddressLabel = ", macAddress=";
        final String memoryUsageLabel = ", memoryUsage=";
        final String diskUsageLabel = ", diskUsage=";
        final String systemInfoLabel = ", systemInfo=";

        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(this.deviceName);
        stringBuilder.append(ipAddressLabel);
        stringBuilder.append(this.ipAddress);
        stringBuilder.append(macAddressLabel);
        stringBuilder.append(this.macAddress);
        stringBuilder.append(memoryUsageLabel);
        stringBuilder.append(this.memoryUsage);
        stringBuilder.append(diskUsageLabel);
        stringBuilder.append(this.diskUsage);
        stringBuilder.append(systemInfoLabel);
        stringBuilder.append(this.systemInfo);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

}
