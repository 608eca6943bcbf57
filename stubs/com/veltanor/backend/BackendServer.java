/*
 * Runs an in-memory HTTP server on the loopback address and answers the app's requests by their
 * path alone. The constructor loads every JSON seed and photo file from the data folder, and
 * reset() rebuilds each code's state from them: its version, the times of its notices, and its
 * gallery photos with their likes. One context "/" sends every request to handle(), which drops an
 * optional "/voting/" prefix and merges the query and the form body into one map. If a name
 * appears in both, the body's value wins. handle() then switches on the path and replies with the
 * result. The public methods for tests read and set the same maps that handle() uses, and they
 * take the same lock. An unknown path, or an upload file that is not there, gets a 404. An
 * exception while handling a request gets a 500 with an empty body.
 */
package com.veltanor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's own server (voting/php/*.php, voting/upload/photo/*, shin/android_version_check.php).
 * The hosts in the app's URLs are placeholders of this one server: it routes by path alone.
 * State is kept in memory, seeded from data/&lt;code&gt;.json and the PNGs beside them.
 */
public class BackendServer {
    static final File DATA = new File("stubs/com/veltanor/backend/data");
    static final long DAY = 24L * 60 * 60 * 1000;

    /** One photo of the gallery; tab -1 holds the ones users uploaded. */
    public static class Photo {
        public String sid, code, file, deviceid;
        public int tab;
        public final Set<String> likes = new LinkedHashSet<>();
    }

    private final HttpServer http;
    private final Map<String, JSONObject> seed = new TreeMap<>();
    private final Map<String, byte[]> seedPhotos = new HashMap<>();

    private final Map<String, String> sids = new HashMap<>();      // code/deviceid -> sid
    private final Map<String, String> tokens = new HashMap<>();    // code/deviceid -> push token
    private final Map<String, Set<String>> stamps = new HashMap<>(); // code/user_sid -> booth ids
    private final Map<String, String> versions = new HashMap<>();
    private final Map<String, List<Long>> notices = new HashMap<>(); // code -> times posted
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, byte[]> photoFiles = new HashMap<>(); // upload/photo/<name>
    private final List<Map<String, String>> questions = new ArrayList<>();
    private int nextSid, nextPhoto;

    private BackendServer(HttpServer http) throws IOException, JSONException {
        this.http = http;
        for (File f : DATA.listFiles()) {
            if (f.getName().endsWith(".json")) {
                seed.put(f.getName().replace(".json", ""), new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        for (File f : new File(DATA, "photo").listFiles()) {
            seedPhotos.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        reset();
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            }
        });
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static BackendServer start(int port) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.start();
        return server;
    }

    /** Runs the stand-in on its own: argument the port (default 8080). */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + "/ (set it as the http proxy)");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Back to the seed data. */
    public synchronized void reset() throws JSONException {
        sids.clear();
        tokens.clear();
        stamps.clear();
        versions.clear();
        notices.clear();
        photos.clear();
        photoFiles.clear();
        photoFiles.putAll(seedPhotos);
        questions.clear();
        nextSid = 1;
        nextPhoto = 1;
        for (Map.Entry<String, JSONObject> e : seed.entrySet()) {
            String code = e.getKey();
            JSONObject data = e.getValue();
            versions.put(code, data.getString("version"));
            List<Long> times = new ArrayList<>();
            JSONArray list = data.getJSONArray("notices");
            for (int i = 0; i < list.length(); i++) {
                times.add(LocalDate.parse(list.getJSONObject(i).getString("date")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            notices.put(code, times);
            list = data.getJSONArray("photos");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                Photo photo = addPhoto(code, p.getInt("tab"), p.getString("file"), p.getString("deviceid"));
                JSONArray likes = p.getJSONArray("likes");
                for (int j = 0; j < likes.length(); j++) photo.likes.add(likes.getString(j));
            }
        }
    }

    public void stop() {
        http.stop(0);
    }

    // --- what tests read and set ---

    /** The sid given to that device under that code, or null. */
    public synchronized String sid(String code, String deviceid) {
        return sids.get(code + "/" + deviceid);
    }

    /** The push token stored for that device under that code, or null. */
    public synchronized String token(String code, String deviceid) {
        return tokens.get(code + "/" + deviceid);
    }

    /** The version shin/android_version_check.php answers for that code. */
    public synchronized void setVersion(String code, String version) {
        versions.put(code, version);
    }

    /** The ids (barcodes) of that code's booths. */
    public synchronized List<String> booths(String code) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray list = seed.get(code).getJSONArray("booths");
        for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
        return ids;
    }

    /** The booths that user has stamped under that code (a live set: tests may add to it). */
    public synchronized Set<String> stamps(String code, String userSid) {
        return stamps.computeIfAbsent(code + "/" + userSid, k -> new LinkedHashSet<>());
    }

    /** Posts a notice for that code now. */
    public synchronized void postNotice(String code) {
        notices.computeIfAbsent(code, k -> new ArrayList<>()).add(System.currentTimeMillis());
    }

    /** The gallery as it stands. */
    public synchronized List<Photo> photos() {
        return new ArrayList<>(photos);
    }

    /** The file stored under upload/photo/, or null. */
    public synchronized byte[] photoFile(String name) {
        return photoFiles.get(name);
    }

    /** The questions posted, each with code, sid, deviceid and question. */
    public synchronized List<Map<String, String>> questions() {
        return new ArrayList<>(questions);
    }

    // --- the endpoints ---

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/voting/")) path = path.substring("/voting/".length());
        if (path.startsWith("/")) path = path.substring(1);
        Map<String, String> in = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), in);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), in);
        String code = in.getOrDefault("code", "");

        if (path.startsWith("upload/photo/") || path.startsWith("upload/booth/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] png = null;
            if (path.startsWith("upload/photo/")) {
                png = photoFiles.get(name);
            } else if (new File(DATA, "booth/" + name).isFile()) {
                png = Files.readAllBytes(new File(DATA, "booth/" + name).toPath());
            }
            if (png == null) reply(exchange, 404, "text/plain", new byte[0]);
            else reply(exchange, 200, "image/png", png);
            return;
        }

        String out;
        switch (path) {
            case "php/token.php": {
                String key = code + "/" + in.get("deviceid");
                tokens.put(key, in.get("token"));
                out = sidFor(key);
                break;
            }
            case "php/get_token_sid.php":
                out = sidFor(code + "/" + in.get("deviceid"));
                break;
            case "php/booth/get_list.php": {
                JSONArray list = new JSONArray();
                JSONArray booths = seed.get(code).getJSONArray("booths");
                String host = exchange.getRequestHeaders().getFirst("Host");
                for (int i = 0; i < booths.length(); i++) {
                    JSONObject b = booths.getJSONObject(i);
                    list.put(new JSONObject()
                            .put("image", "http://" + host + "/voting/upload/booth/" + b.getString("image"))
                            .put("linkurl", b.getString("linkurl")));
                }
                out = list.toString();
                break;
            }
            case "php/bbs/new_chk.php": {
                out = "N";
                for (long t : notices.getOrDefault(code, new ArrayList<>())) {
                    if (t > System.currentTimeMillis() - DAY) out = "Y";
                }
                break;
            }
            case "php/session/get_set.php": {
                JSONObject set = new JSONObject(seed.get(code).getJSONObject("session").toString());
                JSONArray days = set.getJSONArray("day");
                int tab = days.getJSONObject(0).getInt("tab");
                for (int i = 0; i < days.length(); i++) {
                    if (String.valueOf(days.getJSONObject(i).getInt("tab")).equals(in.get("tab"))) {
                        tab = days.getJSONObject(i).getInt("tab");
                    }
                }
                set.put("tab", tab);
                // "day" goes out as a JSON array encoded in a string
                set.put("day", days.toString());
                out = set.toString();
                break;
            }
            case "php/booth/get_event_cnt.php":
                out = new JSONObject()
                        .put("cnt", stamps(code, in.get("user_sid")).size())
                        .put("total", seed.get(code).getJSONArray("booths").length())
                        .toString();
                break;
            case "php/booth/add_event.php":
                out = booths(code).contains(in.get("booth_id")) && stamps(code, in.get("user_sid")).add(in.get("booth_id")) ? "Y" : "N";
                break;
            case "php/photo/get_photo.php":
                out = photoList(code, in.get("tab"), in.get("deviceid"));
                break;
            case "php/photo/photo_upload.php": {
                Photo photo = addPhoto(code, -1, null, in.get("deviceid"));
                photo.file = "app" + photo.sid + ".png";
                photoFiles.put(photo.file, Base64.getMimeDecoder().decode(in.get("img")));
                out = photoList(code, "-1", in.get("deviceid"));
                break;
            }
            case "php/photo/set_favor.php": {
                out = "0";
                for (Photo p : photos) {
                    if (p.sid.equals(in.get("sid"))) {
                        if ("1".equals(in.get("val"))) p.likes.add(in.get("deviceid"));
                        else p.likes.remove(in.get("deviceid"));
                        out = String.valueOf(p.likes.size());
                    }
                }
                break;
            }
            case "php/photo/del_photo.php":
                // only the device that sent a photo may delete it
                out = photos.removeIf(p -> p.file.equals(in.get("image")) && String.valueOf(in.get("deviceid")).equals(p.deviceid)) ? "Y" : "N";
                if (out.equals("Y")) photoFiles.remove(in.get("image"));
                break;
            case "shin/android_version_check.php":
                out = versions.getOrDefault(code, "");
                break;
            case "php/question/insert.php": {
                Map<String, String> q = new LinkedHashMap<>();
                for (String field : new String[]{"code", "sid", "deviceid", "question"}) q.put(field, in.getOrDefault(field, ""));
                questions.add(q);
                out = "Y";
                break;
            }
            default:
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        reply(exchange, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private String sidFor(String key) {
        return sids.computeIfAbsent(key, k -> String.valueOf(nextSid++));
    }

    private Photo addPhoto(String code, int tab, String file, String deviceid) {
        Photo photo = new Photo();
        photo.sid = String.valueOf(nextPhoto++);
        photo.code = code;
        photo.tab = tab;
        photo.file = file;
        photo.deviceid = deviceid;
        photos.add(photo);
        return photo;
    }

    /** The photos of that code (of that tab when one is given), newest first. */
    private String photoList(String code, String tab, String deviceid) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = photos.size() - 1; i >= 0; i--) {
            Photo p = photos.get(i);
            if (!p.code.equals(code) || (tab != null && !tab.equals(String.valueOf(p.tab)))) continue;
            list.put(new JSONObject()
                    .put("sid", p.sid)
                    .put("url", p.file)
                    .put("cnt", p.likes.size())
                    .put("deviceid", p.deviceid)
                    .put("myfav", p.likes.contains(deviceid) ? 1 : 0));
        }
        return list.toString();
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
