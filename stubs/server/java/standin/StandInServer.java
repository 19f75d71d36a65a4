// Stand-in, on 127.0.0.1, for the servers the app talks to and that can't be had here: the app's own
// server (users, passwords, VIP state, config and prices, kept while it runs), Baidu's body
// segmentation API and WeChat's sign-in API (plain stand-ins), and WeChat Pay (orders stay unpaid
// unless a test calls markPaid). The app reaches it through the system property rxhttp.redirect,
// which keeps each request's path, so requests are matched on their path.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves every route from one synchronized handler over in-memory maps, so all state lasts only
 * while the process runs, and it checks far less than the services it stands in for: no request
 * signatures are verified, no token it hands out ever expires, and any non-empty credentials or
 * WeChat code are accepted.
 */
public final class StandInServer {
    /** The data file: app config by key, VIP prices by key, and the WeChat Pay API key. */
    public static final String CONFIG_FILE = "stubs/server/config.json";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new Gson();
    private final JsonObject config;
    private final HttpServer server;
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, String> orderUsers = new HashMap<>();
    private final Set<String> segTokens = new HashSet<>();
    private final Map<String, String> wechatTokens = new HashMap<>();

    private StandInServer(int port) throws IOException {
        config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONFIG_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 = a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data read from config.json; tests may change it while the server runs. */
    public synchronized JsonObject config() {
        return config;
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path.startsWith("/") ? path : "/" + path, 0);
    }

    public synchronized boolean hasUser(String username) {
        return users.containsKey(username);
    }

    /** A copy of the stored user, or null. */
    public synchronized JsonObject user(String username) {
        JsonObject user = users.get(username);
        return user == null ? null : user.deepCopy();
    }

    /** out_trade_no of every unified order, oldest first. */
    public synchronized List<String> orderNos() {
        return new ArrayList<>(orders.keySet());
    }

    /** The fields of a unified order as sent, or null. */
    public synchronized Map<String, String> order(String outTradeNo) {
        return orders.containsKey(outTradeNo) ? new TreeMap<>(orders.get(outTradeNo)) : null;
    }

    /** Marks an order the app placed as paid, as WeChat Pay would once the user pays it. */
    public synchronized void markPaid(String outTradeNo) {
        if (!orders.containsKey(outTradeNo)) throw new IllegalArgumentException("no order " + outTradeNo);
        paidOrders.add(outTradeNo);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The app's server may sit under a path prefix; its calls are matched from "/api/".
        if (path.contains("/api/")) path = path.substring(path.indexOf("/api/"));
        requestCounts.merge(path, 1, Integer::sum);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals("/pay/unifiedorder")) {
                reply(exchange, 200, "text/xml", unifiedOrder(body));
                return;
            }
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            Object answer = answer(path, p);
            if (answer == null) {
                reply(exchange, 404, "text/plain", "not found");
            } else {
                reply(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object answer(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/api/queryConfigByKey": {
                JsonObject entry = config.getAsJsonObject("configs").getAsJsonObject(p.getOrDefault("key", ""));
                if (entry == null) return result(0, "配置不存在", null);
                JsonObject answer = result(200, "成功", entry.get("obj"));
                answer.add("closeAd", entry.get("closeAd"));
                return answer;
            }
            case "/api/queryVipPriceByKey": {
                JsonElement prices = config.getAsJsonObject("vipPrices").get(p.getOrDefault("key", ""));
                return prices == null ? result(0, "价格不存在", null) : result(200, "成功", prices);
            }
            case "/api/doRegister": {
                String username = p.get("username");
                if (isEmpty(username) || isEmpty(p.get("pwd"))) return result(0, "账号或密码为空", null);
                if (users.containsKey(username)) return result(1, "用户已存在", null);
                JsonObject user = new JsonObject();
                String now = LocalDateTime.now().format(DATE_TIME);
                user.addProperty("username", username);
                user.addProperty("nickName", p.get("nickName"));
                user.addProperty("loginType", p.get("loginType"));
                user.addProperty("appid", p.get("appid"));
                user.addProperty("createDate", now);
                user.addProperty("updateDate", now);
                user.addProperty("isVip", 0);
                users.put(username, user);
                passwords.put(username, p.get("pwd"));
                return result(200, "注册成功", user);
            }
            case "/api/dologin":
                return matches(p.get("username"), p.get("pwd"))
                        ? result(200, "登录成功", users.get(p.get("username")))
                        : result(0, "用户名或密码错误", null);
            case "/api/updatePsw": {
                String username = p.get("username");
                if (!matches(username, p.get("oldPsw"))) return result(0, "原密码错误", null);
                if (isEmpty(p.get("newPsw"))) return result(0, "新密码为空", null);
                passwords.put(username, p.get("newPsw"));
                users.get(username).addProperty("updateDate", LocalDateTime.now().format(DATE_TIME));
                return result(200, "修改成功", users.get(username));
            }
            case "/api/delAccount": {
                String username = p.get("username");
                if (!matches(username, p.get("password"))) return result(0, "用户名或密码错误", null);
                users.remove(username);
                passwords.remove(username);
                return result(200, "注销成功", null);
            }
            case "/api/updateVip":
                return updateVip(p);
            case "/oauth/2.0/token": {
                JsonObject answer = new JsonObject();
                // Any non-empty client_id and client_secret pass here, whereas Baidu's real token
                // endpoint rejects credentials it does not know.
                if (!"client_credentials".equals(p.get("grant_type")) || isEmpty(p.get("client_id")) || isEmpty(p.get("client_secret"))) {
                    answer.addProperty("error", "invalid_client");
                    answer.addProperty("error_description", "unknown client id");
                    return answer;
                }
                String token = "24." + UUID.randomUUID().toString().replace("-", "");
                // The token stays valid until the server stops, whatever expires_in says, while
                // Baidu's real tokens lapse after that many seconds.
                segTokens.add(token);
                answer.addProperty("access_token", token);
                answer.addProperty("expires_in", 2592000);
                return answer;
            }
            case "/rest/2.0/image-classify/v1/body_seg":
                return bodySeg(p);
            case "/sns/oauth2/access_token": {
                JsonObject answer = new JsonObject();
                if (isEmpty(p.get("code"))) {
                    answer.addProperty("errcode", 40029);
                    answer.addProperty("errmsg", "invalid code");
                    return answer;
                }
                // Any non-empty code is accepted, and it may be sent again: the same code always
                // gives the same openid, taken from its MD5. WeChat accepts each code only once.
                String openid = "o" + md5(p.get("code")).substring(0, 27);
                String token = UUID.randomUUID().toString().replace("-", "");
                // Tokens kept here never expire, unlike WeChat's, which stop working after
                // expires_in seconds.
                wechatTokens.put(token, openid);
                answer.addProperty("access_token", token);
                answer.addProperty("expires_in", 7200);
                answer.addProperty("openid", openid);
                return answer;
            }
            case "/sns/userinfo": {
                JsonObject answer = new JsonObject();
                String openid = wechatTokens.get(p.getOrDefault("access_token", ""));
                if (openid == null || !openid.equals(p.get("openid"))) {
                    answer.addProperty("errcode", 40001);
                    answer.addProperty("errmsg", "invalid credential, access_token is invalid or not latest");
                    return answer;
                }
                answer.addProperty("openid", openid);
                answer.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
                return answer;
            }
            default:
                return null;
        }
    }

    private JsonObject updateVip(Map<String, String> p) {
        String username = p.get("username");
        String orderNo = p.getOrDefault("orderNo", "");
        if (!paidOrders.contains(orderNo)) return result(0, "订单未支付", null);
        if (!matches(username, p.get("psw"))) return result(0, "用户名或密码错误", null);
        // A paid order opens VIP for one account; the same account may send it again.
        if (!username.equals(orderUsers.getOrDefault(orderNo, username))) return result(0, "订单已使用", null);
        String vipType = p.get("vipType");
        LocalDate today = LocalDate.now();
        LocalDate deadline;
        if ("1".equals(vipType)) {
            deadline = today.plusYears(1);
        } else if ("2".equals(vipType)) {
            deadline = today.plusMonths(1);
        } else if ("0".equals(vipType)) {
            deadline = null;
        } else {
            return result(0, "会员类型错误", null);
        }
        orderUsers.put(orderNo, username);
        JsonObject user = users.get(username);
        user.addProperty("isVip", 1);
        user.addProperty("vipType", vipType);
        user.addProperty("orderNo", orderNo);
        user.addProperty("vipDay", deadline == null ? null : String.valueOf(ChronoUnit.DAYS.between(today, deadline)));
        user.addProperty("vipDeadline", deadline == null ? null : deadline.toString());
        user.addProperty("updateDate", LocalDateTime.now().format(DATE_TIME));
        return result(200, "开通成功", user);
    }

    private JsonObject bodySeg(Map<String, String> p) throws IOException {
        JsonObject answer = new JsonObject();
        if (!segTokens.contains(p.getOrDefault("access_token", ""))) {
            answer.addProperty("error_code", 110);
            answer.addProperty("error_msg", "Access token invalid or no longer valid");
            return answer;
        }
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(p.getOrDefault("image", ""))));
        } catch (IllegalArgumentException ignored) {
        }
        if (image == null) {
            answer.addProperty("error_code", 216201);
            answer.addProperty("error_msg", "image format error");
            return answer;
        }
        // No segmentation is done here: the foreground is the whole decoded image re-encoded as
        // PNG. Baidu's service returns only the person, on a transparent background.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        answer.addProperty("foreground", Base64.getEncoder().encodeToString(png.toByteArray()));
        return answer;
    }

    private String unifiedOrder(byte[] body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) fields.put(n.getNodeName(), n.getTextContent());
        }
        Map<String, String> answer = new TreeMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("return_msg", "OK");
        answer.put("appid", fields.get("appid"));
        answer.put("mch_id", fields.get("mch_id"));
        answer.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        String outTradeNo = fields.get("out_trade_no");
        // The request's sign field is never checked, and appid and mch_id are only echoed back,
        // while WeChat Pay rejects a request whose signature does not match.
        if (isEmpty(outTradeNo) || !"APP".equals(fields.get("trade_type"))) {
            answer.put("result_code", "FAIL");
            answer.put("err_code", "PARAM_ERROR");
        } else {
            orders.putIfAbsent(outTradeNo, fields);
            answer.put("result_code", "SUCCESS");
            answer.put("trade_type", "APP");
            answer.put("prepay_id", "wx" + md5(outTradeNo));
        }
        // WeChat Pay's MD5 signature: sorted non-empty fields, then the API key.
        StringBuilder sign = new StringBuilder();
        answer.forEach((k, v) -> {
            if (!isEmpty(v)) sign.append(k).append('=').append(v).append('&');
        });
        answer.put("sign", md5(sign.append("key=").append(config.get("wechatPayKey").getAsString()).toString()).toUpperCase());
        StringBuilder xml = new StringBuilder("<xml>");
        answer.forEach((k, v) -> {
            if (v != null) xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>');
        });
        return xml.append("</xml>").toString();
    }

    private boolean matches(String username, String password) {
        return username != null && password != null && password.equals(passwords.get(username));
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("obj", obj);
        return answer;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts on the port given as the first argument (default: a free one) and prints the url. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
