// Stand-in for the app's two servers: the lock-screen remote config host and the feedback host.
// Run: java stubs/server/ConfigFeedbackServer.java [port] [config.json] [feedback file]
//   GET  /config/v2/?themeId=<id>  answers the config held for <id> in config.json
//   POST /feedback                 appends the posted JSON body as one line to the feedback file, answers {"status":1}
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigFeedbackServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3001;
        Path config = Paths.get(args.length > 1 ? args[1] : "stubs/server/config.json");
        Path feedback = Paths.get(args.length > 2 ? args[2] : "target/feedback.jsonl");
        HttpServer server = start(port, config, feedback);
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final Path config, final Path feedback) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config/v2/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Matcher theme = Pattern.compile("(?:^|&)themeId=([^&]*)").matcher(query == null ? "" : query);
            String body = theme.find() ? themeConfig(new String(Files.readAllBytes(config), StandardCharsets.UTF_8), theme.group(1)) : null;
            answer(exchange, body == null ? 404 : 200, body == null ? "{\"status\":0}" : body);
        });
        server.createContext("/feedback", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"status\":0}");
                return;
            }
            String line = read(exchange.getRequestBody()).replace('\n', ' ') + "\n";
            if (feedback.getParent() != null) {
                Files.createDirectories(feedback.getParent());
            }
            Files.write(feedback, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer(exchange, 200, "{\"status\":1}");
        });
        server.start();
        return server;
    }

    /** The object held under "themeId" in the top-level object of config.json, as text; null if absent. */
    static String themeConfig(String json, String themeId) {
        int key = json.indexOf("\"" + themeId + "\"");
        int start = key < 0 ? -1 : json.indexOf('{', key);
        if (start < 0) {
            return null;
        }
        int depth = 0;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
