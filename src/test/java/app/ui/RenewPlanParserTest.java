/*
 * Checks RenewPlanParser.parsePlans, which takes a plans JSON reply and the expected plan count
 * and returns RenewPlan values or null. Accepted plans keep their order, with key and label
 * trimmed. Any broken rule (wrong count, success false, a price that is not positive, a blank
 * label, a repeated key or text that is not JSON) gives null rather than a partial list.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.Test;

public class RenewPlanParserTest {
    /**
     * Wraps plan objects in the success envelope the parser expects.
     */
    private static String body(String plans) {
        return "{\"success\":true,\"plans\":[" + plans + "]}";
    }

    @Test
    public void cloudPlansAreTrimmedAndKeptInOrder() {
        String json = body("{\"key\":\" 30d \",\"label\":\"30天\",\"amount_cny\":12},"
                + "{\"key\":\"365d\",\"label\":\" 1年\",\"amount_cny\":99}");
        assertEquals(Arrays.asList(new RenewPlan(12, "30d", "30天"), new RenewPlan(99, "365d", "1年")),
                RenewPlanParser.parsePlans(json, 2));
    }

    @Test
    public void plansBreakingARuleAreRefused() {
        String good = "{\"key\":\"30d\",\"label\":\"30天\",\"amount_cny\":12}";
        assertNull("count differs", RenewPlanParser.parsePlans(body(good), 2));
        assertNull("success false", RenewPlanParser.parsePlans("{\"success\":false,\"plans\":[" + good + "]}", 1));
        assertNull("price not positive",
                RenewPlanParser.parsePlans(body("{\"key\":\"7d\",\"label\":\"7天\",\"amount_cny\":0}"), 1));
        assertNull("blank label",
                RenewPlanParser.parsePlans(body("{\"key\":\"7d\",\"label\":\" \",\"amount_cny\":5}"), 1));
        assertNull("repeated key", RenewPlanParser.parsePlans(body(good + "," + good), 2));
        assertNull("not JSON", RenewPlanParser.parsePlans("<html>", 1));
    }
}
