package app.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import h3.SettingsStore;

public abstract class RenewPlanParser {
    /**
     * Built-in plans. Each has a positive price and a unique key, which are the same rules
     * parsePlans enforces on parsed data.
     */
    public static final List<RenewPlan> PLANS = B2.j_2.a0(new RenewPlan[]{
            new RenewPlan(1, "1d", "1天"),
            new RenewPlan(5, "7d", "7天"),
            new RenewPlan(10, "30d", "30天"),
            new RenewPlan(100, "365d", "1年"),
            new RenewPlan(160, "730d", "2年"),
            new RenewPlan(150, "1095d", "3年")
    });

    /**
     * Returns null when any of these hold: success is missing or false; the plan count differs
     * from expectedKeyCount; a key or label is blank; a price is not positive; keys repeat; or
     * parsing throws.
     */
    public static List<RenewPlan> parsePlans(String body, int expectedKeyCount) {
        Object obj;
        parse: {
            try {
                f2.r_2 root = com.bumptech.glide.d_2.K(body).d();
                f2.o_2 success = root.k("success");
                if (success == null || !success.b()) {
                    return null;
                }
                f2.n_2 plansArray = (f2.n_2) root.i.get("plans");
                M2.g_2.d(plansArray, "getAsJsonArray(...)");
                int capacity = B2.k_2.e0(plansArray);
                ArrayList<RenewPlan> parsed = new ArrayList<>(capacity);
                obj = parsed;
                for (f2.o_2 element : (ArrayList<f2.o_2>) plansArray.i) {
                    f2.r_2 item = element.d();
                    String rawKey = item.k("key").f();
                    M2.g_2.d(rawKey, "getAsString(...)");
                    String key = Q2.e.J0(rawKey).toString();
                    String rawLabel = item.k("label").f();
                    M2.g_2.d(rawLabel, "getAsString(...)");
                    String label = Q2.e.J0(rawLabel).toString();
                    // The amount_cny field is read as an int price.
                    int price = item.k("amount_cny").c();
                    parsed.add(new RenewPlan(price, key, label));
                }
                valid: {
                    if (parsed.size() == expectedKeyCount) {
                        // An empty list skips the per-plan checks. It can only get here when
                        // expectedKeyCount is 0.
                        if (!parsed.isEmpty()) {
                            for (RenewPlan plan : parsed) {
                                if (!Q2.e.v0(plan.key) && !Q2.e.v0(plan.label) && plan.price > 0) {
                                    continue;
                                }
                                break valid;
                            }
                        }
                        ArrayList<String> keys = new ArrayList<>(B2.k_2.e0(parsed));
                        for (RenewPlan plan : parsed) {
                            keys.add(plan.key);
                        }
                        // Keys must be unique
                        if (B2.i.q0(new LinkedHashSet<>(keys)).size() == parsed.size()) {
                            // Leaving through this label keeps obj as the parsed list. Every other
                            // path falls to obj = null.
                            break parse;
                        }
                    }
                }
                obj = null;
            } catch (Throwable t) {
                // The exception is kept as a value, not rethrown. The return maps A2.d_2 results
                // to null.
                obj = SettingsStore.createFailure(t);
            }
        }
        return (List<RenewPlan>) (!(obj instanceof A2.d_2) ? obj : null);
    }
}
