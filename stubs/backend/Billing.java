package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Billing stand-in (not a payment service): the renewal plans, WeChat-pay orders, their status and
 * the payment event stream that the renew dialog uses. Every order stays unpaid: no request the app
 * can make pays it. Only a test's own call to {@link #markPaid} does; the order is then activated:
 * the account's expiry is extended by the plan's days through {@link Accounts}, and the status
 * carries the new expiry, the account's plan and its playlist link.
 * Plans: stubs/backend/renew-plans.tsv (key, label, amount_cny), or {@link #setPlans}.
 */
public final class Billing {
    private static final Map<Backend, Billing> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());

    public static final class Plan {
        public final String key;
        public final String label;
        public final int amount;

        public Plan(String key, String label, int amount) {
            this.key = key;
            this.label = label;
            this.amount = amount;
        }

        int days() {
            return Integer.parseInt(key.substring(0, key.length() - 1));
        }
    }

    public static final class Order {
        public final String orderNo;
        public final String accountId;
        public final Plan plan;
        /** pending, then activated once paid. */
        public volatile String status = "pending";
        volatile String expiresAt;
        volatile String packageName;
        volatile String playlistUrl;

        Order(String orderNo, String accountId, Plan plan) {
            this.orderNo = orderNo;
            this.accountId = accountId;
            this.plan = plan;
        }
    }

    private final Accounts accounts;
    private volatile List<Plan> plans = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long lastOrder;

    private Billing(Accounts accounts) {
        this.accounts = accounts;
    }

    /** Loads stubs/backend/renew-plans.tsv (relative to the project's root) and serves billing on {@code backend}. */
    public static Billing install(Backend backend, Accounts accounts) throws IOException {
        Billing part = new Billing(accounts);
        List<Plan> plans = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "backend", "renew-plans.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 3) {
                plans.add(new Plan(f[0], f[1], Integer.parseInt(f[2])));
            }
        }
        part.plans = plans;
        backend.route("service.example", "/api/client/renew-plans", part::servePlans);
        backend.route("api.example", "/renew/", part::createOrder);
        backend.route("api.example", "/payment/status/", part::serveStatus);
        backend.route("service.example", "/payment/events/", part::serveEvents);
        INSTALLED.put(backend, part);
        return part;
    }

    /** The part installed on {@code backend}. */
    public static Billing of(Backend backend) {
        return INSTALLED.get(backend);
    }

    /** Replaces the plan list the stand-in offers and sells. */
    public void setPlans(Plan... plans) {
        this.plans = List.of(plans);
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The payment arrives (a test's own call): the account is extended and the order activated. */
    public void markPaid(String orderNo) {
        Order order = order(orderNo);
        synchronized (order) {
            if (!order.status.equals("pending")) {
                return;
            }
            accounts.extend(order.accountId, order.plan.days());
            Accounts.Account account = accounts.find(order.accountId);
            order.expiresAt = account.expiry;
            order.packageName = account.plan;
            order.playlistUrl = account.link();
            order.status = "activated";
            order.notifyAll();
        }
    }

    private void servePlans(Backend.Request request) throws IOException {
        StringBuilder json = new StringBuilder("{\"success\":true,\"plans\":[");
        for (Plan p : plans) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                .append("{\"key\":").append(q(p.key)).append(",\"label\":").append(q(p.label))
                .append(",\"amount_cny\":").append(p.amount).append('}');
        }
        request.json(200, json.append("]}").toString());
    }

    // POST /renew/<account> with the form sig, token, payment_method, plan. An empty account is
    // found by its token.
    private void createOrder(Backend.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            request.json(405, "{\"success\":false,\"message\":\"POST only\"}");
            return;
        }
        String id = URLDecoder.decode(request.path.substring("/renew/".length()), StandardCharsets.UTF_8);
        Map<String, String> form = request.form();
        String token = form.getOrDefault("token", "");
        Accounts.Account account = id.isEmpty() ? byToken(token) : accounts.find(id);
        if (account == null || token.isEmpty() || !token.equals(account.token)
                || account.state.equals("banned") || account.state.equals("invalid")) {
            request.json(403, "{\"success\":false,\"message\":\"账号或凭据无效\"}");
            return;
        }
        if (!"wechat".equals(form.get("payment_method"))) {
            request.json(400, "{\"success\":false,\"message\":\"不支持的支付方式\"}");
            return;
        }
        Plan plan = null;
        for (Plan p : plans) {
            if (p.key.equals(form.get("plan"))) {
                plan = p;
            }
        }
        if (plan == null) {
            request.json(400, "{\"success\":false,\"message\":\"套餐不存在\"}");
            return;
        }
        Order order;
        synchronized (this) {
            lastOrder = Math.max(lastOrder + 1, System.currentTimeMillis());
            order = new Order("WX" + lastOrder, account.id, plan);
            orders.put(order.orderNo, order);
        }
        request.json(200, "{\"success\":true,\"order_no\":" + q(order.orderNo)
            + ",\"payment_url\":" + q("weixin://wxpay/bizpayurl?pr=" + order.orderNo)
            + ",\"amount_cny\":" + plan.amount + "}");
    }

    private void serveStatus(Backend.Request request) throws IOException {
        Order order = order(request.path.substring("/payment/status/".length()));
        if (order == null) {
            request.json(404, "{\"message\":\"订单不存在\"}");
            return;
        }
        synchronized (order) {
            // An unpaid order has no expiry, plan or playlist yet: those fields are left out.
            String paid = order.expiresAt == null ? "" : ",\"expires_at\":" + q(order.expiresAt)
                + ",\"package_name\":" + q(order.packageName) + ",\"playlist_url\":" + q(order.playlistUrl);
            request.json(200, "{\"status\":" + q(order.status) + paid + "}");
        }
    }

    // text/event-stream: "data: pending" at once and every 5 s while unpaid, "data: activated" once
    // paid; the stream ends after a minute (the client reconnects).
    private void serveEvents(Backend.Request request) throws IOException {
        Order order = order(request.path.substring("/payment/events/".length()));
        if (order == null) {
            request.send(404, "text/plain", "no order");
            return;
        }
        request.exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        request.exchange.sendResponseHeaders(200, 0);
        long end = System.currentTimeMillis() + 60_000;
        try (OutputStream out = request.exchange.getResponseBody()) {
            synchronized (order) {
                while (order.status.equals("pending") && System.currentTimeMillis() < end) {
                    out.write("data: pending\n\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    order.wait(5_000);
                }
                if (!order.status.equals("pending")) {
                    out.write(("data: " + order.status + "\n\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the app closed the stream
        }
    }

    private Accounts.Account byToken(String token) {
        for (Accounts.Account a : accounts.all()) {
            if (a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
