// Stand-in for the game's servers (login, platform, real-name and voice), which can't be had here: a small
// HTTP server on this machine, at the port of the manifest's DOMAIN_URL.
package com.ixnevio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LOGIN_THREE answers the login fields, with flag 0 until the account passes the real-name check;
 * the platform login path answers the product table; the real-name paths judge the ID card's
 * format and the age it gives (adult flag 1, minor flag 2), and a minor may not pay over 50.
 * Settings: gameserver.switch (fangchenmi_switch, default "1") and gameserver.pending (status
 * polls that answer "2" before a register is done, default 0).
 */
public class GameServer {
    private static final Pattern PLATFORM_LOGIN =
            Pattern.compile("/index\\.php/p(\\w+)/login/pid/\\1/gid/(\\w+)/sid/(\\w+)/o_system/android");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

    private final HttpServer server;
    private final String base;
    public String fangchenmiSwitch = System.getProperty("gameserver.switch", "1");
    public int pending = Integer.getInteger("gameserver.pending", 0);
    /** Real-name flag by openid, and the status polls each still answers "2". */
    private final Map<String, String> flags = new ConcurrentHashMap<>();
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final Map<String, byte[]> voices = new ConcurrentHashMap<>();
    /** The queries of the role reports received. */
    public final List<String> roles = new CopyOnWriteArrayList<>();
    /** The serverlisturl of the login reply. */
    public String serverListUrl;

    public GameServer(String domainUrl) throws IOException {
        base = domainUrl;
        serverListUrl = base + "/serverlist";
        URI uri = URI.create(domainUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object reply;
        Matcher platform = PLATFORM_LOGIN.matcher(path);
        try {
            if (path.equals("/loginthree")) {
                reply = loginThree(q.get("uid"), q.get("token"));
            } else if (platform.matches()) {
                JSONArray products = new JSONArray().put(product("p6", "6", "0"))
                        .put(product("p68", "68", "0")).put(product("p98", "98", "1"));
                reply = new JSONObject().put("sid", platform.group(3)).put("platformuserid", q.get("platformuserid"))
                        .put("signinfo", q.get("signinfo"))
                        .put("product_list", products).put("product_list_pro", products);
            } else if (path.equals("/userinfo")) {
                roles.add(exchange.getRequestURI().getRawQuery());
                System.out.println("GameServer role " + q);
                reply = "ok";
            } else if (path.equals("/minor/register")) {
                reply = register(q.get("openid"), q.get("name"), q.get("idcard"));
            } else if (path.equals("/minor/status")) {
                reply = status(q.get("openid"));
            } else if (path.equals("/minor/pay")) {
                boolean refused = "2".equals(q.get("flag")) && Double.parseDouble(q.get("amount")) > 50;
                reply = answer(!refused, refused ? "0" : "1", refused ? "未成年人单笔充值不能超过50元" : "", new JSONObject());
            } else if (path.equals("/voice/upload")) {
                reply = "[success~" + base + "/voice/" + upload(exchange.getRequestHeaders().getFirst("Content-Type"), body) + "]";
            } else if (path.startsWith("/voice/") && voices.containsKey(path.substring(7))) {
                send(exchange, 200, voices.get(path.substring(7)));
                return;
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object loginThree(String uid, String token) throws Exception {
        if (uid == null || !uid.matches("\\d+") || token == null || token.isEmpty()) {
            return "invalid login";
        }
        String flag = flags.getOrDefault(uid, "0");
        return new JSONObject().put("openid", uid).put("userid", "u" + uid)
                .put("serverlisturl", serverListUrl).put("userinfourl", base + "/userinfo")
                .put("fangchenmi_flag", flag).put("fangchenmi_switch", fangchenmiSwitch)
                .put("crc", crc(uid, flag)).put("domain_name_url", base).put("gid", "3");
    }

    private Object register(String openid, String name, String idcard) throws Exception {
        if (name == null || name.isEmpty()) {
            return answer(false, "0", "请输入真实姓名", new JSONObject());
        }
        LocalDate birth;
        try {
            if (!idcard.matches("\\d{17}[\\dXx]")) {
                throw new IllegalArgumentException(idcard);
            }
            birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return answer(false, "0", "身份证号格式不正确", new JSONObject());
        }
        flags.put(openid, Period.between(birth, LocalDate.now()).getYears() >= 18 ? "1" : "2");
        polls.put(openid, pending);
        return pending > 0 ? answer(true, "2", "认证中", data(openid, "0")) : status(openid);
    }

    private Object status(String openid) throws Exception {
        if (!flags.containsKey(openid)) {
            return answer(true, "0", "未提交实名信息", new JSONObject());
        }
        if (polls.merge(openid, -1, Integer::sum) >= 0) {
            return answer(true, "2", "认证中", data(openid, "0"));
        }
        return answer(true, "1", "认证成功", data(openid, flags.get(openid)));
    }

    private String upload(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        int start = text.indexOf("\r\n\r\n") + 4;
        Matcher name = FILE_NAME.matcher(text.substring(0, start));
        String file = name.find() ? name.group(1) : "voice" + voices.size() + ".mp3";
        voices.put(file, text.substring(start, text.indexOf("\r\n--" + boundary, start))
                .getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static JSONObject data(String openid, String flag) throws Exception {
        return new JSONObject().put("flag", flag).put("crc", crc(openid, flag));
    }

    private static JSONObject answer(boolean success, String status, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("success", success).put("status", status).put("msg", msg).put("data", data);
    }

    private static JSONObject product(String id, String amount, String recharge) throws Exception {
        return new JSONObject().put("id", id).put("name", amount + "0元宝").put("amount", amount)
                .put("rate", "10").put("recharge", recharge);
    }

    private static String crc(String openid, String flag) {
        return Integer.toHexString((openid + ":" + flag).hashCode());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
