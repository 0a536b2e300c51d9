/*
 * Stand-in for the platform backend (a game's server, not rebuilt): a small in-memory HTTP server
 * for the endpoints the SDK posts JSON to. Replies {"code":1,"msg":"success","d":{...}} or
 * {"code":0,"msg":why}. Run: StubBackend PORT.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubBackend {
    private static final String[] BLOCKED_WORDS = {"cheat", "scam", "hack"};
    public final HttpServer server;
    private final Map<String, String> uidByXmUid = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(100000);
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("[backend] " + ex.getRequestURI().getPath() + " " + req);
            reply = answer(ex.getRequestURI().getPath(), req);
        } catch (Exception e) {
            reply = fail(String.valueOf(e.getMessage()));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject req) throws Exception {
        JSONObject d = new JSONObject();
        switch (path) {
            case "/v1/Config/getCsjAdInfo":
                return ok(d.put("csjAppId", "mimo-" + req.optString("sdk_id")));
            case "/v1/Config/appAdConf":
                JSONArray video = new JSONArray()
                        .put(new JSONObject().put("wx_ad_unit", "video-unit-1").put("ad_id", "reward_1"))
                        .put(new JSONObject().put("wx_ad_unit", "video-unit-2").put("ad_id", "reward_2"));
                return ok(d.put("adConf", new JSONObject().put("video", video)));
            case "/v1/Login/xmLoginCheck":
                String xmUid = req.optString("xmUid");
                if (xmUid.isEmpty() || req.optString("code").isEmpty()) {
                    return fail("xmUid and code are required");
                }
                boolean isNew = !uidByXmUid.containsKey(xmUid);
                String uid = uidByXmUid.computeIfAbsent(xmUid, k -> String.valueOf(nextId.incrementAndGet()));
                return ok(d.put("uid", uid).put("token", UUID.randomUUID().toString())
                        .put("ext", new JSONObject().put("isNew", isNew).toString()));
            case "/v1/Init/getToken":
                return ok(d.put("token", UUID.randomUUID().toString()));
            case "/v1/Order/create":
                if (req.optString("propId").isEmpty()) {
                    return fail("propId is required");
                }
                if (req.optInt("amount") <= 0) {
                    return fail("amount must be above 0");
                }
                String cpOrderId = "XM" + nextId.incrementAndGet();
                orders.add(req.put("cpOrderId", cpOrderId));
                return ok(d.put("cpOrderId", cpOrderId));
            case "/v1/Report/event":
                reports.add(req);
                System.out.println("[backend] report " + req.optString("type") + " " + req.optString("event") + " " + req.opt("data"));
                return ok(d);
            case "/v1/Common/wordFilter":
                String content = req.optString("content");
                for (String word : BLOCKED_WORDS) {
                    content = content.replaceAll("(?i)" + word, "*".repeat(word.length()));
                }
                return ok(d.put("content", content));
            default:
                return fail("unknown path " + path);
        }
    }

    private static JSONObject ok(JSONObject d) throws Exception {
        return new JSONObject().put("code", 1).put("msg", "success").put("d", d);
    }

    private static JSONObject fail(String why) {
        try {
            return new JSONObject().put("code", 0).put("msg", why);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new StubBackend(port);
        System.out.println("[backend] listening on 127.0.0.1:" + port);
    }
}
