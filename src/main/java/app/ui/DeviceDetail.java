package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value holder; equals, hashCode and toString cover all six fields.
 */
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
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceDetail)) {
            return false;
        }
        DeviceDetail deviceDetail = (DeviceDetail) obj;
        // Fields are compared with Intrinsics.areEqual, in declaration order.
        if (!Intrinsics.areEqual(this.deviceName, deviceDetail.deviceName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ipAddress, deviceDetail.ipAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.macAddress, deviceDetail.macAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.memoryUsage, deviceDetail.memoryUsage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.diskUsage, deviceDetail.diskUsage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.systemInfo, deviceDetail.systemInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All six fields are dereferenced here, so they must be non-null. systemInfo is added last,
        // without the factor 31.
        int hash = ((((this.deviceName.hashCode() * 31 + this.ipAddress.hashCode()) * 31 + this.macAddress.hashCode()) * 31 + this.memoryUsage.hashCode()) * 31 + this.diskUsage.hashCode()) * 31;
        return this.systemInfo.hashCode() + hash;
    }

    @Override
    public final String toString() {
        String prefix = "DeviceDetail(deviceName=";
        final String str2 = ", ipAddress=";
        final String str3 = ", macAddress=";
        final String str4 = ", memoryUsage=";
        final String str5 = ", diskUsage=";
        final String str6 = ", systemInfo=";

        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(this.deviceName);
        stringBuilder.append(str2);
        stringBuilder.append(this.ipAddress);
        stringBuilder.append(str3);
        stringBuilder.append(this.macAddress);
        stringBuilder.append(str4);
        stringBuilder.append(this.memoryUsage);
        stringBuilder.append(str5);
        stringBuilder.append(this.diskUsage);
        stringBuilder.append(str6);
        stringBuilder.append(this.systemInfo);
        stringBuilder.append(')');
        // Yields, for example, DeviceDetail(deviceName=a, ipAddress=b, macAddress=c,
        // memoryUsage=d, diskUsage=e, systemInfo=f).
        return stringBuilder.toString();
    }

}
