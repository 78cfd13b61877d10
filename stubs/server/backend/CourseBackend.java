// Replacement, for this machine only, of the course backend (courses.php, filter.php, check.php,
// uploads/) over HTTP and of the public course API (https://www.udemy.com/api-2.0/courses/ID)
// over HTTPS on port 443. Both compute their answers from stubs/data/courses.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseBackend {
    private static final int PAGE_SIZE = 4;
    private final List<JSONObject> courses = new ArrayList<>();
    private final JSONArray sliders;
    private final Path uploads;
    private String base;
    private HttpServer http;
    private HttpsServer https;

    public CourseBackend(Path dataDir) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("courses.json")), StandardCharsets.UTF_8));
        JSONArray all = data.getJSONArray("courses");
        for (int i = 0; i < all.length(); i++) {
            courses.add(all.getJSONObject(i));
        }
        sliders = data.getJSONArray("sliders");
        uploads = dataDir.resolve("uploads");
    }

    /** Serves the backend at baseUrl (a folder: it ends with "/") and the public API on port 443. */
    public void start(String baseUrl) throws Exception {
        base = baseUrl;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        http.createContext(URI.create(baseUrl).getPath(), this::backend);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/api-2.0/courses/", this::api);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    // The certificate made at build time for www.udemy.com, which the JVM is told to trust.
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void backend(HttpExchange exchange) throws IOException {
        // As a PHP server does, "dir//courses.php" and "filter.php/" name the scripts themselves.
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1")
                .substring(URI.create(base).getPath().length() - 1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/uploads/") && Files.isRegularFile(uploads.resolve(path.substring(9)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(uploads.resolve(path.substring(9))));
            } else if (path.equals("/courses.php")) {
                sendJson(exchange, 200, courses(query).toString());
            } else if (path.equals("/filter.php")) {
                sendJson(exchange, 200, filter(query).toString());
            } else if (path.equals("/check.php")) {
                sendJson(exchange, 200, check(query).toString());
            } else {
                sendJson(exchange, 404, "{\"error\":\"Not found.\"}");
            }
        } catch (JSONException | RuntimeException e) {
            sendJson(exchange, 400, "{\"error\":\"Bad request.\"}");
        }
    }

    private JSONArray courses(Map<String, String> query) throws JSONException {
        String type = query.get("type");
        if ("category".equals(type)) {
            Set<String> names = new LinkedHashSet<>();
            for (JSONObject course : courses) {
                names.add(course.getString("category"));
            }
            JSONArray answer = new JSONArray();
            for (String name : names) {
                answer.put(new JSONObject().put("category", name));
            }
            return answer;
        }
        if ("slider".equals(type)) {
            return sliders.length() > 0 ? sliders : error("No slider found.");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : courses) {
            String courseType = course.getString("type");
            // Categories and search cover the courses whose coupon offer is open.
            boolean open = courseType.equals("courses") || courseType.equals("updated");
            if (type != null ? courseType.equals(type)
                    : query.containsKey("category") ? open && course.getString("category").equals(query.get("category"))
                    : open && query.containsKey("search")
                    && course.getString("title").toLowerCase().contains(query.get("search").toLowerCase())) {
                found.add(course);
            }
        }
        return page(found, query.get("pageno"));
    }

    private JSONArray filter(Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : courses) {
            if (course.getString("type").equals("courses")
                    && (!query.containsKey("language") || course.getString("language").equals(query.get("language")))
                    && (!query.containsKey("course_type") || course.getString("course_type").equals(query.get("course_type")))) {
                found.add(course);
            }
        }
        String sort = query.getOrDefault("sort_by", "");
        Comparator<JSONObject> order = sort.equals("Top Rated")
                ? Comparator.comparingDouble(course -> -course.optDouble("rating"))
                : Comparator.comparing(course -> course.optString("post_date"));
        if (sort.equals("Newest")) {
            order = order.reversed();
        }
        if (!sort.isEmpty()) {
            found.sort(order);
        }
        return page(found, query.get("pageno"));
    }

    private JSONArray check(Map<String, String> query) throws JSONException {
        for (JSONObject course : courses) {
            if (String.valueOf(course.getInt("courseId")).equals(query.get("id"))) {
                boolean valid = course.getString("couponCode").equals(query.get("code")) && course.getInt("isCouponValid") == 1;
                return new JSONArray().put(valid ? new JSONObject().put("valid", "Coupon is valid.")
                        : new JSONObject().put("invalid", "Coupon has expired."));
            }
        }
        return error("No course found.");
    }

    /** All of the list, or with pageno the first element total_pages and then that page. */
    private JSONArray page(List<JSONObject> found, String pageNo) throws JSONException {
        JSONArray answer = new JSONArray();
        int from = 0, to = found.size();
        if (pageNo != null) {
            int page = Integer.parseInt(pageNo);
            answer.put(new JSONObject().put("total_pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
            from = Math.max(0, (page - 1) * PAGE_SIZE);
            to = Math.min(found.size(), page * PAGE_SIZE);
        }
        for (int i = from; i < to; i++) {
            JSONObject course = new JSONObject(found.get(i).toString());
            course.put("imageUrl", base + "uploads/" + course.getString("imageUrl"));
            for (String own : new String[]{"type", "language", "course_type", "salePrice", "videos"}) {
                course.remove(own);
            }
            answer.put(course);
        }
        if (from >= to) {
            answer.put(new JSONObject().put("error", "No courses found."));
        }
        return answer;
    }

    private void api(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api-2.0/courses/".length());
        String fields = query(exchange.getRequestURI().getRawQuery()).getOrDefault("fields[course]", "");
        try {
            for (JSONObject course : courses) {
                if (String.valueOf(course.getInt("courseId")).equals(id)) {
                    JSONObject answer = new JSONObject();
                    JSONArray videos = course.optJSONArray("videos");
                    // Only a fields[course] value of exactly promo_asset or exactly discount adds
                    // anything here, so any other value, or none at all, gives an empty object;
                    // the public Udemy API instead answers with its default course fields, such as
                    // id and title, when no fields are named.
                    if (fields.equals("promo_asset") && videos != null) {
                        JSONArray files = new JSONArray();
                        for (int i = 0; i < videos.length(); i++) {
                            files.put(new JSONObject().put("file", base + "uploads/" + videos.getString(i)));
                        }
                        answer.put("promo_asset", new JSONObject().put("download_urls", new JSONObject().put("Video", files)));
                    }
                    if (fields.equals("discount") && course.has("salePrice")) {
                        answer.put("discount", new JSONObject()
                                .put("price", new JSONObject().put("price_string", course.getString("salePrice")))
                                .put("list_price", new JSONObject().put("price_string", course.getString("price"))));
                    }
                    sendJson(exchange, 200, answer.toString());
                    return;
                }
            }
            sendJson(exchange, 404, "{\"detail\":\"Not found.\"}");
        } catch (JSONException e) {
            sendJson(exchange, 400, "{\"detail\":\"Bad request.\"}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JSONArray error(String message) throws JSONException {
        return new JSONArray().put(new JSONObject().put("error", message));
    }

    private static void sendJson(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
