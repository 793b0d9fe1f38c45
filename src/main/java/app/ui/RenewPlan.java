/*
 * Holds one renewal option: its key, display label and price in whole yuan. Equality, hashing and
 * toString go by key, label and price. id is always the same string as key, so leaving it out does
 * not change the result.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class RenewPlan {
    public final String key;
    public final String label;
    /**
     * Whole currency units; the parser only accepts values above zero.
     */
    public final int price;
    /** The key under the name the order form gives it. */
    public final String id;

    /**
     * Price comes first here, unlike the field order, so positional calls must keep it first.
     */
    public RenewPlan(int price, String key, String label) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(label, "label");
        this.key = key;
        this.label = label;
        this.price = price;
        this.id = key;
    }

    /** The price as the renew dialog shows it after "¥". */
    public final String getPriceLabel() {
        return String.valueOf(this.price);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RenewPlan)) {
            return false;
        }
        RenewPlan plan = (RenewPlan) other;
        if (!Intrinsics.areEqual(this.key, plan.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, plan.label)) {
            return false;
        }
        if (this.price != plan.price) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination, for example key "a" (97) and label "b" (98) with
        // price 1 give (97*31+98)*31+1 = 96,256.
        return (this.key.hashCode() * 31 + this.label.hashCode()) * 31 + Integer.hashCode(this.price);
    }

    @Override
    public final String toString() {
        return "RenewPlan(key=" + this.key + ", label=" + this.label + ", price=" + this.price + ')';
    }
}
