// Stand-in for the app's backend (stubs/): entry point; HTTP on 127.0.0.1:80 (API, /web pages, /img pictures, /download packages) and socket.io on 127.0.0.1:3000.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Run from the project directory (data files are read from stubs/server/standin/server, the SMS log is
 * written to target/sms.log, or standin.smsLog). System properties: standin.httpPort (80), standin.socketPort (3000),
 * standin.data (data directory), standin.version / standin.versionForce / standin.versionUrl (see
 * Api.version).
 */
public class StandInServer {

    private final Api api;

    private StandInServer(Api api) {
        this.api = api;
    }

    public static void main(String[] args) throws Exception {
        try {
            Path data = Paths.get(System.getProperty("standin.data", "stubs/server/standin/server"));
            Api api = new Api(new Regions(data.resolve("regions.txt")), data);
            int httpPort = Integer.getInteger("standin.httpPort", 80);
            int socketPort = Integer.getInteger("standin.socketPort", 3000);
            api.socket = new CourierSocket(api, socketPort);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", new StandInServer(api)::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            api.socket.start();
            System.out.println("stand-in server: http://127.0.0.1:" + httpPort + ", socket.io 127.0.0.1:" + socketPort);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                Api.Reply reply = api.handle(path.substring(4), params);
                System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.code);
                send(exchange, 200, "application/json;charset=utf-8", api.gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/web/")) {
                String page = path.substring(5);
                String query = exchange.getRequestURI().getQuery();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h3>"
                        + page + "</h3><p>" + (query == null ? "" : query) + "</p></body></html>";
                send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", ("stand-in package " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A small picture, one colour per path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
