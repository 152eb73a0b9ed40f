/*
 * Stands in for the app's web service (the placeholder hosts www.gameapi.example,
 * www.gameservice.example, www.service.example, faq.example, ...), which can't be had here.
 * One loopback server, JDK only (com.sun.net.httpserver). Paths mirror the app's requests under
 * one base URL: <base>game/member/verify.php, <base>game/config.php, <base>faq/api.php, ...
 * (the "game/" and "faq/" prefixes may be left out).
 *
 * - Sign-in is a plain stand-in: member/session.php, send_sms.php (prints the code it "sent"),
 *   login_account.php, reg_account.php, verify.php ("failed" logs the app out).
 * - Licence always refuses, fixed here in code: assist time 0, assist_time.php answers "logout",
 *   the PC-game activation code is refused, bound devices are past bound_max_duration (expired).
 * - Downloads come from files in the data folder: settings.properties, accounts.properties and
 *   the reply files (splash.json, blacklist.txt, ...), served without their leading "//" comment
 *   lines and with "{base}" made the base URL; files/ holds the downloads they point at and the
 *   app packages res/version/m/get.php?name=&package_name= answers (<package_name>-<name>.apk).
 * - Sharing (intensity.php, macro.php, config.php), the member config list, delete_config.php,
 *   bind_device.php and unbind_device.php keep their state in memory while the server runs.
 * - Signed requests (&s=<ms>&t=Base64(HmacSHA256(signed text, key + s))) are checked as
 *   ApiUrls.signParams makes them; the key is sign.key in settings.properties, or -Dwebstub.key.
 *
 * Start: java stubs/web/src/WebStub.java [port=8089] [datadir=stubs/web/data]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class WebStub {
    /** Paths (after "game/"/"faq/") whose URLs the app signs with ApiUrls.signParams. */
    static final Set<String> SIGNED = Set.of("intensity.php", "macro.php", "config.php", "weapons.php",
            "firmware.php", "res.php", "bind_device.php", "version.php", "device.php", "blacklist.php",
            "normalizer.php", "splash.php", "log_cooler.php", "member/session.php");
    /** The files the download endpoints answer with, read on every request. */
    static final Map<String, String> DATA_FILES = Map.of("splash.php", "splash.json",
            "blacklist.php", "blacklist.txt", "normalizer.php", "normalizer.json", "version.php", "version.json",
            "device.php", "device.json", "res.php", "res.json", "log_cooler.php", "log_cooler.txt",
            "bind_device.php", "bind_device.txt");
    static final String MOBILE = "^1[0-9]{10}$|^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$";
    static final String PASSWORD = "^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$";
    /** Seconds a bound device may stay bound (verify.php bound_max_duration); a new one is bound a second longer. */
    static final long BOUND_MAX_DURATION = 7 * 24 * 3600;

    final Path dataDir;
    final Properties settings = new Properties();
    final String key;
    String base;
    final SecureRandom random = new SecureRandom();
    /** PHPSESSID -> session. */
    final Map<String, Session> sessions = new HashMap<>();
    /** mobile -> account. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** "type/key" -> shared item. */
    final Map<String, Item> items = new LinkedHashMap<>();

    static final class Session {
        String mobile;
        final Map<String, String> codes = new HashMap<>();
    }

    static final class Account {
        final int code;
        String password;
        final List<Item> configs = new ArrayList<>();
        /** address -> {address, name, bound_time}. */
        final Map<String, Map<String, Object>> bound = new LinkedHashMap<>();

        Account(int code, String password) {
            this.code = code;
            this.password = password;
        }
    }

    static final class Item {
        String type, key, packageName;
        Object body;
        long time;
        int downloaded;
        boolean share, isPrivate, oneTime;
    }

    WebStub(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(dataDir.resolve("settings.properties"))) {
            settings.load(r);
        }
        key = System.getProperty("webstub.key", settings.getProperty("sign.key", ""));
        Properties seeds = new Properties();
        try (Reader r = Files.newBufferedReader(dataDir.resolve("accounts.properties"))) {
            seeds.load(r);
        }
        for (String mobile : seeds.stringPropertyNames()) {
            accounts.put(mobile, new Account(accounts.size() + 1, seeds.getProperty(mobile)));
        }
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        WebStub stub = new WebStub(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/web/data");
        HttpServer server = start(port, data);
        System.out.println("WebStub serving http://127.0.0.1:" + server.getAddress().getPort() + "/ (data "
                + data.toAbsolutePath() + ")");
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^(game|faq)/", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = parseQuery(rawQuery);
            byte[] body = readBody(ex);
            if (SIGNED.contains(path) && !signatureOk(rawQuery, q)) {
                status = 403;
                reply = bytes("sign error");
            } else if (path.startsWith("files/") || path.equals("res/version/m/get.php")) {
                // A file, or the package of the version the overlay's version input names.
                String name = path.startsWith("files/") ? path.substring(6)
                        : q.get("package_name") + "-" + q.get("name") + ".apk";
                Path file = dataDir.resolve("files").resolve(name).normalize();
                if (file.startsWith(dataDir.resolve("files")) && Files.isRegularFile(file)) {
                    reply = Files.readAllBytes(file);
                    // A ranged request (a download library first asks for bytes=0-0) gets that part
                    // and, in Content-Range, the file's whole length, as a web server answers it.
                    String range = ex.getRequestHeaders().getFirst("Range");
                    java.util.regex.Matcher part = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                            .matcher(range == null ? "" : range);
                    if (part.matches() && Long.parseLong(part.group(1)) < reply.length) {
                        int from = Integer.parseInt(part.group(1));
                        int to = part.group(2).isEmpty() ? reply.length - 1
                                : (int) Math.min(Long.parseLong(part.group(2)), reply.length - 1);
                        status = 206;
                        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + reply.length);
                        reply = java.util.Arrays.copyOfRange(reply, from, to + 1);
                    }
                } else {
                    status = 404;
                    reply = bytes("not found");
                }
            } else if (path.equals("weapons.php")) {
                reply = Files.readAllBytes(dataDir.resolve("files").resolve(settings.getProperty("weapons.file")));
            } else {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String sid = cookie == null ? null : cookie.replaceFirst(".*PHPSESSID=([^;]*).*", "$1");
                String text;
                synchronized (this) {
                    text = answer(path, q, sid, body, ex);
                }
                if (text == null) {
                    status = 404;
                    text = "not found";
                }
                reply = bytes(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = bytes("error");
        }
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** The text reply for one request, or null for an unknown path. */
    String answer(String path, Map<String, String> q, String sid, byte[] body, HttpExchange ex) throws Exception {
        Session session = sid == null ? null : sessions.get(sid);
        Account account = session == null || session.mobile == null ? null : accounts.get(session.mobile);
        switch (path) {
            case "member/session.php": {
                byte[] id = new byte[16];
                random.nextBytes(id);
                String newId = String.format("%032x", new java.math.BigInteger(1, id));
                sessions.put(newId, new Session());
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + newId + "; path=/");
                return newId;
            }
            case "member/send_sms.php": {
                String mobile = q.getOrDefault("mobile", "");
                if (session == null) return "session error";
                if (!mobile.matches(MOBILE)) return "mobile error";
                String role = q.getOrDefault("role", "");
                if (role.equals("login") && !accounts.containsKey(mobile)) return "mobile not registered error";
                String code = String.format("%06d", random.nextInt(1000000));
                session.codes.put(mobile, code);
                System.out.println("[send_sms] role=" + role + " mobile=" + mobile + " code=" + code);
                return "ok";
            }
            case "member/login_account.php": {
                String mobile = q.getOrDefault("mobile", "");
                String password = q.getOrDefault("password", "");
                String code = q.getOrDefault("mobileCode", "");
                if (session == null) return "session error";
                if (!mobile.matches(MOBILE)) return "mobile error";
                Account a = accounts.get(mobile);
                if (a == null) return "mobile not registered error";
                if (!password.isEmpty()) {
                    if (!password.equals(a.password)) return "password error";
                } else if (code.isEmpty()) {
                    return "account error";
                } else if (!code.equals(session.codes.get(mobile))) {
                    return "mobile code error";
                }
                session.codes.remove(mobile);
                session.mobile = mobile;
                return "ok";
            }
            case "member/reg_account.php": {
                String mobile = q.getOrDefault("mobile", "");
                String password = q.getOrDefault("password", "");
                boolean reset = "1".equals(q.get("reset"));
                if (session == null) return "session error";
                if (!mobile.matches(MOBILE)) return "mobile error";
                if (!q.getOrDefault("mobileCode", "").equals(session.codes.get(mobile))) return "mobile code error";
                if (!password.matches(PASSWORD)) return "password error";
                if (!password.equals(q.get("repeatPassword"))) return "repeat password error";
                Account a = accounts.get(mobile);
                if (!reset && a != null) return "mobile registered error";
                if (reset && a == null) return "mobile not registered error";
                session.codes.remove(mobile);
                if (a == null) {
                    accounts.put(mobile, new Account(accounts.size() + 1, password));
                } else {
                    a.password = password;
                }
                session.mobile = mobile;
                return "ok";
            }
            case "member/verify.php":
                return account == null ? "failed" : Json.write(verifyReply(session.mobile, account));
            case "member/assist_time.php":
                return "logout";
            case "member/activate_pc_game.php":
                return account == null ? "logout" : "invalid";
            case "member/bind_device.php": {
                if (account == null) return "logout";
                String address = q.getOrDefault("address", "");
                for (Account other : accounts.values()) {
                    if (other != account && other.bound.containsKey(address)) return "already bound";
                }
                if (address.isEmpty()) return "failed";
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("address", address);
                d.put("name", q.getOrDefault("name", ""));
                d.put("icon", "");
                // Bound a second past bound_max_duration already: the licence refuses.
                d.put("bound_time", now() - BOUND_MAX_DURATION - 1);
                account.bound.put(address, d);
                return "ok";
            }
            case "member/unbind_device.php":
                if (account == null) return "logout";
                return account.bound.remove(q.getOrDefault("address", "")) == null ? "not bound" : "ok";
            case "member/delete_config.php": {
                if (account == null) return "logout";
                Item item = items.get(q.get("type") + "/" + q.get("key"));
                if (item == null || !account.configs.remove(item)) return "failed";
                items.remove(item.type + "/" + item.key);
                return "ok";
            }
            case "intensity.php":
                return share("i", q, body, account == null ? null : session.mobile);
            case "macro.php":
                return share("m", q, body, account == null ? null : session.mobile);
            case "config.php":
                return share("c", q, body, account == null ? null : session.mobile);
            case "firmware.php": {
                for (Object entry : (List<?>) Json.parse(readData("firmware.json"))) {
                    if (((Map<?, ?>) entry).get("devName").equals(q.get("devName"))) return Json.write(entry);
                }
                return "";
            }
            case "api.php":
                return faq(q);
            case "log_cooler.php":
                System.out.println("[log_cooler] ma=" + q.get("ma"));
                return readData(DATA_FILES.get(path));
            default:
                return DATA_FILES.containsKey(path) ? readData(DATA_FILES.get(path)) : null;
        }
    }

    Map<String, Object> verifyReply(String mobile, Account a) {
        long now = now();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("mobile", mobile);
        r.put("name", "");
        r.put("code", a.code);
        r.put("channel", 1);
        r.put("total_assist", 0);
        r.put("used_assist", 0);
        r.put("bound_max_duration", BOUND_MAX_DURATION);
        List<Object> bound = new ArrayList<>();
        for (Map<String, Object> d : a.bound.values()) {
            Map<String, Object> e = new LinkedHashMap<>(d);
            e.put("bound_duration", now - (Long) d.get("bound_time"));
            bound.add(e);
        }
        r.put("bound_device", bound);
        List<Object> configs = new ArrayList<>();
        List<Object> shared = new ArrayList<>();
        for (Item item : a.configs) {
            configs.add(listEntry(item));
            if (item.share && !item.isPrivate) shared.add(listEntry(item));
        }
        r.put("config", configs);
        r.put("shared", shared);
        r.put("pc_game", new ArrayList<>());
        r.put("now", now);
        return r;
    }

    /** The stored object, or the first element of a stored array. */
    static Object first(Item item) {
        return item.body instanceof List && !((List<?>) item.body).isEmpty() ? ((List<?>) item.body).get(0) : item.body;
    }

    /** A member list entry in the fields AccountManager.VerifyTask reads. */
    static Map<String, Object> listEntry(Item item) {
        Object first = first(item);
        Map<?, ?> o = first instanceof Map ? (Map<?, ?>) first : Map.of();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("package", item.packageName);
        e.put("app_name", o.get("app_name") == null ? item.packageName : o.get("app_name"));
        e.put("deviceName", o.get("deviceName") == null ? "" : o.get("deviceName"));
        e.put("type", item.type);
        e.put("name", o.get("name") == null ? item.key : o.get("name"));
        e.put("author", o.get("author") == null ? "" : o.get("author"));
        e.put("description", o.get("description") == null ? "" : o.get("description"));
        e.put("format", o.get("format") == null ? 1 : o.get("format"));
        e.put("_key", item.key);
        e.put("_time", item.time);
        e.put("one_time", item.oneTime ? 1 : 0);
        e.put("downloaded", item.downloaded);
        e.put("locked", o.get("locked") == null ? 0 : o.get("locked"));
        e.put("boundAddress", o.get("boundAddress") == null ? "" : o.get("boundAddress"));
        return e;
    }

    /**
     * A body uploads an item and answers its share code (the MD5 of the body). A key fetches that
     * item as a JSON array; otherwise the shared items of package p are listed.
     */
    String share(String type, Map<String, String> q, byte[] body, String owner) throws Exception {
        if (body.length > 0) {
            Item item = new Item();
            item.type = type;
            item.key = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
            String text = new String(body, StandardCharsets.UTF_8);
            try {
                item.body = Json.parse(text);
            } catch (RuntimeException notJson) {
                item.body = text;
            }
            Object pkg = first(item) instanceof Map ? ((Map<?, ?>) first(item)).get("package") : null;
            item.packageName = pkg != null ? pkg.toString() : q.getOrDefault("p", "");
            item.time = now();
            item.share = "1".equals(q.get("share"));
            item.isPrivate = "1".equals(q.get("private"));
            item.oneTime = "1".equals(q.get("one_time"));
            Item old = items.put(type + "/" + item.key, item);
            if (owner != null) {
                List<Item> list = accounts.get(owner).configs;
                list.remove(old);
                list.add(item);
            }
            System.out.println("[share] stored " + type + "/" + item.key + " for " + item.packageName);
            return item.key;
        }
        String k = q.get("key");
        if (k != null) {
            Item item = items.get(type + "/" + k);
            if (item == null) return null;
            item.downloaded++;
            return item.body instanceof String ? (String) item.body
                    : Json.write(item.body instanceof List ? item.body : List.of(item.body));
        }
        List<Object> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.type.equals(type) && item.share && !item.isPrivate
                    && (!q.containsKey("p") || item.packageName.equals(q.get("p")))) {
                // The stored object's own fields, then the list fields and the share code as "key".
                Map<String, Object> e = new LinkedHashMap<>();
                Object first = first(item);
                if (first instanceof Map) ((Map<?, ?>) first).forEach((name, v) -> e.put(name.toString(), v));
                e.putAll(listEntry(item));
                e.put("key", item.key);
                list.add(e);
            }
        }
        return Json.write(list);
    }

    /** action=faqs (filter=popular) or action=search&q=...; no_answer=1 drops "content". */
    @SuppressWarnings("unchecked")
    String faq(Map<String, String> q) throws IOException {
        String search = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(readData("faq.json"))) {
            Map<String, Object> e = new LinkedHashMap<>((Map<String, Object>) o);
            boolean match = "search".equals(q.get("action"))
                    ? (e.get("title") + " " + e.get("content")).toLowerCase(Locale.ROOT).contains(search)
                    : !"popular".equals(q.get("filter")) || Boolean.TRUE.equals(e.get("popular"));
            if (match) {
                if ("1".equals(q.get("no_answer"))) e.remove("content");
                out.add(e);
            }
        }
        return Json.write(out);
    }

    /** ApiUrls.signParams: Base64(HmacSHA256(text before "&t=", key + s)); the text keeps its '?'. */
    boolean signatureOk(String rawQuery, Map<String, String> q) throws Exception {
        int t = rawQuery == null ? -1 : rawQuery.lastIndexOf("&t=");
        if (t < 0 || !q.containsKey("s")) return false;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((key + q.get("s")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] want = Base64.getEncoder().encode(mac.doFinal(("?" + rawQuery.substring(0, t)).getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(want, rawQuery.substring(t + 3).getBytes(StandardCharsets.UTF_8));
    }

    /** A data file as served: its leading "//" comment lines dropped, "{base}" made the base URL. */
    String readData(String name) throws IOException {
        return Files.readString(dataDir.resolve(name)).replaceFirst("\\A(//[^\n]*\n)+", "").replace("{base}", base);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // t is the Base64 signature, sent unescaped: '+' stays '+'.
                String name = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                q.put(name, name.equals("t") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The little JSON the stand-in needs: parse to Map/List/String/Long/Double/Boolean/null, and write. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + p.i);
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = (String) value();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("JSON: '}' expected at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("JSON: ']' expected at " + i);
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        char e = s.charAt(++i);
                        if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                        else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else {
                        b.append(ch);
                    }
                }
                i++;
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("JSON: value expected at " + start);
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
        }

        static String write(Object v) {
            if (v == null || v instanceof Boolean || v instanceof Number) return String.valueOf(v);
            StringBuilder b = new StringBuilder();
            if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                b.append('[');
                for (Object o : (List<?>) v) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(o));
                }
                return b.append(']').toString();
            }
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
