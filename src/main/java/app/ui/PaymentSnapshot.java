/*
 * Holds a payment's status, expiry, package name and playlist URL as final strings. Equality
 * compares all four fields, and hashing and toString use them in that same order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentSnapshot {
    public final String expiry;
    public final String packageName;
    public final String playlistUrl;
    public final String status;

    public PaymentSnapshot(String status, String expiry, String packageName, String playlistUrl) {
        this.status = status;
        this.expiry = expiry;
        this.packageName = packageName;
        this.playlistUrl = playlistUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PaymentSnapshot)) {
            return false;
        }
        PaymentSnapshot paymentSnapshot = (PaymentSnapshot) other;
        // areEqual treats two nulls as equal, so equality holds field by field in
        // declaration-independent order status, expiry, packageName, playlistUrl.
        return Intrinsics.areEqual(this.status, paymentSnapshot.status) && Intrinsics.areEqual(this.expiry, paymentSnapshot.expiry) && Intrinsics.areEqual(this.packageName, paymentSnapshot.packageName) && Intrinsics.areEqual(this.playlistUrl, paymentSnapshot.playlistUrl);
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier chain: ((status*31 + expiry)*31 + packageName)*31 +
        // playlistUrl. Objects that are equal under equals therefore get the same hash.
        return this.playlistUrl.hashCode() + (((this.status.hashCode() * 31 + this.expiry.hashCode()) * 31 + this.packageName.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        // This builds "PaymentSnapshot(status=…, expiry=…, packageName=…, playlistUrl=…)" with
        // each field's string form.
        StringBuilder sb = new StringBuilder("PaymentSnapshot(status=");
        sb.append(this.status);
        sb.append(", expiry=");
        sb.append(this.expiry);
        sb.append(", packageName=");
        sb.append(this.packageName);
        sb.append(", playlistUrl=");
        sb.append(this.playlistUrl);
        sb.append(")");
        return sb.toString();
    }
}
