package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in stand-in (a plain stand-in, not the real sign-in service): WeChat login tickets, SMS
 * codes and the server clock, over the accounts of {@link Accounts}.
 * <ul>
 * <li>{@code POST auth.example/api/auth/wechat-login/create-ticket}: a ticket and its scan_url
 * (the QR code's content), valid five minutes.</li>
 * <li>{@code GET auth.example/api/auth/wechat-login/check?ticket=}: pending, scanned once the
 * scan_url has been opened (GET, as a phone's camera would), confirmed once it has been posted
 * (form field {@code account}: the account id of the phone's user, optional {@code nickname}),
 * expired after its time. A confirmed ticket answers the account's playlist link.</li>
 * <li>{@code POST auth.example/api/auth/sms/send {"phone"}}: makes a six-digit code, valid five
 * minutes, and "sends" it: prints it to stdout (and keeps it as the phone's last text).</li>
 * <li>{@code POST auth.example/api/auth/sms/login {"phone","code"}}: checks the code and answers
 * the playlist link of the account with that phone number as its id; a number without an account
 * gets a new free one valid 24 hours.</li>
 * <li>{@code GET time.example/timestamp}: the server's time in milliseconds, as plain text.</li>
 * </ul>
 */
public final class SignIn {
    static final long TICKET_MS = 5 * 60_000L;
    static final long CODE_MS = 5 * 60_000L;
    private static final Map<Backend, SignIn> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String SCAN_PATH = "/api/auth/wechat-login/scan";

    private static final class Ticket {
        final long created = System.currentTimeMillis();
        volatile String state = "pending";
        volatile Accounts.Account account;
        volatile String nickname = "";
        final String session;

        Ticket(String session) {
            this.session = session;
        }
    }

    private static final class Code {
        final String code;
        final long sent = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, String> texts = new ConcurrentHashMap<>();

    private SignIn(Accounts accounts) {
        this.accounts = accounts;
    }

    public static SignIn install(Backend backend, Accounts accounts) {
        SignIn part = new SignIn(accounts);
        backend.route("auth.example", "/api/auth/wechat-login/create-ticket", part::createTicket);
        backend.route("auth.example", "/api/auth/wechat-login/check", part::check);
        backend.route("auth.example", SCAN_PATH, part::scan);
        backend.route("auth.example", "/api/auth/sms/send", part::sendCode);
        backend.route("auth.example", "/api/auth/sms/login", part::smsLogin);
        backend.route("time.example", "/timestamp",
            r -> r.send(200, "text/plain", String.valueOf(System.currentTimeMillis())));
        INSTALLED.put(backend, part);
        return part;
    }

    public static SignIn of(Backend backend) {
        return INSTALLED.get(backend);
    }

    /** The last text "sent" to {@code phone} (what its owner would read), or null. */
    public String lastText(String phone) {
        return texts.get(phone);
    }

    private void createTicket(Backend.Request r) throws IOException {
        if (!r.method.equals("POST")) {
            r.json(405, "{\"success\":false,\"message\":\"POST only\"}");
            return;
        }
        String id = hex(16);
        tickets.put(id, new Ticket(hex(16)));
        r.json(200, "{\"success\":true,\"ticket\":\"" + id + "\",\"scan_url\":\"https://auth.example" + SCAN_PATH
            + "?ticket=" + id + "\"}");
    }

    private Ticket live(String id) {
        Ticket t = id == null ? null : tickets.get(id);
        if (t != null && !t.state.equals("confirmed") && System.currentTimeMillis() - t.created > TICKET_MS) {
            t.state = "expired";
        }
        return t;
    }

    private void check(Backend.Request r) throws IOException {
        Ticket t = live(r.query.get("ticket"));
        if (t == null || t.state.equals("expired")) {
            r.json(200, "{\"status\":\"expired\",\"message\":\"二维码已失效\"}");
        } else if (t.state.equals("confirmed")) {
            Accounts.Account a = t.account;
            r.json(200, "{\"status\":\"confirmed\",\"message\":\"授权成功\",\"config_url\":" + quote(a.link())
                + ",\"username\":" + quote(a.id) + ",\"nickname\":" + quote(t.nickname)
                + ",\"avatar\":\"\",\"session_token\":" + quote(t.session) + ",\"is_new_user\":false}");
        } else {
            r.json(200, "{\"status\":\"" + t.state + "\",\"message\":\""
                + (t.state.equals("scanned") ? "已扫码，等待确认" : "等待扫码") + "\"}");
        }
    }

    // The phone's side: opening the code's URL marks it scanned and shows the confirm form;
    // posting the form confirms it for the given account.
    private void scan(Backend.Request r) throws IOException {
        String id = r.query.get("ticket");
        Ticket t = live(id);
        if (t == null || t.state.equals("expired")) {
            r.send(410, "text/html; charset=utf-8", "<p>二维码已失效</p>");
            return;
        }
        if (r.method.equals("GET")) {
            if (t.state.equals("pending")) {
                t.state = "scanned";
            }
            r.send(200, "text/html; charset=utf-8", "<form method=\"post\" action=\"" + SCAN_PATH + "?ticket=" + id
                + "\"><p>确认登录电视端？</p>账号 <input name=\"account\"> 昵称 <input name=\"nickname\">"
                + "<button>确认登录</button></form>");
            return;
        }
        Map<String, String> form = r.form();
        Accounts.Account a = accounts.find(form.getOrDefault("account", ""));
        if (a == null) {
            r.send(404, "text/plain; charset=utf-8", "no such account");
            return;
        }
        t.account = a;
        t.nickname = form.getOrDefault("nickname", "");
        t.state = "confirmed";
        r.send(200, "text/plain; charset=utf-8", "已确认登录");
    }

    private void sendCode(Backend.Request r) throws IOException {
        String phone = field(r, "phone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            r.json(200, "{\"success\":false,\"message\":\"手机号码格式不正确\"}");
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code));
        String text = "验证码 " + code + "，5分钟内有效";
        texts.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
        r.json(200, "{\"success\":true,\"message\":\"验证码已发送，请查收短信\"}");
    }

    private void smsLogin(Backend.Request r) throws IOException {
        String phone = field(r, "phone");
        Code c = codes.get(phone);
        if (c == null || System.currentTimeMillis() - c.sent > CODE_MS || !c.code.equals(field(r, "code"))) {
            r.json(200, "{\"success\":false,\"message\":\"验证码错误或已过期\"}");
            return;
        }
        codes.remove(phone);
        Accounts.Account a = accounts.find(phone);
        if (a == null) {
            String expiry = new SimpleDateFormat(Accounts.FORMAT).format(new Date(System.currentTimeMillis() + 86_400_000L));
            a = accounts.add(phone, hex(3), expiry, "免费体验", "ok");
        }
        r.json(200, "{\"success\":true,\"message\":\"验证成功\",\"config_url\":" + quote(a.link())
            + ",\"username\":" + quote(a.id) + ",\"session_token\":" + quote(hex(16)) + "}");
    }

    // A string field of the request's flat JSON body ("" if absent).
    private static String field(Backend.Request r, String name) throws IOException {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
            .matcher(new String(r.body(), StandardCharsets.UTF_8));
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
