// Stand-in for the shop's server, written for the tests and the start command; it is not the shop's real server.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS front of the stand-in: parses each request, hands it to {@link Shop} by host and path,
 * and serves the placeholder images of the static hosts from data/img.
 * Settings (system properties): shop.dir (folder with keystore.p12 and data/, default
 * stubs/shop-server), shop.port (default 443). It listens on the address its hosts file gives.
 */
public class ShopServer {

    static final String[] HOSTS = {"www.shop.example", "static.shop.example", "www.electronics-shop.example",
            "www.store.example", "static.store.example", "static.retailer.example", "www.googleadservices.com"};

    /** One parsed request. Header names are lower case; path segments are decoded. */
    static class Req {
        String method, host, path;
        List<String> seg = new ArrayList<>();
        Map<String, String> query = new HashMap<>(), form = new HashMap<>(), headers = new HashMap<>(),
                cookies = new HashMap<>();

        String header(String name) { return headers.get(name.toLowerCase()); }
    }

    /** One answer. */
    static class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        List<String> setCookies = new ArrayList<>();

        static Res of(int code, String type, String text) {
            Res r = new Res();
            r.code = code;
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    final Shop shop;
    final File imgDir;

    ShopServer(File dir) throws Exception {
        File data = new File(dir, "data");
        shop = new Shop(new String(Files.readAllBytes(new File(data, "shop.json").toPath()), StandardCharsets.UTF_8));
        imgDir = new File(data, "img");
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(System.getProperty("shop.dir", "stubs/shop-server"));
        int port = Integer.parseInt(System.getProperty("shop.port", "443"));
        ShopServer server = new ShopServer(dir);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String address = address(dir);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("Shop server stand-in serving https://" + address + ":" + port + "/ for " + String.join(", ", HOSTS));
    }

    /** The address the hosts file points the shop's hosts at (its first word). */
    public static String address(File dir) throws IOException {
        return new String(Files.readAllBytes(new File(dir, "hosts").toPath()), StandardCharsets.UTF_8).trim().split("\\s+")[0];
    }

    void handle(HttpExchange ex) {
        try {
            Req req = parse(ex);
            Res res;
            if (req.host.startsWith("static.") || (req.host.equals("www.store.example") && req.path.startsWith("/themes/"))) {
                res = image(req);
            } else {
                synchronized (shop) {
                    res = shop.handle(req);
                }
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            for (String c : res.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    Res image(Req req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        File f = new File(imgDir, name);
        if (name.isEmpty() || !f.isFile()) return Res.of(404, "text/plain", "not found");
        Res r = new Res();
        r.type = name.endsWith(".svg") ? "image/svg+xml" : "image/png";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        String host = r.headers.getOrDefault("host", "www.shop.example").toLowerCase();
        r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        String raw = ex.getRequestURI().getRawPath();
        r.path = decode(raw);
        for (String s : raw.split("/")) if (!s.isEmpty()) r.seg.add(decode(s));
        fields(ex.getRequestURI().getRawQuery(), r.query);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        String ct = r.headers.getOrDefault("content-type", "");
        if (ct.startsWith("application/x-www-form-urlencoded")) fields(body.toString(StandardCharsets.UTF_8), r.form);
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
            }
        }
        return r;
    }

    static void fields(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Percent-decodes a path; a '+' in a path is a plus sign. */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
