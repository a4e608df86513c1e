/*
 * Stand-in for the app's server (not reachable here): a small HTTPS server on 127.0.0.1 that
 * answers the app's endpoints (config.xml, version.xml, struktur.xml.zip, login/, success/,
 * logout/, einstellungen/, updatefcm/, diagnose/, service/, relaunch/, akkuopt/) and the data URLs
 * its menus name, computed from DataSet. It keeps users, sessions and push tokens in memory.
 * Start alone with `java -cp <classes> app.stubs.server.StandInServer [port]`, or from tests with
 * StandInServer.start(port) (port 0 = any free port).
 */
package app.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Key store (server key and certificate for localhost/127.0.0.1) and its password. */
    public static final String KEY_STORE = "stubs/server/server.p12", STORE_PASSWORD = "changeit";
    public static final String SESSION_COOKIE = "SID";
    /** The entries diagnose/ requires in the uploaded zip. */
    public static final List<String> DIAGNOSIS_ENTRIES = Collections.unmodifiableList(
            Arrays.asList("events.plist", "incidents.plist", "reminders.plist", "system.plist"));

    /** A diagnosis upload as diagnose/ received it. */
    public static final class Upload {
        public final String mcode;
        public final Map<String, String> entries;

        Upload(String mcode, Map<String, String> entries) {
            this.mcode = mcode;
            this.entries = Collections.unmodifiableMap(entries);
        }
    }

    private static final DateTimeFormatter COOKIE_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final Pattern URL_SAFE_BASE64 = Pattern.compile("[A-Za-z0-9_-]+={0,2}");

    private final HttpsServer server;
    private final int port;
    private final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> common = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> android = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile boolean maintenance;
    private volatile ZonedDateTime changed;
    private final int newsVersion = 1;
    private final String newsHtml = "<h2>Willkommen</h2><p>Ihre Abfuhrtermine sind jetzt in der App.</p>";
    private volatile Upload lastUpload;

    private StandInServer(int port) throws IOException {
        users.put("muster", "geheim");
        users.put("test", "test");
        String[] c = {"title", "Abfallkalender", "content_screen_background_color", "#FFFFFF",
                "logo_background_color", "#2E7D32", "foreground_color", "#FFFFFF", "logo_position_top", "true",
                "use_black_icons", "false", "start_screen_background_color", "#E8F5E9", "start_screen_text_color", "#1B5E20",
                "menu_item_text_color", "#1B5E20", "menu_item_text_scale", "100%", "menu_item_text_center_x", "50%",
                "menu_item_text_center_y", "50%", "start_screen_background_image_layout", "scale_aspect_fill",
                "calendar_mode_disabled", "false", "calendar_mode_default", "false",
                "calendar_uses_full_button_category_markers", "false", "dates_menu_screen_disabled", "false",
                "show_past_dates", "false", "start_screen_disabled", "false", "start_screen_has_nine_icons", "false",
                "week_starts_with_sunday", "false", "notification_sound", "chimes",
                "date_details_category_label", "Abfallart", "update_message_prefix", "Stand der Daten:"};
        for (int i = 0; i < c.length; i += 2) common.put(c[i], c[i + 1]);
        String[] a = {"base_start_color", "#2E7D32", "logo_height", "45", "use_gcm", "false",
                "notification_icon", "trash", "notification_vibration", "default"};
        for (int i = 0; i < a.length; i += 2) android.put(a[i], a[i + 1]);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port (see port()). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return port;
    }

    /** "127.0.0.1:port", the value for ServerUrls.configureHost. */
    public String host() {
        return "127.0.0.1:" + port;
    }

    public String url(String path) {
        return "https://" + host() + "/" + path;
    }

    /** On: config.xml, login/, version.xml and struktur.xml.zip answer 503. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Marks the data as changed now, so lastchanged moves on and clients fetch it again. */
    public synchronized void touch() {
        ZonedDateTime now = ZonedDateTime.now(zone).withNano(0);
        changed = changed != null && !now.isAfter(changed) ? changed.plusSeconds(1) : now;
    }

    /** Sets ("common.show_past_dates", "true") or removes (null) a config value; the revision follows. */
    public void setConfig(String key, String value) {
        Map<String, String> section = key.startsWith("android.") ? android : common;
        String name = key.substring(key.indexOf('.') + 1);
        if (value == null) section.remove(name);
        else section.put(name, value);
    }

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    /** The users with an open session. */
    public List<String> loggedInUsers() {
        return new ArrayList<>(new java.util.TreeSet<>(sessions.values()));
    }

    /** The push tokens (decoded) registered for a user through updatefcm/. */
    public Set<String> tokens(String user) {
        Set<String> set = tokens.get(user);
        return set == null ? Collections.emptySet() : new java.util.TreeSet<>(set);
    }

    /** The last accepted diagnose/ upload, or null. */
    public Upload lastUpload() {
        return lastUpload;
    }

    /** The data's lastchanged: the start of today (the dates are computed from it) or the last touch(). */
    public ZonedDateTime lastChanged() {
        ZonedDateTime day = LocalDate.now(zone).atStartOfDay(zone), c = changed;
        return c != null && c.isAfter(day) ? c : day;
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store " + KEY_STORE + ": " + e, e);
        }
    }

    /** -Dstandin.keystore, else stubs/server/server.p12 from the working directory or the class location upwards. */
    private static File keyStoreFile() throws IOException {
        String explicit = System.getProperty("standin.keystore");
        if (explicit != null) return new File(explicit);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // only the working directory is searched
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, KEY_STORE);
                if (f.isFile()) return f;
            }
        }
        throw new IOException(KEY_STORE + " not found (set -Dstandin.keystore)");
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            String base = base(ex), user = user(ex);
            boolean gated = path.equals("/config.xml") || path.equals("/login/") || path.equals("/version.xml")
                    || path.equals("/struktur.xml.zip");
            if (maintenance && gated) {
                html(ex, 503, "Wartung", "<p>Der Dienst wird gerade gewartet. Bitte versuchen Sie es später.</p>");
            } else if (path.equals("/config.xml")) {
                xml(ex, Plist.document(config(base)));
            } else if (path.equals("/version.xml")) {
                if (user == null) html(ex, 401, "Nicht angemeldet", "<p>Bitte melden Sie sich an.</p>");
                else xml(ex, Plist.document(Plist.dict("lastchanged", DataSet.format(lastChanged()),
                        "timestamp", DataSet.format(ZonedDateTime.now(zone).withNano(0)), "news", news(base))));
            } else if (path.equals("/struktur.xml.zip")) {
                if (user == null) html(ex, 401, "Nicht angemeldet", "<p>Bitte melden Sie sich an.</p>");
                else send(ex, 200, "application/x-gzip", gzip(Plist.document(DataSet.structure(base, LocalDate.now(zone),
                        zone, lastChanged(), config(base), news(base)))));
            } else if (path.equals("/login/")) {
                login(ex, base, post, params);
            } else if (path.equals("/success/")) {
                html(ex, 200, "Angemeldet", user == null ? "<p>Nicht angemeldet.</p>" : "<p>Angemeldet als " + Plist.escape(user) + ".</p>");
            } else if (path.equals("/logout/")) {
                logout(ex);
            } else if (path.equals("/einstellungen/")) {
                settings(ex, base, user, params);
            } else if (path.equals("/updatefcm/")) {
                updateFcm(ex, user, params);
            } else if (path.equals("/diagnose/")) {
                diagnose(ex, type, body, params.get("mcode"));
            } else if (path.equals("/service/")) {
                html(ex, 200, "Service", "<p>Wartungsfunktionen der App.</p>");
            } else if (path.equals("/relaunch/")) {
                html(ex, 200, "Neustart", "<p>Die App wird neu gestartet.</p>");
            } else if (path.equals("/akkuopt/")) {
                html(ex, 200, "Akku-Optimierung", "<p>Bitte nehmen Sie die App von der Akku-Optimierung aus, damit Erinnerungen pünktlich kommen.</p>");
            } else if (path.equals("/info/")) {
                html(ex, 200, "Informationen", "<p>Informationen rund um die Abfuhr in " + String.join(" und ", DataSet.cities()) + ".</p>");
            } else if (path.equals("/abc.xml")) {
                xml(ex, Plist.document(DataSet.classification(base, LocalDate.now(zone), zone)));
            } else if (path.equals("/nav.xml")) {
                xml(ex, Plist.document(DataSet.navList(base, LocalDate.now(zone), zone)));
            } else if (path.matches("/img/[0-9A-Fa-f]{6}\\.png")) {
                send(ex, 200, "image/png", png(path.substring(5, 11)));
            } else {
                html(ex, 404, "Nicht gefunden", "<p>" + Plist.escape(path) + " gibt es hier nicht.</p>");
            }
        } catch (RuntimeException e) {
            html(ex, 500, "Fehler", "<p>" + Plist.escape(String.valueOf(e)) + "</p>");
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> config(String base) {
        Map<String, Object> c, a;
        synchronized (common) {
            c = new LinkedHashMap<>(common);
        }
        synchronized (android) {
            a = new LinkedHashMap<>(android);
        }
        a.putIfAbsent("logo_image", base + "img/2E7D32.png");
        String revision = Integer.toHexString(Plist.document(Plist.dict("common", c, "android", a)).hashCode());
        return Plist.dict("revision", revision, "common", c, "android", a);
    }

    private Map<String, Object> news(String base) {
        return Plist.dict("title", "Neuigkeiten", "type", "html", "html", newsHtml, "version", String.valueOf(newsVersion));
    }

    private void login(HttpExchange ex, String base, boolean post, Map<String, String> params) throws IOException {
        String error = "";
        if (post) {
            String name = params.get("username"), password = params.get("password");
            if (name != null && password != null && password.equals(users.get(name))) {
                byte[] raw = new byte[24];
                random.nextBytes(raw);
                String sid = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
                sessions.put(sid, name);
                String expires = COOKIE_DATE.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(30));
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/; Expires=" + expires + "; Secure");
                ex.getResponseHeaders().add("Location", base + "success/");
                send(ex, 302, null, new byte[0]);
                return;
            }
            error = "<p id=\"awk_err\" style=\"color:#B00020\">Benutzername oder Passwort ist falsch.</p>";
        }
        html(ex, 200, "Anmeldung", error + "<form method=\"post\" action=\"" + base + "login/\">"
                + "<p><label for=\"awk_usr\">Benutzername</label><br><input type=\"text\" id=\"awk_usr\" name=\"username\"></p>"
                + "<p><label for=\"awk_pwd\">Passwort</label><br><input type=\"password\" id=\"awk_pwd\" name=\"password\"></p>"
                + "<p><button type=\"submit\">Anmelden</button></p></form>");
    }

    private void logout(HttpExchange ex) throws IOException {
        String sid = sessionId(ex);
        if (sid == null) {
            html(ex, 401, "Nicht angemeldet", "<p>Es gab keine Sitzung.</p>");
            return;
        }
        sessions.remove(sid);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Secure");
        html(ex, 200, "Abgemeldet", "<p>Sie wurden abgemeldet.</p>");
    }

    private void settings(HttpExchange ex, String base, String user, Map<String, String> params) throws IOException {
        StringBuilder b = new StringBuilder("<p>" + (user == null ? "Nicht angemeldet." : "Angemeldet als " + Plist.escape(user) + ".") + "</p>");
        b.append("<table id=\"device\">");
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            b.append("<tr><th>").append(Plist.escape(e.getKey())).append("</th><td>").append(Plist.escape(e.getValue())).append("</td></tr>");
        }
        b.append("</table><ul>");
        String[][] links = {{"service/", "Service"}, {"relaunch/", "App neu starten"}, {"akkuopt/", "Akku-Optimierung"}, {"logout/", "Abmelden"}};
        for (String[] l : links) b.append("<li><a href=\"").append(base).append(l[0]).append("\">").append(l[1]).append("</a></li>");
        html(ex, 200, "Einstellungen", b.append("</ul>").toString());
    }

    private void updateFcm(HttpExchange ex, String user, Map<String, String> params) throws IOException {
        if (user == null) {
            html(ex, 401, "Nicht angemeldet", "<p>Bitte melden Sie sich an.</p>");
            return;
        }
        String registration = params.get("registration");
        String token = null;
        if (registration != null && URL_SAFE_BASE64.matcher(registration).matches()) {
            try {
                token = new String(Base64.getUrlDecoder().decode(registration), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // not Base64 after all: answered with 400 below
            }
        }
        if (token == null) {
            html(ex, 400, "Ungültig", "<p>registration ist kein URL-sicheres Base64.</p>");
            return;
        }
        Set<String> set = tokens.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(params.get("unregister"))) set.remove(token);
        else set.add(token);
        html(ex, 200, "OK", "<p>Registrierte Geräte: " + set.size() + "</p>");
    }

    private void diagnose(HttpExchange ex, String type, byte[] body, String mcode) throws IOException {
        byte[] zip = body;
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (m != null && type.startsWith("multipart/") && m.find()) {
            zip = null;
            for (byte[] part : parts(body, m.group(1))) {
                if (part.length > 1 && part[0] == 'P' && part[1] == 'K') zip = part;
            }
        }
        Map<String, String> entries = new TreeMap<>();
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    entries.put(e.getName(), new String(readAll(in), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                entries.clear();
            }
        }
        List<String> missing = new ArrayList<>();
        for (String name : DIAGNOSIS_ENTRIES) {
            String text = entries.get(name);
            if (text == null || !text.contains("<plist")) missing.add(name);
        }
        if (!missing.isEmpty()) {
            html(ex, 400, "Unvollständig", "<p>Es fehlt: " + String.join(", ", missing) + "</p>");
            return;
        }
        lastUpload = new Upload(mcode, entries);
        html(ex, 200, "OK", "<p>Diagnose erhalten.</p>");
    }

    /** The contents of the parts of a multipart body. */
    private static List<byte[]> parts(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** https://<host>:<port>/ as the client addressed this server (localhost or 127.0.0.1), else 127.0.0.1. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("(localhost|127\\.0\\.0\\.1):" + port)) host = host();
        return "https://" + host + "/";
    }

    private String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) return kv[1];
            }
        }
        return null;
    }

    private String user(HttpExchange ex) {
        String sid = sessionId(ex);
        return sid == null ? null : sessions.get(sid);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> m = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                m.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return m;
    }

    // ---- replies: every body goes out with its exact Content-Length, never chunked or encoded

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void xml(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String title, String content) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static byte[] png(String hex) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(hex, 16)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone; commands on stdin: "wartung an", "wartung aus", "geaendert", "ende". */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in server: " + s.url("") + "  users: muster/geheim, test/test");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("wartung an") || line.equals("wartung aus")) s.setMaintenance(line.endsWith("an"));
            else if (line.equals("geaendert")) s.touch();
            else if (line.equals("ende")) break;
            System.out.println("wartung=" + s.maintenance + " lastchanged=" + DataSet.format(s.lastChanged()));
        }
        if (line == null) Thread.currentThread().join();
        s.stop();
    }
}
