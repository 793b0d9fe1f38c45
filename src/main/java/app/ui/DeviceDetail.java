package app.ui;

import hashing.HashHelper;
import lang.Checks;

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
        // Fields are compared with Checks.areEqual, in declaration order.
        if (!Checks.areEqual(this.deviceName, deviceDetail.deviceName)) {
            return false;
        }
        if (!Checks.areEqual(this.ipAddress, deviceDetail.ipAddress)) {
            return false;
        }
        if (!Checks.areEqual(this.macAddress, deviceDetail.macAddress)) {
            return false;
        }
        if (!Checks.areEqual(this.memoryUsage, deviceDetail.memoryUsage)) {
            return false;
        }
        if (!Checks.areEqual(this.diskUsage, deviceDetail.diskUsage)) {
            return false;
        }
        if (!Checks.areEqual(this.systemInfo, deviceDetail.systemInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // deviceName and systemInfo are dereferenced directly here, so they must be non-null; the
        // other four go through HashHelper.mix. systemInfo is added last, outside the mix chain.
        int hash = HashHelper.mix(HashHelper.mix(HashHelper.mix(HashHelper.mix(this.deviceName.hashCode() * 31, 31, this.ipAddress), 31, this.macAddress), 31, this.memoryUsage), 31, this.diskUsage);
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
