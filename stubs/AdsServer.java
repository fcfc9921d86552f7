/*
 * Stand-in for the ads-configuration server, which cannot be had here. Run it with
 * `java stubs/AdsServer.java [port]` (default 8080). It reads package_name from the posted
 * multipart form and answers that package's configuration, a JSON object with the fields of
 * Ads_utils.AdsModel, from stubs/ads.properties beside it; an unknown package gets 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsServer {

    private static final Pattern PACKAGE_PART = Pattern.compile(
            "name=\"package_name\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(System.getProperty("user.dir"), "stubs", "ads.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("ads-configuration stand-in on http://localhost:" + port + "/ serving " + data);
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher part = PACKAGE_PART.matcher(body);
        Properties configs = new Properties();
        try (FileReader reader = new FileReader(data.toFile(), StandardCharsets.UTF_8)) {
            configs.load(reader);
        }
        String config = part.find() ? configs.getProperty(part.group(1).trim()) : null;
        byte[] out = (config == null ? "{\"error\":\"unknown package\"}" : config).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(config == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (config == null ? 404 : 200));
    }
}
