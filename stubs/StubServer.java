// Stand-in for the app's backend, not the real server (see StubServer). Used by tests and the start command only.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, NOT the real server: an in-memory HTTP server on 127.0.0.1
 * that serves /api/a2/... as ../shared/spec/api.md describes (always HTTP 200 with a JSON object;
 * errors in "status"), the uploaded media under the relative paths it returns, country flags
 * under flags/<iso>.png and the billing stand-in page pay/<id> (it answers unpaid and credits
 * nothing; only test code may call markPaid). State and endpoints: StubApi; reference data:
 * stubs/data.json (or the file named by -Dstubs.data). SMS codes are logged as
 * "SMS to <mobile>: <code>" and read by tests with lastSms(mobile).
 *
 * Tests: StubServer s = StubServer.start(); dataHelper.base_url = s.baseUrl(); ... s.stop();
 * Command line: java stubs.StubServer [port]  (prints the base URL).
 */
public class StubServer extends StubApi {
    private HttpServer http;
    private ExecutorService pool;

    StubServer(JSONObject data) throws Exception {
        super(data);
    }

    /** Starts on a free port of 127.0.0.1; returns once it listens. */
    public static StubServer start() throws Exception {
        return start(0);
    }

    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.port() + "/";
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for dataHelper.base_url. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server (not the real backend) listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    static File dataFile() {
        String name = System.getProperty("stubs.data");
        if (name != null) return new File(name);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/data.json not found from " + new File("").getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            StubRequest r = new StubRequest(ex.getRequestMethod(), ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestBody().readAllBytes());
            if (r.path.startsWith("api/a2/")) {
                JSONObject out;
                synchronized (this) {
                    out = answer(r);
                }
                System.out.println("STUB " + r.method + " /" + r.path + " -> " + out.opt("status"));
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] file;
            synchronized (this) {
                file = media.get(r.path);
            }
            if (file != null) {
                String ext = r.path.replaceAll("^.*\\.", "");
                send(ex, 200, ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png" : "image/jpeg", file);
            } else if (r.path.matches("pay/\\d+")) {
                send(ex, 200, "text/html; charset=utf-8", payPage(Integer.parseInt(r.path.substring(4))).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.matches("flags/[A-Z]{2}\\.png") && flag(r.path.substring(6, 8)) != null) {
                send(ex, 200, "image/png", flag(r.path.substring(6, 8)));
            } else {
                send(ex, 404, "text/plain", ("Not found: /" + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The billing stand-in: shows the payment as unpaid and offers no way to pay. */
    private synchronized String payPage(int id) {
        JSONObject pay = find(payments, "id", id);
        if (pay == null) return "<html><body><h3>No such payment</h3></body></html>";
        return "<html><body><h3>Payment " + id + ": " + pay.optString("description") + "</h3><p>Amount: " + pay.optString("price")
                + "</p><p>Status: " + pay.optString("status") + "</p><p>This is a stand-in billing page: no payment can be made here"
                + " and nothing is credited.</p></body></html>";
    }

    /** A placeholder for the country's flag: a small PNG of one solid colour from data.json. */
    private byte[] flag(String iso) throws Exception {
        JSONObject c = find(each(data.getJSONArray("countries")), "iso", iso);
        if (c == null) return null;
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(c.getString("flag")).getRGB();
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
