/*
 * Stand-in for the ride service: the back end behind the app's RestService (NetManager's base and
 * operation URLs), which logs users in by SMS, lists cities, stations and service times, and
 * dispatches self-driving cars to orders. It can't be had here, so this is one small HTTP server on
 * 127.0.0.1 inside the JVM. It answers each path from the request's own values and its state in
 * memory; cities, times, the announcement, service areas, stations, cars, cancel causes and the
 * operation messages come from ride-service.json beside this file. Orders move through their status
 * codes by setStatus, and from a car at the pickup to driving when the rider scans the car's QR
 * code (its plate); a waiting order is told when more orders wait than cars are free. An app
 * release is offered and served once publish has been called.
 */
package com.baidu.adt.hmi.taxihailingandroid.rideservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RideService {
    /** Answers one path: returns the JSON body, or a Reply for another HTTP status. */
    public interface Handler {
        Object handle(Call call);
    }

    /** One request: its form fields or JSON body, and the phone of the user its token belongs to. */
    public static class Call {
        public final Map<String, String> form = new HashMap<>();
        public JsonObject json = new JsonObject();
        public byte[] body = new byte[0];
        public String phone;

        public String get(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    public static class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static RideService instance;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, double[]> carPositions = new HashMap<>();
    /** Phones whose users have completed their profile (is_information 1 at login). */
    public final Set<String> completeProfiles = new HashSet<>();
    /** Phones whose users have an enrolled face. */
    private final Set<String> faces = new HashSet<>();
    /** The published app release (see publish), or null. */
    private Map<String, Object> release;
    /** The file that download/ serves; a test may swap it to stand for a download gone wrong. */
    public volatile byte[] releaseFile;
    public final JsonObject data;

    /** Starts the stand-in once per JVM and returns its base URL (with the trailing slash). */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new RideService();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance.url();
    }

    public static synchronized RideService get() {
        start();
        return instance;
    }

    private RideService() throws IOException {
        try (InputStream in = RideService.class.getResourceAsStream("ride-service.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.createContext("/download/", this::download);
        server.start();
        on("user/captcha/sms/", false, this::sendSms);
        on("user/login/", false, this::login);
        on("user/cancel_user/", true, c -> {
            tokens.values().removeIf(c.phone::equals);
            completeProfiles.remove(c.phone);
            faces.remove(c.phone);
            return ok(null);
        });
        on("ordercar/open_city/", false, c -> ok(data.get("open_cities")));
        on("ordercar/available_time/", false, c -> ok(map("available_period", byCity("available_period", c.get("city")))));
        on("dutaxi/operate/announce/effect_announce/", false, c -> ok(data.get("announce")));
        on("ordercar/available_areas/", false, c -> ok(map("areas", byCity("areas", c.get("city_name")))));
        on("ordercar/available_stations/", false, this::stations);
        on("ordercar/submit/", true, this::submit);
        on("ordercar/order_detail/", true, c -> orderReply(c, c.get("order_no")));
        on("ordercar/order_in_process/", true, this::inProcess);
        on("ordercar/cancel_order/", true, this::cancel);
        on("ordercar/car_position/", true, this::carPosition);
        on("ordercar/order_appraisal/", true, this::appraise);
        on("ordercar/user_face_status/", true, c -> ok(map("status", faces.contains(c.phone) ? 1 : 0)));
        on("ordercar/delete_user_face/", true, c -> !faces.remove(c.phone) ? fail(100, "未录入人脸") : ok(null));
        on("ordercar/upload_user_face/", true, this::uploadFace);
        on("ordercar/order_list/", true, this::orderList);
        on("dutaxi/orders/cancel_causes/", false, c -> ok(data.get("cancel_causes")));
        on("ordercar/planning_path/", true, this::planningPath);
        on("user/dutaxi_add_user_information/", true, this::perfectUser);
        on("ordercar/dutaxi_peer_user_verify/", true, c -> c.get("peer_name").isEmpty() || !validId(c.get("peer_id_num"))
                ? fail(1007, "同乘人身份信息有误") : ok(null));
        on("ordercar/qrcode/verify/", true, this::verifyQrCode);
        on("dutaxi/operate/screen/images_list/", false, c -> ok(data.get("operations")));
        on("ordercar/check_app_version/", false, this::checkVersion);
        on("user/user_sign/", true, c -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            return ok(map("key", key, "sign", md5((c.phone + key).getBytes(StandardCharsets.UTF_8))));
        });
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds or replaces the handler of a path (written without the leading slash). */
    public synchronized void on(String path, boolean login, Handler handler) {
        handlers.put(path, handler);
        needsLogin.put(path, login);
    }

    /** The code last sent by SMS to this phone, as the user would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The newest order's number, or null. */
    public synchronized String lastOrderNo() {
        String last = null;
        for (String no : orders.keySet()) {
            last = no;
        }
        return last;
    }

    /**
     * Moves an order to a status code: 5/10 waiting for a car, 13/20 car assigned, 25 car at the
     * pickup, 30 driving, 45 at the end, 50 finished, 60 cancelled, 70 timed out.
     */
    public synchronized void setStatus(String orderNo, int statusCode) {
        Map<String, Object> order = orders.get(orderNo);
        order.put("status_code", "" + statusCode);
        if (statusCode >= 13 && statusCode <= 50 && order.get("car_plate") == null) {
            JsonArray cars = data.getAsJsonArray("cars");
            JsonObject car = cars.get(orders.size() % cars.size()).getAsJsonObject();
            order.put("car_plate", car.get("car_plate").getAsString());
            order.put("car_model", car.get("car_model").getAsString());
            double[] start = point(order, "booking_start_point");
            // The car sets out about 1.5 km south-west of the pickup.
            carPositions.put((String) order.get("car_plate"), new double[]{start[0] - 0.01, start[1] - 0.012});
        }
        double[] car = carPositions.get(order.get("car_plate"));
        if (statusCode == 25 || statusCode == 45) {
            double[] at = point(order, statusCode == 25 ? "booking_start_point" : "booking_end_point");
            car[0] = at[0];
            car[1] = at[1];
        }
    }

    /** Publishes an app release: check_app_version/ offers it to older versions, download/ serves the file. */
    public synchronized void publish(int versionCode, String versionName, String content, int force, byte[] file) {
        releaseFile = file;
        release = map("version_code", versionCode, "version_name", versionName, "content", content, "force", force,
                "size", file.length, "size_text", String.format("%.1fM", file.length / 1048576.0), "md5", md5(file));
    }

    private Object checkVersion(Call c) {
        if (release == null || !"android".equals(c.get("platform"))
                || (int) release.get("version_code") <= (int) parse(c.get("version_code"))) {
            return ok(null);
        }
        Map<String, Object> reply = new LinkedHashMap<>(release);
        reply.put("url", url() + "download/dutaxi-release-" + release.get("version_code") + ".apk");
        return ok(reply);
    }

    /** Serves the release file from the byte that the Range header asks for. */
    private void download(HttpExchange exchange) throws IOException {
        byte[] file = releaseFile;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        if (file == null || from >= file.length) {
            exchange.sendResponseHeaders(file == null ? 404 : 416, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    /** Upper-case hex, as the app's EncryptUtils gives it. */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object sendSms(Call c) {
        String phone = c.get("phone");
        if (!phone.matches("^1\\d{10}$")) {
            return fail(1001, "手机号格式错误");
        }
        // No text message goes out here: the six-digit code is only kept in memory, where smsCode
        // reads it back. The service the app talks to delivers the code to the phone by SMS.
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private Object login(Call c) {
        String phone = c.get("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(c.get("sms_code"))) {
            return fail(1002, "验证码错误");
        }
        smsCodes.remove(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return ok(map("token", token, "is_information", completeProfiles.contains(phone) ? 1 : 0));
    }

    private Object stations(Call c) {
        String city = c.get("city").replace("市", "");
        double lat = parse(c.get("origin_lat")), lng = parse(c.get("origin_lng"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject station = e.getAsJsonObject().deepCopy();
            if (city.isEmpty() || station.get("city").getAsString().replace("市", "").equals(city)) {
                double km = km(lat, lng, parse(station.get("bd_lat").getAsString()), parse(station.get("bd_lng").getAsString()));
                station.addProperty("km", String.format("%.2f", km));
                list.add(station);
            }
        }
        list.sort((a, b) -> Double.compare(parse(a.get("km").getAsString()), parse(b.get("km").getAsString())));
        return ok(map("stations", list));
    }

    private Object submit(Call c) {
        JsonObject start = station(c.get("booking_start_station_id")), end = station(c.get("booking_end_station_id"));
        if (start == null || end == null || start == end) {
            return fail(900, "创建订单失败");
        }
        for (Map<String, Object> order : orders.values()) {
            if (c.phone.equals(order.get("booking_user_phone")) && isLive(order)) {
                return fail(901, "您有进行中的订单");
            }
        }
        String orderNo = "" + (10000 + orders.size() + 1);
        long booking = c.get("booking_time").isEmpty() ? System.currentTimeMillis() : Long.parseLong(c.get("booking_time"));
        Map<String, Object> order = map("order_no", orderNo, "status_code", "5", "booking_user_phone", c.phone,
                "booking_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(booking)),
                "passenger_num", c.get("rider_num"), "rider_name", c.get("rider_name"), "rider_phone", c.get("rider_phone"),
                "peer_name", c.get("peer_name"), "peer_id_num", c.get("peer_id_num"),
                "city_name", start.get("city").getAsString(),
                "start_station_id", start.get("id").getAsString(), "booking_start_addr", start.get("name").getAsString(),
                "booking_start_point_lat", start.get("bd_lat").getAsString(), "booking_start_point_lng", start.get("bd_lng").getAsString(),
                "end_station_id", end.get("id").getAsString(), "booking_end_addr", end.get("name").getAsString(),
                "booking_end_point_lat", end.get("bd_lat").getAsString(), "booking_end_point_lng", end.get("bd_lng").getAsString());
        orders.put(orderNo, order);
        return ok(map("order_no", orderNo));
    }

    private Object inProcess(Call c) {
        String live = null;
        for (Map<String, Object> order : orders.values()) {
            if (c.phone.equals(order.get("booking_user_phone")) && isLive(order)) {
                live = (String) order.get("order_no");
            }
        }
        return live == null ? ok(null) : orderReply(c, live);
    }

    private Object orderReply(Call c, String orderNo) {
        Map<String, Object> order = orders.get(orderNo);
        if (order == null || !c.phone.equals(order.get("booking_user_phone"))) {
            return fail(1003, "订单不存在");
        }
        double[] car = carPositions.get(order.get("car_plate"));
        if (car != null) {
            double[] to = point(order, "30".equals(order.get("status_code")) ? "booking_end_point" : "booking_start_point");
            double km = km(car[0], car[1], to[0], to[1]);
            order.put("bd_lat", "" + car[0]);
            order.put("bd_lng", "" + car[1]);
            order.put("km", String.format("%.2f", km));
            // About 30 km/h.
            order.put("left_time", "" + (int) Math.ceil(km * 2));
        }
        // Tip 99: riders are many, while more orders wait than there are free cars.
        order.put("tip_code", isWaiting(order) && crowded() ? "99" : "");
        return ok(order);
    }

    private static boolean isWaiting(Map<String, Object> order) {
        return "5".equals(order.get("status_code")) || "10".equals(order.get("status_code"));
    }

    private boolean crowded() {
        int waiting = 0;
        Set<Object> busy = new HashSet<>();
        for (Map<String, Object> order : orders.values()) {
            if (isWaiting(order)) {
                waiting++;
            } else if (isLive(order) && order.get("car_plate") != null) {
                busy.add(order.get("car_plate"));
            }
        }
        return waiting > data.getAsJsonArray("cars").size() - busy.size();
    }

    private Object cancel(Call c) {
        Map<String, Object> order = orders.get(c.get("order_no"));
        if (order == null || !c.phone.equals(order.get("booking_user_phone"))
                || !isLive(order) && !("60".equals(order.get("status_code")) && !c.get("cancel_type").isEmpty())) {
            return fail(1004, "订单无法取消");
        }
        // Home cancels with no reason; the reason may follow for the order so cancelled, and must be a listed one.
        if (!c.get("cancel_type").isEmpty() && !isCause(c.get("cancel_type"), c.get("cancel_msg"))) {
            return fail(1007, "取消原因无效");
        }
        order.put("status_code", "60");
        order.put("cancel_type", c.get("cancel_type"));
        order.put("cancel_msg", c.get("cancel_msg"));
        return ok(null);
    }

    private boolean isCause(String group, String reason) {
        for (JsonElement e : data.getAsJsonArray("cancel_causes")) {
            JsonObject cause = e.getAsJsonObject();
            if (cause.get("first_cause").getAsString().equals(group)
                    && cause.getAsJsonArray("second_cause").contains(new JsonPrimitive(reason))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's orders booked since start_time, newest first, one page of size; each with its
     * status text, its fare by the straight distance between its stations, and is_first_finish_order
     * 1 on the user's first finished order.
     */
    private Object orderList(Call c) {
        List<Map<String, Object>> mine = new ArrayList<>();
        String firstFinished = null;
        for (Map<String, Object> order : orders.values()) {
            if (c.phone.equals(order.get("booking_user_phone"))) {
                mine.add(0, order);
                if (firstFinished == null && "50".equals(order.get("status_code"))) {
                    firstFinished = (String) order.get("order_no");
                }
            }
        }
        mine.removeIf(order -> ((String) order.get("booking_time")).compareTo(c.get("start_time")) < 0);
        int size = Integer.parseInt(c.get("size")), from = (Integer.parseInt(c.get("page")) - 1) * size;
        List<Map<String, Object>> page = new ArrayList<>();
        JsonObject fare = data.getAsJsonObject("fare");
        for (Map<String, Object> order : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
            Map<String, Object> row = new LinkedHashMap<>(order);
            double[] start = point(order, "booking_start_point"), end = point(order, "booking_end_point");
            double price = fare.get("start").getAsDouble() + fare.get("per_km").getAsDouble() * km(start[0], start[1], end[0], end[1]);
            row.put("price", String.format("%.1f", price));
            row.put("status", data.getAsJsonObject("status_text").get((String) order.get("status_code")).getAsString());
            row.put("is_first_finish_order", order.get("order_no").equals(firstFinished) ? 1 : 0);
            page.add(row);
        }
        return ok(map("order_info_list", page, "total_counts", mine.size()));
    }

    /** Each request moves the car a quarter of the way on: to the pickup, or to the end once driving. */
    private Object carPosition(Call c) {
        String plate = c.get("car_plate");
        for (Map<String, Object> order : orders.values()) {
            double[] car = carPositions.get(plate);
            if (plate.equals(order.get("car_plate")) && isLive(order) && car != null) {
                String status = (String) order.get("status_code");
                double[] to = point(order, "30".equals(status) ? "booking_end_point" : "booking_start_point");
                if ("13".equals(status) || "20".equals(status) || "30".equals(status)) {
                    car[0] += (to[0] - car[0]) / 4;
                    car[1] += (to[1] - car[1]) / 4;
                }
                double angle = Math.toDegrees(Math.atan2(to[1] - car[1], to[0] - car[0]));
                return ok(map("car_plate", plate, "bd_lat", "" + car[0], "bd_lng", "" + car[1], "angle", String.format("%.0f", angle)));
            }
        }
        return fail(1005, "车辆不在行程中");
    }

    /** Rates a trip that has reached its end, once: 1-5 stars, the sub-scores with their tags, a memo; it is then finished. */
    private Object appraise(Call c) {
        Map<String, Object> order = orders.get(c.get("orderNo"));
        if (order == null || !c.phone.equals(order.get("booking_user_phone"))) {
            return fail(1003, "订单不存在");
        }
        if (!"45".equals(order.get("status_code")) && !"50".equals(order.get("status_code"))) {
            return fail(1007, "行程未结束");
        }
        if (order.get("evaluate_score") != null) {
            return fail(1008, "订单已评价");
        }
        int score = (int) parse(c.get("evaluateScore"));
        if (score < 1 || score > 5) {
            return fail(1009, "评分无效");
        }
        StringBuilder tags = new StringBuilder();
        for (JsonElement sub : c.json.has("evalSub") ? c.json.getAsJsonArray("evalSub") : new JsonArray()) {
            JsonElement tag = sub.getAsJsonObject().get("evalSubTag");
            tags.append(tags.length() > 0 && tag != null ? "," : "").append(tag == null ? "" : tag.getAsString());
        }
        order.put("evaluate_score", "" + score);
        order.put("evaluate_tag", tags.toString());
        order.put("memo", c.get("memo"));
        order.put("status_code", "50");
        return ok(null);
    }

    /** Keeps the multipart "file" part when it holds a PNG or JPEG image. */
    private Object uploadFace(Call c) {
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part) + 4;
        boolean image = start >= 4 && (body.startsWith("\u0089PNG", start) || body.startsWith("\u00ff\u00d8", start));
        if (!image) {
            return fail(1006, "未收到人脸图像");
        }
        faces.add(c.phone);
        return ok(null);
    }

    /** Straight-line distance in km and minutes at about 30 km/h, as orderReply counts them. */
    private Object planningPath(Call c) {
        double km = km(parse(c.get("start_point_lat")), parse(c.get("start_point_lng")),
                parse(c.get("end_point_lat")), parse(c.get("end_point_lng")));
        return ok(map("distance", String.format("%.1f", km), "duration", "" + (int) Math.ceil(km * 2)));
    }

    private Object perfectUser(Call c) {
        if (c.get("name").isEmpty() || !validId(c.get("id_num"))) {
            return fail(1007, "身份信息有误");
        }
        completeProfiles.add(c.phone);
        return ok(map("permission_type", "1"));
    }

    /** The QR code on the car holds its plate: scanning it boards the rider's order. */
    private Object verifyQrCode(Call c) {
        Map<String, Object> order = orders.get(c.get("order_no"));
        String status = order == null ? "" : (String) order.get("status_code");
        if (order == null || !c.phone.equals(order.get("booking_user_phone")) || !c.phone.equals(c.get("phone"))
                || !("13".equals(status) || "20".equals(status) || "25".equals(status))
                || !c.get("qrcode").equals(order.get("car_plate"))) {
            return fail(1008, "二维码无效");
        }
        order.put("status_code", "30");
        return ok(null);
    }

    /** An 18-digit ID number with its check digit right. */
    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private boolean isLive(Map<String, Object> order) {
        String status = (String) order.get("status_code");
        return !("45".equals(status) || "50".equals(status) || "60".equals(status) || "70".equals(status));
    }

    private JsonObject station(String id) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement byCity(String key, String city) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject(key).entrySet()) {
            if (e.getKey().replace("市", "").equals(city.replace("市", ""))) {
                return e.getValue();
            }
        }
        return new JsonArray();
    }

    private static double[] point(Map<String, Object> order, String prefix) {
        return new double[]{parse((String) order.get(prefix + "_lat")), parse((String) order.get(prefix + "_lng"))};
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return map("code", 0, "msg", "success", "data", data);
    }

    public static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Reply reply;
        synchronized (this) {
            Handler handler = handlers.get(path);
            Call call = new Call();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            call.phone = auth == null ? null : tokens.get(auth.replaceFirst("^JWT ", ""));
            if (handler == null) {
                reply = new Reply(404, fail(404, "not found"));
            } else if (needsLogin.get(path) && auth == null) {
                // No credentials at all: the HTTP challenge, which OkHttp hands to the Authenticator.
                reply = new Reply(401, fail(401, "未登录"));
            } else if (needsLogin.get(path) && call.phone == null) {
                reply = new Reply(200, fail(401, "登录已过期"));
            } else {
                readBody(exchange, call);
                Object body = handler.handle(call);
                reply = body instanceof Reply ? (Reply) body : new Reply(200, body);
            }
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        call.body = buffer.toByteArray();
        String body = new String(call.body, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            call.json = JsonParser.parseString(body).getAsJsonObject();
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // A multipart body stays as bytes in call.body; only a form body is URL-decoded.
        body = type != null && type.startsWith("multipart/") ? "" : body;
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                call.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
