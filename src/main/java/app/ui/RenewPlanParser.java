/*
 * Turns a JSON response into a list of renewal plans, and keeps a fixed default list beside it.
 * parsePlans returns null unless the response reports success and every entry has a non-blank key
 * and label and a positive price. The list must also have exactly the expected count, with no
 * repeated key. Any parse or type error is also turned into null rather than thrown, so callers
 * only need a null check.
 */
package app.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class RenewPlanParser {
    /**
     * Default plans in display order; this list is separate from any parsed one.
     */
    public static final List<RenewPlan> PLANS = CollectionsKt.listOf(new RenewPlan[]{
            new RenewPlan(1, "1d", "1天"),
            new RenewPlan(5, "7d", "7天"),
            new RenewPlan(10, "30d", "30天"),
            new RenewPlan(100, "365d", "1年"),
            new RenewPlan(160, "730d", "2年"),
            new RenewPlan(150, "1095d", "3年")
    });

    /**
     * Returns the plans in response order with keys and labels trimmed, or null on any failure.
     */
    public static List<RenewPlan> parsePlans(String body, int expectedKeyCount) {
        Object obj;
        parse: {
            try {
                JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                JsonElement success = root.get("success");
                // A missing "success", or one that is false, ends at once with null; a value that
                // is not a boolean throws and also ends as null.
                if (success == null || !success.getAsBoolean()) {
                    return null;
                }
                // A "plans" value that is missing or is not an array fails here, via the cast or
                // the null check, and the catch turns that into null.
                JsonArray plansArray = (JsonArray) root.get("plans");
                Intrinsics.checkNotNullExpressionValue(plansArray, "getAsJsonArray(...)");
                int capacity = CollectionsKt.collectionSizeOrDefault(plansArray, 10);
                ArrayList<RenewPlan> parsed = new ArrayList<>(capacity);
                obj = parsed;
                for (JsonElement element : plansArray) {
                    JsonObject item = element.getAsJsonObject();
                    String rawKey = item.get("key").getAsString();
                    Intrinsics.checkNotNullExpressionValue(rawKey, "getAsString(...)");
                    // Trimming comes before validation, so " 7d " and "7d" count as the same key
                    // and a label of spaces counts as blank.
                    String key = StringsKt.trim(rawKey).toString();
                    String rawLabel = item.get("label").getAsString();
                    Intrinsics.checkNotNullExpressionValue(rawLabel, "getAsString(...)");
                    String label = StringsKt.trim(rawLabel).toString();
                    // amount_cny must read as an int; a fractional or non-numeric value throws and
                    // the result is null.
                    int price = item.get("amount_cny").getAsInt();
                    parsed.add(new RenewPlan(price, key, label));
                }
                valid: {
                    // With expectedKeyCount 0 and an empty array, the checks pass and an empty
                    // list is returned rather than null.
                    if (parsed.size() == expectedKeyCount) {
                        if (!parsed.isEmpty()) {
                            for (RenewPlan plan : parsed) {
                                if (!StringsKt.isBlank(plan.key) && !StringsKt.isBlank(plan.label) && plan.price > 0) {
                                    continue;
                                }
                                break valid;
                            }
                        }
                        ArrayList<String> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parsed, 10));
                        for (RenewPlan plan : parsed) {
                            keys.add(plan.key);
                        }
                        // Keys must be unique
                        if (CollectionsKt.toList(new LinkedHashSet<>(keys)).size() == parsed.size()) {
                            // Leaving the outer block here skips the reset below, so obj still
                            // holds the parsed list.
                            break parse;
                        }
                    }
                }
                // Reached when the count, a field check or the uniqueness check fails.
                obj = null;
            } catch (Throwable t) {
                // The exception is kept as a value, not rethrown. The return maps Result.Failure results
                // to null.
                obj = ResultKt.createFailure(t);
            }
        }
        return (List<RenewPlan>) (!(obj instanceof Result.Failure) ? obj : null);
    }
}
