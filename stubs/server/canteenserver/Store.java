// Stand-in for the canteen app's servers: the state (users, canteens, carts, addresses, orders) and the rules behind each answer.
package canteenserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stands in for the canteen company's backend (the app's api, file and pay servers): the data and
 * the rules behind every endpoint, kept in memory and seeded from canteens.json. CanteenServer
 * carries the HTTP; every method here takes the request's form fields and returns the JSON answer.
 */
class Store {

    // ---- seed data; field names are the keys of canteens.json ----
    static class Seed {
        Version version;
        List<Label> labels;
        Map<String, List<String>> hot;
        List<Canteen> canteens;
    }

    static class Version {
        int version_code, is_must;
        String version_name, app_content;
    }

    static class Label {
        String label_name, label_url;
        int label_status;
    }

    static class Canteen {
        int canteen_id, radius, first_weight;
        String canteen_name, province, city_name, zone, address, telephone, notice, sender_name, sender_phone;
        double lat, lng;
        BigDecimal start_price, first_weight_price, overstep_price;
        List<Map<String, String>> time = new ArrayList<>();
        Map<String, String> week = new HashMap<>();
        List<Activity> activities = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
    }

    static class Activity {
        int type, platform;
        BigDecimal more;
        String less;
    }

    static class Category {
        int id;
        String name;
        List<Category> sons;
    }

    static class Goods {
        int goods_id, weight, sku_count, cate_id, category_id;
        String goods_name;
        BigDecimal price;
        transient Canteen canteen;
    }

    // ---- state made at run time ----
    static class User {
        int id;
        String telephone, password, user_name, email = "", nick_name = "", birthday = "", sex = "", photo = "", is_login = "0";
    }

    static class Address {
        int id, userId;
        String consignee, sex, mobile, province, city, zone, address, houseNumber;
        double lat, lng;
    }

    static class Line {
        Goods goods;
        int count;
    }

    /** Goods, fees and activities of a settlement; an order keeps the one it was committed with. */
    static class Quote {
        Canteen canteen;
        Address address;
        List<Line> lines = new ArrayList<>();
        List<Activity> acts = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO, firstFee, overFee = BigDecimal.ZERO, pay;
        int count, weight;

        BigDecimal shipping() {
            return firstFee.add(overFee);
        }
    }

    static class Order {
        long id;
        int userId, status, applyForRefund;
        Quote quote;
        String remark = "", refundReason = "", senderTime = "";
        long createdAt, payedAt, shippingAt, receivedAt;
        List<long[]> history = new ArrayList<>(); // {order_status, epoch seconds}
    }

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Set<Integer> HIDDEN = new HashSet<>(Arrays.asList(-10, 60));

    private final String base;
    private final Seed seed;
    private final Map<Integer, Canteen> canteens = new LinkedHashMap<>();
    private final Map<Integer, Goods> goods = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();      // phone -> last code sent
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();           // phones whose code was checked
    private final List<Address> addresses = new ArrayList<>();
    private final Map<String, Map<Integer, Integer>> carts = new HashMap<>(); // "user:canteen" -> goods -> count
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final List<Map<String, String>> payReports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextOrderId = 1001;
    private int nextUserId = 1, nextAddressId = 1, nextFileId = 1;

    Store(String base) {
        this.base = base;
        seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("canteens.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (Canteen c : seed.canteens) {
            canteens.put(c.canteen_id, c);
            for (Goods g : c.goods) {
                g.canteen = c;
                goods.put(g.goods_id, g);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The first non-blank value among the keys, trimmed, or "". */
    static String str(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    static int num(Map<String, String> p, String key, int def) {
        try {
            return (int) Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Map<String, Object> code(Object code, String message) {
        return m("code", code, "message", message);
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private long now() {
        return System.currentTimeMillis();
    }

    private String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        return f.format(new Date(millis));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String randomHex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return hex(b);
    }

    /** Open when the time list is empty (24 hours) or the present minute lies in one of its slots. */
    boolean isOpen(Canteen c) {
        if (c.time.isEmpty()) return true;
        LocalTime t = ZonedDateTime.now(ZONE).toLocalTime().truncatedTo(ChronoUnit.MINUTES);
        for (Map<String, String> slot : c.time) {
            LocalTime start = LocalTime.parse(slot.get("start_time")), end = LocalTime.parse(slot.get("end_time"));
            boolean in = start.isAfter(end) ? !t.isBefore(start) || !t.isAfter(end) : !t.isBefore(start) && !t.isAfter(end);
            if (in) return true;
        }
        return false;
    }

    /** Haversine distance in metres. */
    static int metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Distance from the request's lat/lng; a request without a position (missing or 0,0) counts as 0. */
    private int distance(Map<String, String> p, Canteen c) {
        double lat = dbl(p, "lat"), lng = dbl(p, "lng");
        return lat == 0 && lng == 0 ? 0 : metres(lat, lng, c.lat, c.lng);
    }

    /** Canteens within the request's radius (default 30 km), nearest first. */
    private List<Canteen> near(final Map<String, String> p) {
        int radius = num(p, "radius", 30000);
        List<Canteen> list = new ArrayList<>();
        for (Canteen c : canteens.values()) {
            if (distance(p, c) <= radius) list.add(c);
        }
        list.sort((a, b) -> distance(p, a) - distance(p, b));
        return list;
    }

    private Canteen canteen(Map<String, String> p) {
        return canteens.get(num(p, "canteen_id", 0));
    }

    private User user(String name) {
        if (name.isEmpty()) return null;
        for (User u : users) {
            if (name.equals(u.telephone) || name.equals(u.email) || name.equals(u.user_name)) return u;
        }
        return null;
    }

    private User userById(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    private String actyName(Activity a) {
        String more = a.more.stripTrailingZeros().toPlainString();
        switch (a.type) {
            case 1: return "满" + more + "减" + a.less;
            case 2: return "满" + more + "元包邮";
            case 3: return "新客满" + more + "立减" + a.less;
            default: return "满" + more + "元赠送" + a.less;
        }
    }

    private List<Object> active(Canteen c) {
        List<Object> list = new ArrayList<>();
        for (Activity a : c.activities) {
            list.add(m("id", a.type, "mfun_more", a.more.stripTrailingZeros().toPlainString(), "mfun_less", a.less,
                    "acty_name", actyName(a)));
        }
        return list;
    }

    /** A goods item as the shop list and cart read it (ShopGoods: numeric price, count, stock, check). */
    private Map<String, Object> shopGoods(Goods g, int count) {
        return m("goods_id", g.goods_id, "goods_name", g.goods_name, "price", g.price.doubleValue(),
                "default_img", img("goods_" + g.goods_id), "weight", g.weight, "sku_count", g.sku_count, "count", count,
                "changeCount", 0, "check", true, "isCheck", true, "cate_id", g.cate_id, "category_id", g.category_id);
    }

    /** A goods item as the nearby and search lists read it (price as a 2-decimal string). */
    private Map<String, Object> listGoods(Goods g) {
        return m("goods_id", g.goods_id, "goods_name", g.goods_name, "price", money(g.price),
                "default_img", img("goods_" + g.goods_id), "cate_id", g.cate_id, "category_id", g.category_id);
    }

    // ---------------------------------------------------------------- account

    Object key(Map<String, String> p) {
        return m("code", 200, "message", "", "data", m("sign_key", randomHex(16)));
    }

    Object sendMessage(Map<String, String> p) {
        String phone = str(p, "phone", "telephone");
        if (phone.isEmpty()) return m("state", "1", "message", "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, now());
        System.out.println("SMS to " + phone + ": " + code);
        return m("state", "0", "message", "验证码已发送");
    }

    String lastCode(String phone) {
        return codes.get(phone);
    }

    /** A code matches when it is the last one sent to the phone, less than 10 minutes ago. */
    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone)) && now() - codeTimes.get(phone) < 10 * 60 * 1000L;
    }

    Object checkCode(Map<String, String> p) {
        String phone = str(p, "phone");
        if (!codeMatches(phone, str(p, "code"))) return code("400", "验证码不正确");
        verified.add(phone);
        return code("200", "验证成功");
    }

    Object checkUser(Map<String, String> p) {
        return user(str(p, "user_name")) != null ? code("404", "该用户已注册") : code("200", "该用户未注册");
    }

    Object register(Map<String, String> p) {
        String phone = str(p, "telephone"), password = str(p, "password");
        if (user(phone) != null) return code("404", "该手机号已注册");
        if (!verified.contains(phone)) return code("403", "请先验证手机号");
        if (password.isEmpty()) return code("400", "密码不能为空");
        User u = new User();
        u.id = nextUserId++;
        u.telephone = phone;
        u.password = password;
        u.user_name = String.format("213%05d", u.id);
        users.add(u);
        verified.remove(phone);
        codes.remove(phone);
        return code("201", "注册成功");
    }

    private Map<String, Object> userData(User u) {
        return m("user_id", "" + u.id, "telephone", u.telephone, "is_login", u.is_login, "email", u.email,
                "nick_name", u.nick_name, "user_name", u.user_name, "birthday", u.birthday, "sex", u.sex, "photo", u.photo);
    }

    Object login(Map<String, String> p) {
        User u = user(str(p, "user_name"));
        String msg = u == null ? "用户不存在" : !u.password.equals(p.get("password")) ? "密码错误" : null;
        if (msg != null) return m("code", u == null ? "404" : "401", "msg", msg, "message", msg);
        u.is_login = "1";
        return m("code", "200", "msg", "登录成功", "message", "登录成功", "data", userData(u));
    }

    Object logout(Map<String, String> p) {
        User u = user(str(p, "phone"));
        if (u == null) return code("404", "用户不存在");
        u.is_login = "0";
        return code("200", "已退出登录");
    }

    /** Forgotten password: the phone must have passed checkCode, or the request carries its code. */
    Object findPwd(Map<String, String> p) {
        String phone = str(p, "phone", "telephone", "user_name"), password = str(p, "password", "new_password");
        User u = user(phone);
        if (u == null) return code("404", "该用户未注册");
        if (!verified.contains(phone) && !codeMatches(phone, str(p, "code"))) return code("400", "验证码不正确");
        if (password.isEmpty()) return code("400", "密码不能为空");
        u.password = password;
        verified.remove(phone);
        codes.remove(phone);
        return code("200", "密码已重置");
    }

    Object resetPassword(Map<String, String> p) {
        User u = user(str(p, "phone"));
        if (u == null) return code("404", "用户不存在");
        if (!u.password.equals(p.get("password"))) return code("401", "原密码不正确");
        if (str(p, "new_password").isEmpty()) return code("400", "新密码不能为空");
        u.password = str(p, "new_password");
        return code("200", "修改密码成功");
    }

    Object setUserInfo(Map<String, String> p) {
        User u = p.containsKey("user_id") ? userById(num(p, "user_id", 0)) : user(str(p, "phone", "telephone"));
        if (u == null) return code("404", "用户不存在");
        if (p.containsKey("nick_name")) u.nick_name = str(p, "nick_name");
        if (p.containsKey("sex")) u.sex = str(p, "sex");
        if (p.containsKey("birthday")) u.birthday = str(p, "birthday");
        if (p.containsKey("email")) u.email = str(p, "email");
        if (p.containsKey("photo")) u.photo = str(p, "photo");
        Map<String, Object> answer = code("200", "修改成功");
        answer.put("data", userData(u));
        return answer;
    }

    Object upload(byte[] bytes, String type, String name) {
        if (bytes == null) return code(400, "没有上传文件");
        String id = (nextFileId++) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, bytes);
        fileTypes.put(id, type.isEmpty() ? "application/octet-stream" : type);
        return m("code", 200, "message", "上传成功", "data", m("url", base + "/files/" + id));
    }

    byte[] file(String id) {
        return files.get(id);
    }

    String fileType(String id) {
        return fileTypes.get(id);
    }

    // ---------------------------------------------------------------- home and shop

    Object show(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Canteen c : near(p)) {
            data.add(m("canteen_id", c.canteen_id, "canteen_name", c.canteen_name, "address", c.address,
                    "telephone", c.telephone, "is_businessing", isOpen(c) ? 1 : 0, "radius", distance(p, c), "lat", c.lat, "lng", c.lng));
        }
        return m("code", data.isEmpty() ? 404 : 200, "message", data.isEmpty() ? "附近没有小卖部" : "", "data", data);
    }

    Object showNearby(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Canteen c : near(p)) {
            List<Object> gs = new ArrayList<>();
            for (Goods g : c.goods) {
                if (gs.size() < 8) gs.add(listGoods(g));
            }
            data.add(m("canteen_id", c.canteen_id, "canteen_name", c.canteen_name, "is_businessing", isOpen(c) ? 1 : 0,
                    "goods_num", c.goods.size(), "radius", distance(p, c), "start_price", money(c.start_price),
                    "first_weight_price", money(c.first_weight_price), "logo", img("logo_" + c.canteen_id),
                    "active", active(c), "goods", gs));
        }
        return m("code", data.isEmpty() ? 404 : 200, "message", data.isEmpty() ? "附近没有小卖部" : "", "data", data);
    }

    Object indexlabel(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Label l : seed.labels) {
            String url = l.label_url.startsWith("/") ? base + l.label_url : l.label_url;
            data.add(m("label_name", l.label_name, "label_ulr", url, "label_url", url, "label_status", l.label_status));
        }
        return m("code", 200, "message", "", "data", data);
    }

    Object showLogo(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Canteen c : canteens.values()) {
            data.add(m("canteen_id", c.canteen_id, "online_logo", img("online_" + c.canteen_id),
                    "offline_logo", img("offline_" + c.canteen_id)));
        }
        return m("code", 200, "message", "", "data", data);
    }

    Object showActivy(Map<String, String> p) {
        Canteen c = canteen(p);
        if (c == null) return code(404, "小卖部不存在");
        return m("code", 200, "message", "", "data", m("canteen_id", c.canteen_id, "canteen_name", c.canteen_name,
                "logo", img("logo_" + c.canteen_id), "background_img", img("bg_" + c.canteen_id), "active", active(c)));
    }

    /** Two levels; son is left out (null) for a category without sub-categories. */
    Object showCate(Map<String, String> p) {
        Canteen c = canteen(p);
        if (c == null) return code(404, "小卖部不存在");
        if (c.goods.isEmpty() || c.categories.isEmpty()) return code(309, "暂无商品");
        List<Object> data = new ArrayList<>();
        for (Category first : c.categories) {
            List<Object> sons = null;
            if (first.sons != null) {
                sons = new ArrayList<>();
                for (Category son : first.sons) sons.add(m("category_id", son.id, "category_name", son.name));
            }
            data.add(m("category_id", first.id, "category_name", first.name, "son", sons));
        }
        return m("code", 200, "message", "", "data", data);
    }

    /**
     * One section per leaf category asked for: type 1 = cate_id is a first-level id, type 0 = cate_id
     * is a son's id, no cate_id = every section. The app turns each section name into a header row.
     */
    Object showGoods(Map<String, String> p) {
        Canteen c = canteen(p);
        if (c == null) return m("code", 404, "message", "小卖部不存在", "data", new ArrayList<>());
        int type = num(p, "type", 1), cate = num(p, "cate_id", 0);
        List<Object> data = new ArrayList<>();
        for (Category first : c.categories) {
            boolean all = cate == 0 || type == 1 && first.id == cate;
            if (first.sons == null) {
                if (all) data.add(section(c, first.name, first.id, 0));
            } else {
                for (Category son : first.sons) {
                    if (all || type == 0 && son.id == cate) data.add(section(c, son.name, first.id, son.id));
                }
            }
        }
        return m("code", 200, "message", "", "data", data);
    }

    private Map<String, Object> section(Canteen c, String name, int cateId, int categoryId) {
        List<Object> list = new ArrayList<>();
        for (Goods g : c.goods) {
            if (g.cate_id == cateId && (categoryId == 0 || g.category_id == categoryId)) list.add(shopGoods(g, 0));
        }
        return m("category_name", name, "goods", list);
    }

    Object showCanteen(Map<String, String> p) {
        Canteen c = canteen(p);
        if (c == null) return code(404, "小卖部不存在");
        String month = date("yyyy-MM", now());
        int sold = 0;
        for (Order o : orders.values()) {
            if (o.quote.canteen == c && o.payedAt > 0 && date("yyyy-MM", o.createdAt).equals(month)) sold++;
        }
        return m("code", 200, "message", "", "data", m("canteen_id", c.canteen_id, "canteen_name", c.canteen_name,
                "goods_num", c.goods.size(), "thismonth_order_count", sold, "city_name", c.city_name, "address", c.address,
                "telephone", c.telephone, "time", c.time, "week", c.week, "notice", c.notice, "real_img", img("real_" + c.canteen_id), "logo", img("logo_" + c.canteen_id)));
    }

    Object getOneGoods(Map<String, String> p) {
        Goods g = goods.get(num(p, "goods_id", 0));
        if (g == null) return code(404, "商品不存在");
        return m("code", 200, "message", "", "data", m("url", base + "/goods/" + g.goods_id + ".html"));
    }

    String goodsPage(int id) {
        Goods g = goods.get(id);
        if (g == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + g.goods_name + "</title></head><body><img src=\"" + img("goods_" + id) + "\" width=\"160\" height=\"160\">"
                + "<h2>" + g.goods_name + "</h2><p>¥" + money(g.price) + "</p><p>重量 " + g.weight + "g，库存 " + g.sku_count
                + "</p><p>" + g.canteen.canteen_name + "</p></body></html>";
    }

    String activitiesPage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>优惠活动</title></head><body>");
        for (Canteen c : canteens.values()) {
            sb.append("<h3>").append(c.canteen_name).append("</h3><ul>");
            for (Activity a : c.activities) sb.append("<li>").append(actyName(a)).append("</li>");
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- cart

    /** The stored cart of a user at a canteen; a guest (user -1) gets a fresh one that is not kept. */
    private Map<Integer, Integer> cartOf(int userId, int canteenId) {
        String key = userId + ":" + canteenId;
        if (userId == -1) return new LinkedHashMap<>();
        if (!carts.containsKey(key)) carts.put(key, new LinkedHashMap<Integer, Integer>());
        return carts.get(key);
    }

    private static int intOf(JsonObject o, String key, int def) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Applies each line's count as a change to the stored cart (a guest's, user -1, is not kept), within stock. */
    Object cart(Map<String, String> p) {
        JsonObject info;
        try {
            info = JsonParser.parseString(str(p, "cart_info")).getAsJsonObject();
        } catch (RuntimeException e) {
            return code(400, "cart_info格式不正确");
        }
        Canteen c = canteens.get(intOf(info, "canteen_id", 0));
        if (c == null) return code(404, "小卖部不存在");
        int userId = intOf(info, "user_id", -1);
        Map<Integer, Integer> cart = cartOf(userId, c.canteen_id);
        if (info.has("cart") && info.get("cart").isJsonArray()) {
            for (JsonElement e : info.getAsJsonArray("cart")) {
                Goods g = goods.get(intOf(e.getAsJsonObject(), "goods_id", 0));
                if (g == null || g.canteen != c) continue;
                Integer old = cart.get(g.goods_id);
                int count = Math.min(g.sku_count, (old == null ? 0 : old) + intOf(e.getAsJsonObject(), "count", 0));
                if (count > 0) cart.put(g.goods_id, count);
                else cart.remove(g.goods_id);
            }
        }
        List<Object> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            Goods g = goods.get(e.getKey());
            lines.add(shopGoods(g, e.getValue()));
            total = total.add(g.price.multiply(new BigDecimal(e.getValue())));
        }
        return m("code", 200, "message", "", "data", m("cart", lines, "carriage", m("start_price", money(c.start_price),
                "first_weight_price", money(c.first_weight_price)), "total_price", money(total)));
    }

    Object delCart(Map<String, String> p) {
        carts.remove(num(p, "user_id", -1) + ":" + num(p, "canteen_id", 0));
        return code(200, "购物车已清空");
    }

    // ---------------------------------------------------------------- addresses

    private boolean isOut(Address a, Canteen c) {
        return c == null || metres(a.lat, a.lng, c.lat, c.lng) > c.radius;
    }

    private Map<String, Object> addressJson(Address a, Canteen c) {
        String sex = "男".equals(a.sex) ? "先生" : "女".equals(a.sex) ? "女士" : a.sex;
        return m("address_id", a.id, "user_id", "" + a.userId, "consignee", a.consignee, "sex", sex, "mobile", a.mobile,
                "province", a.province, "city", a.city, "zone", a.zone, "address", a.address, "house_number", a.houseNumber,
                "lat", "" + a.lat, "lng", "" + a.lng, "is_out", isOut(a, c) ? 1 : 0);
    }

    private Address address(int userId, int id) {
        for (Address a : addresses) {
            if (a.userId == userId && a.id == id) return a;
        }
        return null;
    }

    /** is_out is measured against the request's canteen_id. */
    Object addressList(Map<String, String> p) {
        int userId = num(p, "user_id", -1);
        Canteen c = canteen(p);
        List<Object> data = new ArrayList<>();
        for (Address a : addresses) {
            if (a.userId == userId) data.add(addressJson(a, c));
        }
        return m("code", 200, "message", "", "data", data);
    }

    /** Creates (no address_id) or updates an address; canteen_id is not read (the app sends the address id in it). */
    Object setAddress(Map<String, String> p) {
        int userId = num(p, "user_id", -1);
        if (userId <= 0) return code(400, "请先登录");
        Address a;
        if (str(p, "address_id").isEmpty()) {
            a = new Address();
            a.id = nextAddressId++;
            a.userId = userId;
            addresses.add(a);
        } else {
            a = address(userId, num(p, "address_id", 0));
            if (a == null) return code(404, "地址不存在");
        }
        a.consignee = str(p, "consignee");
        a.sex = str(p, "sex");
        a.mobile = str(p, "mobile");
        a.province = str(p, "province");
        a.city = str(p, "city");
        a.zone = str(p, "zone");
        a.address = str(p, "address");
        a.houseNumber = str(p, "house_number");
        a.lat = dbl(p, "lat");
        a.lng = dbl(p, "lng");
        return m("code", 200, "message", "添加地址成功", "data", m("address_id", a.id));
    }

    // ---------------------------------------------------------------- search

    private Map<String, Object> searchEntry(Map<String, String> p, Canteen c, List<Goods> gs) {
        List<Object> list = new ArrayList<>();
        for (Goods g : gs) list.add(listGoods(g));
        return m("canteen_id", c.canteen_id, "canteen_name", c.canteen_name, "logo", img("logo_" + c.canteen_id),
                "is_businessing", isOpen(c) ? 1 : 0, "goods_num", gs.size(), "start_price", money(c.start_price),
                "first_weight_price", money(c.first_weight_price), "radius", distance(p, c), "active", active(c), "goods", list);
    }

    private List<Goods> matching(Canteen c, String word) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : c.goods) {
            if (g.goods_name.contains(word)) list.add(g);
        }
        return list;
    }

    /** Shops in range whose name (then all their goods) or some goods match the keyword (shop_name). */
    Object searchShop(Map<String, String> p) {
        String word = str(p, "shop_name");
        List<Object> data = new ArrayList<>();
        for (Canteen c : near(p)) {
            List<Goods> gs = c.canteen_name.contains(word) ? c.goods : matching(c, word);
            if (c.canteen_name.contains(word) || !gs.isEmpty()) data.add(searchEntry(p, c, gs));
        }
        return m("code", "200", "message", data.isEmpty() ? "没有找到与\"" + word + "\"相关的小卖部" : "", "data", data);
    }

    Object searchGoods(Map<String, String> p) {
        Canteen c = canteen(p);
        if (c == null) return m("code", "404", "message", "小卖部不存在", "data", new ArrayList<>());
        String word = str(p, "shop_name");
        List<Goods> gs = matching(c, word);
        List<Object> data = new ArrayList<>();
        if (!gs.isEmpty()) data.add(searchEntry(p, c, gs));
        return m("code", "200", "message", data.isEmpty() ? "本店没有找到\"" + word + "\"" : "", "data", data);
    }

    Object cityHot(Map<String, String> p) {
        String city = str(p, "city_name");
        List<String> data = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : seed.hot.entrySet()) {
            if (city.isEmpty() || e.getKey().equals(city)) data.addAll(e.getValue());
        }
        return m("code", "200", "message", "", "data", data);
    }

    /** The cities that have a canteen, in seed order. */
    Object openCity(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Canteen c : canteens.values()) {
            if (seen.add(c.city_name)) data.add(m("areaname", c.city_name));
        }
        return m("code", 200, "message", "", "data", data);
    }

    // ---------------------------------------------------------------- settlement and orders

    /**
     * Prices the goods ids of cart_info with the counts of the stored cart: goods total, weight, the
     * first-weight fee plus the over-weight fee per started kg, and the canteen's activities that apply.
     */
    private Quote quote(JsonObject info) {
        Quote q = new Quote();
        q.canteen = canteens.get(intOf(info, "canteen_id", 0));
        if (q.canteen == null) return q;
        int userId = intOf(info, "user_id", -1);
        Map<Integer, Integer> cart = cartOf(userId, q.canteen.canteen_id);
        Set<Integer> seen = new HashSet<>();
        if (info.has("cart") && info.get("cart").isJsonArray()) {
            for (JsonElement e : info.getAsJsonArray("cart")) {
                int id = intOf(e.getAsJsonObject(), "goods_id", 0);
                if (cart.containsKey(id) && seen.add(id)) {
                    Line l = new Line();
                    l.goods = goods.get(id);
                    l.count = cart.get(id);
                    q.lines.add(l);
                    q.count += l.count;
                    q.weight += l.count * l.goods.weight;
                    q.total = q.total.add(l.goods.price.multiply(new BigDecimal(l.count)));
                }
            }
        }
        Canteen c = q.canteen;
        q.firstFee = c.first_weight_price;
        if (q.weight > c.first_weight) {
            q.overFee = c.overstep_price.multiply(new BigDecimal((q.weight - c.first_weight + 999) / 1000));
        }
        boolean firstOrder = true;
        for (Order o : orders.values()) {
            if (o.userId == userId && o.status != -10) firstOrder = false;
        }
        Activity[] best = new Activity[5]; // per type, the applicable one with the highest threshold
        for (Activity a : c.activities) {
            boolean applies = q.total.compareTo(a.more) >= 0 && (a.type != 3 || firstOrder);
            if (applies && (best[a.type] == null || a.more.compareTo(best[a.type].more) > 0)) best[a.type] = a;
        }
        BigDecimal pay = q.total.add(q.shipping());
        for (Activity a : best) {
            if (a == null) continue;
            q.acts.add(a);
            if (a.type == 1 || a.type == 3) pay = pay.subtract(new BigDecimal(a.less));
            if (a.type == 2) pay = pay.subtract(q.shipping());
        }
        q.pay = pay.signum() < 0 ? BigDecimal.ZERO : pay;
        int addressId = intOf(info, "address_id", 0);
        for (Address a : addresses) {
            if (a.userId == userId && (addressId > 0 ? a.id == addressId : !isOut(a, c)) && q.address == null) q.address = a;
        }
        return q;
    }

    private String less(Quote q, Activity a) {
        return a.type == 2 ? money(q.shipping()) : a.type == 4 ? a.less : money(new BigDecimal(a.less));
    }

    private JsonObject cartInfo(Map<String, String> p) {
        try {
            return JsonParser.parseString(str(p, "cart_info")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    Object settlement(Map<String, String> p) {
        Quote q = quote(cartInfo(p));
        if (q.canteen == null) return code(404, "小卖部不存在");
        if (q.lines.isEmpty()) return code(400, "购物车中没有选中的商品");
        List<Object> detail = new ArrayList<>(), acts = new ArrayList<>();
        for (Line l : q.lines) {
            detail.add(m("goods_id", l.goods.goods_id, "goods_name", l.goods.goods_name, "count", l.count,
                    "price", money(l.goods.price.multiply(new BigDecimal(l.count)))));
        }
        for (Activity a : q.acts) {
            acts.add(m("activity_name", a.platform == 1 ? "platform_activity" : "canteen_activity", "acty_name", actyName(a),
                    "acty_type_id", a.type, "mfun_more", a.more.stripTrailingZeros().toPlainString(), "mfun_less", less(q, a)));
        }
        return m("code", 200, "message", "", "data", m("canteen_id", q.canteen.canteen_id, "canteen_name", q.canteen.canteen_name,
                "total_price", money(q.total), "reality_pay", money(q.pay), "first_weight_price", money(q.firstFee),
                "overstep_price", money(q.overFee), "overstep_weight", q.canteen.first_weight, "total_count", q.count,
                "total_weight", q.weight, "post_price", money(q.shipping()), "order_detail", detail, "activity", acts,
                "address", q.address == null ? m() : addressJson(q.address, q.canteen)));
    }

    private void history(Order o, int status) {
        o.status = status;
        o.history.add(new long[]{status, now() / 1000});
    }

    /** Stores the order at status 0, takes its goods out of stock and its lines out of the cart. */
    Object commitOrder(Map<String, String> p) {
        JsonObject info = cartInfo(p);
        Quote q = quote(info);
        Canteen c = q.canteen;
        if (c == null) return code(404, "小卖部不存在");
        if (!isOpen(c)) return code(400, "小卖部休息中");
        if (q.lines.isEmpty()) return code(400, "购物车中没有选中的商品");
        if (q.total.compareTo(c.start_price) < 0) return code(400, "还没有满足起送价格");
        if (q.address == null) return code(400, "请选择收货地址");
        if (isOut(q.address, c)) return code(400, "当前地址不在配送范围内");
        for (Line l : q.lines) {
            if (l.count > l.goods.sku_count) return code(400, l.goods.goods_name + "库存不足");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = intOf(info, "user_id", -1);
        o.quote = q;
        q.address = new Gson().fromJson(new Gson().toJson(q.address), Address.class); // the address as ordered
        for (String k : new String[]{"remark", "remarks"}) {
            if (info.has(k) && info.get(k).isJsonPrimitive()) o.remark = info.get(k).getAsString();
        }
        o.createdAt = now();
        history(o, 0);
        orders.put(o.id, o);
        Map<Integer, Integer> cart = cartOf(o.userId, c.canteen_id);
        for (Line l : q.lines) {
            l.goods.sku_count -= l.count;
            cart.remove(l.goods.goods_id);
        }
        return m("code", 200, "message", "下单成功", "data", m("order_id", "" + o.id, "pay", money(q.pay)));
    }

    private Order order(Map<String, String> p, String... keys) {
        try {
            return orders.get(Long.parseLong(str(p, keys)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String fullAddress(Address a) {
        return a.province + a.city + a.zone + a.address + a.houseNumber;
    }

    /** A user's orders, newest first, filtered by the comma-separated order_status, rows [start, end). */
    Object selectOrderUser(Map<String, String> p) {
        int userId = num(p, "user_id", -1), start = Math.max(0, num(p, "start", 0)), end = num(p, "end", start + 10);
        Set<Integer> statuses = new HashSet<>();
        for (String s : str(p, "order_status").split(",")) {
            if (s.trim().matches("-?\\d+")) statuses.add(Integer.parseInt(s.trim()));
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == userId && (statuses.isEmpty() ? !HIDDEN.contains(o.status) : statuses.contains(o.status))) mine.add(0, o);
        }
        List<Object> data = new ArrayList<>();
        int from = Math.min(start, mine.size()), to = Math.max(from, Math.min(end, mine.size()));
        for (Order o : mine.subList(from, to)) {
            List<Object> ids = new ArrayList<>(), imgs = new ArrayList<>();
            for (Line l : o.quote.lines) {
                ids.add(l.goods.goods_id);
                imgs.add(m("default_img", img("goods_" + l.goods.goods_id)));
            }
            data.add(m("order_id", o.id, "canteen_id", o.quote.canteen.canteen_id, "canteen_name", o.quote.canteen.canteen_name,
                    "order_amount", money(o.quote.total), "pay_fee", money(o.quote.pay), "nums", "" + o.quote.count,
                    "created_at", date("yyyy-MM-dd HH:mm", o.createdAt), "order_status", o.status,
                    "apply_for_refund", o.applyForRefund, "address", fullAddress(o.quote.address),
                    "telephone", o.quote.canteen.telephone, "goods_id", ids, "goods_img", imgs));
        }
        return m("code", "200", "message", "", "data", data);
    }

    Object selectUserStatus(Map<String, String> p) {
        Order o = order(p, "order_id");
        if (o == null) return code("404", "订单不存在");
        List<Object> list = new ArrayList<>();
        for (long[] h : o.history) list.add(m("order_id", o.id, "order_status", (int) h[0], "create_time", h[1]));
        return m("code", "200", "message", "", "data", m("order_senders", m("apply_for_refund", o.applyForRefund,
                "created_at", o.createdAt / 1000, "payed_at", o.payedAt / 1000, "shipping_at", o.shippingAt / 1000,
                "received_at", o.receivedAt / 1000, "canteen_senders_name", o.shippingAt > 0 ? o.quote.canteen.sender_name : "",
                "canteen_senders_phone", o.shippingAt > 0 ? o.quote.canteen.sender_phone : "",
                "canteen_senders_time", o.senderTime, "order_status", o.status), "order_status", list));
    }

    Object selectOrderFirst(Map<String, String> p) {
        Order o = order(p, "order_id");
        if (o == null) return code("404", "订单不存在");
        Quote q = o.quote;
        List<Object> lines = new ArrayList<>(), acts = new ArrayList<>();
        for (Line l : q.lines) {
            lines.add(m("goods_id", l.goods.goods_id, "goods_name", l.goods.goods_name, "count", l.count,
                    "price", money(l.goods.price.multiply(new BigDecimal(l.count))), "default_img", img("goods_" + l.goods.goods_id)));
        }
        for (Activity a : q.acts) {
            acts.add(m("acty_type_id", a.type, "acty_name", actyName(a), "avtv_mfun_less", less(q, a), "actv_own", a.platform));
        }
        Address a = q.address;
        return m("code", "200", "message", "", "data", m("order_id", o.id, "order_status", o.status,
                "apply_for_refund", o.applyForRefund, "canteen_id", q.canteen.canteen_id, "canteen_name", q.canteen.canteen_name,
                "order_amount", money(q.total), "pay_fee", money(q.pay), "base_shipping_fee", money(q.firstFee),
                "beyond_shipping_fee", money(q.overFee), "first_weight", q.canteen.first_weight, "remark", o.remark,
                "consignee", a.consignee, "mobile", a.mobile, "province_name", a.province, "city_name", a.city,
                "zone_name", a.zone, "address", a.address, "house_number", a.houseNumber,
                "created_at", date("yyyy-MM-dd HH:mm:ss", o.createdAt), "order", lines, "actdata", acts));
    }

    /**
     * The user's transitions: cancel 0 -> -10, confirm 30 -> 40, delete 40/50/-20/-30 -> 60, refund
     * 20 -> -15 and 30 -> -25 (paid orders only), cancel refund -15 -> 20 and -25 -> 30. Others are refused.
     */
    Object updateOrderRefused(Map<String, String> p) {
        Order o = order(p, "order_id");
        if (o == null) return code("404", "订单不存在");
        if (p.containsKey("user_id") && !str(p, "user_id").isEmpty() && num(p, "user_id", -1) != o.userId) {
            return code("403", "不是您的订单");
        }
        int from = o.status, to = num(p, "order_status", Integer.MIN_VALUE);
        String done;
        if (from == 0 && to == -10) done = "订单已取消";
        else if (from == 30 && to == 40) done = "已确认收货";
        else if ((from == 40 || from == 50 || from == -20 || from == -30) && to == 60) done = "订单已删除";
        else if (from == 20 && to == -15 || from == 30 && to == -25) done = "退款申请已提交";
        else if (from == -15 && to == 20 || from == -25 && to == 30) done = "已取消退款";
        else return code("400", "当前订单状态不能进行此操作");
        if ((to == -15 || to == -25) && o.quote.pay.signum() == 0) return code("400", "0元订单不能退款");
        if (to == -10) {
            for (Line l : o.quote.lines) l.goods.sku_count += l.count;
        }
        if (to == 40) o.receivedAt = now();
        if (to == -15 || to == -25) {
            o.applyForRefund = 1;
            o.refundReason = str(p, "remark");
        }
        if (to == 20 || to == 30) o.applyForRefund = 0;
        String flag = str(p, "apply_for_refund");
        if (flag.matches("\\d+")) o.applyForRefund = Integer.parseInt(flag);
        history(o, to);
        return code("200", done);
    }

    // ---------------------------------------------------------------- payment

    private void paid(Order o) {
        o.payedAt = now();
        history(o, 20);
    }

    void markPaid(long orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 0) throw new IllegalStateException("order " + orderId + " is not an unpaid order");
        paid(o);
    }

    /** The merchant's step (not in this app): hands a paid order to the canteen's courier. */
    void markShipped(long orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 20) throw new IllegalStateException("order " + orderId + " is not awaiting delivery");
        o.shippingAt = now();
        o.senderTime = "" + (10 + metres(o.quote.address.lat, o.quote.address.lng, o.quote.canteen.lat, o.quote.canteen.lng) / 100);
        history(o, 30);
    }

    List<Map<String, String>> payReports() {
        return payReports;
    }

    Object payZero(Map<String, String> p) {
        Order o = order(p, "out_trade_no", "order_id");
        if (o == null) return code(404, "订单不存在");
        if (o.status != 0) return code(400, "订单不是待付款状态");
        if (o.quote.pay.signum() != 0) return code(400, "订单金额不为0");
        paid(o);
        return code(200, "支付成功");
    }

    private Order unpaid(Map<String, String> p) {
        Order o = order(p, "out_trade_no", "order_id", "orderId");
        return o != null && o.status == 0 ? o : null;
    }

    private String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat prepay fields for an unpaid order; WeChat itself is absent, so nothing here pays it. */
    Object wechat(Map<String, String> p) {
        Order o = unpaid(p);
        if (o == null) return code(404, "没有待支付的订单");
        // The prepay id is built locally from "wx", the order id and random hex; in WeChat Pay a
        // prepay id is issued by WeChat's own order API. Here the appid and partnerid are fixed
        // strings, whereas WeChat issues them to each merchant.
        String nonce = randomHex(16), time = "" + now() / 1000, prepay = "wx" + o.id + randomHex(8);
        // The sign here is an unkeyed SHA-256 digest in lowercase hex over the five fields. WeChat
        // Pay's app-payment sign also takes in the merchant's secret API key, using MD5 or
        // HMAC-SHA256, and is written in uppercase hex.
        String sign = sha256("appid=wxcanteenstandin&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000001&prepayid="
                + prepay + "&timestamp=" + time);
        return m("code", 200, "message", "", "data", m("appid", "wxcanteenstandin", "partnerid", "1900000001",
                "prepayid", prepay, "package", "Sign=WXPay", "packageValue", "Sign=WXPay", "noncestr", nonce,
                "timestamp", time, "sign", sign));
    }

    /** An Alipay order string for an unpaid order; Alipay itself is absent, so nothing here pays it. */
    Object alipay(Map<String, String> p) {
        Order o = unpaid(p);
        if (o == null) return code(404, "没有待支付的订单");
        String biz = "{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + money(o.quote.pay) + "\",\"subject\":\""
                + o.quote.canteen.canteen_name + "订单\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String s = "app_id=2021000000000001&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(date("yyyy-MM-dd HH:mm:ss", now()), StandardCharsets.UTF_8) + "&version=1.0";
        // The sign here is a hex SHA-256 digest of the unsigned string, made with no key, and
        // app_id is a fixed value. Alipay's RSA2 sign is an RSA signature over SHA-256 made with
        // the merchant's private key, then Base64-encoded and URL-encoded into the order string.
        return m("code", 200, "message", "", "data", s + "&sign=" + sha256(s));
    }

    /** Records what the app reports of an Alipay result; only Alipay's own notice could mark an order paid. */
    Object alipayReturn(Map<String, String> p) {
        Map<String, String> report = new LinkedHashMap<>(p);
        report.put("received_at", "" + now() / 1000);
        payReports.add(report);
        return code(200, "已记录");
    }

    // ---------------------------------------------------------------- app

    Object getSystemVersion(Map<String, String> p) {
        int mine = num(p, "app_canteen_version", -1);
        Version v = seed.version;
        if (mine < 0) return code("400", "缺少版本号");
        if (mine >= v.version_code) return code("200", "已是最新版本");
        return m("code", "200", "message", "发现新版本" + v.version_name, "data", m("down_link", base + "/download/app.apk",
                "app_content", v.app_content, "is_must", v.is_must, "version_code", v.version_code, "version_name", v.version_name));
    }

    byte[] apk() {
        return ("canteen user app " + seed.version.version_name + " (" + seed.version.version_code + "), stand-in package\n")
                .getBytes(StandardCharsets.UTF_8);
    }
}
