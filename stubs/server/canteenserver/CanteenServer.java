// Stand-in for the canteen app's servers (api, file and pay hosts), which cannot be had: the HTTP side.
package canteenserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the canteen app's three servers (api, file and pay hosts of HttpUtils), which cannot
 * be had: one HTTP server on 127.0.0.1 that answers every endpoint of RetrofitHttpClient from the
 * state kept by Store, and serves by GET the pictures, pages and files its answers name.
 */
public class CanteenServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Long> delays = new java.util.concurrent.ConcurrentHashMap<>();

    private CanteenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store(url());
        Store s = store;
        routes.put("/api/userRegister", s::register);
        routes.put("/api/checkLogin", s::login);
        routes.put("/api/layout", s::logout);
        routes.put("/api/sendMessage", s::sendMessage);
        routes.put("/api/find_pwd", s::findPwd);
        routes.put("/api/reset_password", s::resetPassword);
        routes.put("/api/set_user_info", s::setUserInfo);
        routes.put("/api/checkCode", s::checkCode);
        routes.put("/api/checkUser_isset", s::checkUser);
        routes.put("/api/show", s::show);
        routes.put("/api/indexlabel", s::indexlabel);
        routes.put("/api/showCate", s::showCate);
        routes.put("/api/showGoods", s::showGoods);
        routes.put("/api/showCanteen", s::showCanteen);
        routes.put("/api/showLogo", s::showLogo);
        routes.put("/api/cart", s::cart);
        routes.put("/api/setAddress", s::setAddress);
        routes.put("/api/searchShop", s::searchShop);
        routes.put("/api/searchGoods", s::searchGoods);
        routes.put("/api/addressList", s::addressList);
        routes.put("/api/delCart", s::delCart);
        routes.put("/api/showActivy", s::showActivy);
        routes.put("/api/settlement", s::settlement);
        routes.put("/api/commitOrder", s::commitOrder);
        routes.put("/api/selectOrderUser", s::selectOrderUser);
        routes.put("/api/showNearby", s::showNearby);
        routes.put("/api/cityHot", s::cityHot);
        routes.put("/api/openCity", s::openCity);
        routes.put("/api/selectUserStatus", s::selectUserStatus);
        routes.put("/api/selectOrderFirst", s::selectOrderFirst);
        routes.put("/api/updateOrderRefused", s::updateOrderRefused);
        routes.put("/api/getOneGoods", s::getOneGoods);
        routes.put("/alipay", s::alipay);
        routes.put("/wechat", s::wechat);
        routes.put("/alipayreturn", s::alipayReturn);
        routes.put("/getSystemVersion", s::getSystemVersion);
        routes.put("/api/key", s::key);
        routes.put("/payfornullpayfee", s::payZero);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "canteen-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static CanteenServer start(int port) throws IOException {
        CanteenServer s = new CanteenServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code /api/sendMessage made for the phone (null when none). */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    /** What a payment host would do once paid: an unpaid order (status 0) becomes paid (20). */
    public void markPaid(long orderId) {
        synchronized (store) {
            store.markPaid(orderId);
        }
    }

    /** What the merchant would do: a paid order (20) goes out with the canteen's courier (30). */
    public void markShipped(long orderId) {
        synchronized (store) {
            store.markShipped(orderId);
        }
    }

    /** The form fields of every /alipayreturn received, in order. */
    public List<Map<String, String>> payReports() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.payReports());
        }
    }

    /** From now on the endpoint answers this JSON text; "500" makes it fail as a broken host does; null gives it back to Store. */
    public void answer(String path, String json) {
        if (json == null) answers.remove(path);
        else answers.put(path, json);
    }

    /** From now on the endpoint's replies come this many milliseconds late, as on a slow line; 0 ends it. */
    public void delay(String path, long millis) {
        if (millis <= 0) delays.remove(path);
        else delays.put(path, millis);
    }

    /** Every endpoint back to Store's answers at once. */
    public void reset() {
        answers.clear();
        delays.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Long late = delays.get(path);
            if (late != null) Thread.sleep(late);
            String fixed = answers.get(path);
            if ("500".equals(fixed)) {
                send(ex, 500, "text/plain; charset=utf-8", "broken".getBytes(StandardCharsets.UTF_8));
                return;
            } else if (fixed != null) {
                ex.getRequestBody().readAllBytes();
                send(ex, 200, "application/json; charset=utf-8", fixed.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Function<Map<String, String>, Object> route = routes.get(path);
            Object answer;
            synchronized (store) {
                if ("/api/upload".equals(path)) {
                    answer = upload(type, body);
                } else if (route != null) {
                    answer = route.apply(form(new String(body, StandardCharsets.UTF_8)));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Takes the part named upFile out of a multipart/form-data body. */
    private Object upload(String type, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (b.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
            String delimiter = "--" + b.group(1);
            for (int at = text.indexOf(delimiter); at >= 0; ) {
                int next = text.indexOf(delimiter, at + delimiter.length());
                int head = text.indexOf("\r\n\r\n", at);
                if (next < 0 || head < 0 || head > next) break;
                String headers = text.substring(at, head);
                if (headers.contains("name=\"upFile\"")) {
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                    byte[] bytes = java.util.Arrays.copyOfRange(body, head + 4, next - 2); // part ends with CRLF
                    return store.upload(bytes, ct.find() ? ct.group(1) : "", name.find() ? name.group(1) : "upload");
                }
                at = next;
            }
        }
        return store.upload(null, "", "");
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        Matcher m;
        byte[] bytes = null;
        String type = "text/html; charset=utf-8";
        synchronized (store) {
            if ((m = Pattern.compile("/img/(\\w+)_(\\d+)\\.png").matcher(path)).matches()) {
                bytes = png(colour(m.group(1), Integer.parseInt(m.group(2))));
                type = "image/png";
            } else if ((m = Pattern.compile("/goods/(\\d+)\\.html").matcher(path)).matches()) {
                String page = store.goodsPage(Integer.parseInt(m.group(1)));
                bytes = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/page/activities.html")) {
                bytes = store.activitiesPage().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/download/app.apk")) {
                bytes = store.apk();
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/files/")) {
                bytes = store.file(path.substring(7));
                type = store.fileType(path.substring(7));
            }
        }
        if (bytes == null || type == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    /** Placeholder colours: open logo a green, closed logo a grey (a shade per shop), others by kind, goods from a light palette. */
    private static int colour(String kind, int id) {
        switch (kind) {
            case "online": return new int[]{0x2E7D32, 0x43A047, 0x66BB6A}[id % 3];
            case "offline": return new int[]{0x757575, 0x9E9E9E, 0xBDBDBD}[id % 3];
            case "logo": return 0xFB8C00;
            case "bg": return 0x90CAF9;
            case "real": return 0x80CBC4;
            default: return new int[]{0xFFCC80, 0xA5D6A7, 0xCE93D8, 0xFFF59D, 0xEF9A9A, 0x81D4FA}[id % 6];
        }
    }

    /** A 64x64 PNG of one solid colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 64; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < 64; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server: port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        CanteenServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Canteen stand-in server at " + s.url());
    }
}
