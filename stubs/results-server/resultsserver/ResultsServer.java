// Stand-in for the Billion 4D results server (G.domain), which cannot be had here. It answers
// gamelist.php, result.php, specialdraw.php and each game's logo in the formats the app's parsers
// read, computed from the data file draws.txt beside it. The app reaches it through the JVM's proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=port()), its URLs unchanged.
package resultsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResultsServer {
    public static final String DATA = "stubs/results-server/draws.txt";
    private static final String PREFIX = "myPrefix8988";
    private static final String HOST = "draws.example";
    private static final String FOLDER = "/drawcc/drawbillion/";

    private final List<String[]> games = new ArrayList<>();
    private final Map<String, TreeMap<String, String[]>> draws = new HashMap<>();
    private final List<String[]> specials = new ArrayList<>();
    private final HttpServer server;

    private ResultsServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("game")) {
                games.add(Arrays.copyOfRange(f, 1, f.length));
            } else if (f[0].equals("draw")) {
                draws.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], Arrays.copyOfRange(f, 3, f.length));
            } else if (f[0].equals("special")) {
                specials.add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(FOLDER + "gamelist.php", text(this::gameList));
        server.createContext(FOLDER + "result.php", text(this::result));
        server.createContext(FOLDER + "specialdraw.php", text(this::specialDraw));
        server.createContext(FOLDER + "logo.php", exchange -> send(exchange, logo(query(exchange, "game"))));
        server.start();
    }

    public static ResultsServer start(String dataFile) throws IOException {
        return new ResultsServer(dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // gameid_texten_textch_ordering_status_offable_ for each game
    private String gameList(HttpExchange exchange) {
        StringBuilder answer = new StringBuilder(PREFIX);
        for (String[] game : games) {
            answer.append(String.join("_", game)).append("_");
        }
        return answer.toString();
    }

    // The game's latest draw on or before the date asked, with its neighbouring draw dates.
    private String result(HttpExchange exchange) {
        String game = query(exchange, "game");
        TreeMap<String, String[]> gameDraws = draws.get(game);
        String date = gameDraws == null ? null : gameDraws.floorKey(query(exchange, "date"));
        if (date == null) {
            return "No draw";
        }
        String[] numbers = gameDraws.get(date);
        String logo = "http://" + HOST + FOLDER + "logo.php?game=" + game;
        StringBuilder answer = new StringBuilder(PREFIX).append("_").append(logo).append("_").append(date)
                .append("_").append(orEmpty(gameDraws.lowerKey(date))).append("_").append(orEmpty(gameDraws.higherKey(date)))
                .append("_30_").append(numbers.length).append("_");
        for (int i = 0; i < numbers.length; i++) {
            String poption = i < 13 ? "a" + i : i < 23 ? "b" + (i - 13) : i < 26 ? "d5" + (i - 22) : "d61";
            int prize = i < 3 ? i + 1 : 0;
            answer.append(poption).append("#").append(prize).append("#").append(numbers[i]).append("#_");
        }
        return answer.toString();
    }

    // YYYYMMDD-id-id-_ for each special draw
    private String specialDraw(HttpExchange exchange) {
        StringBuilder answer = new StringBuilder(PREFIX);
        for (String[] special : specials) {
            answer.append(special[0]).append("-");
            for (int i = 1; i < special.length; i++) {
                answer.append(special[i]).append("-");
            }
            answer.append("_");
        }
        return answer.toString();
    }

    // A small PNG in a colour of the game's own.
    private static byte[] logo(String game) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.getHSBColor(game.hashCode() * 0.29f, 0.8f, 0.9f));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String orEmpty(String date) {
        return date == null ? "" : date;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private interface Page {
        String answer(HttpExchange exchange);
    }

    private static HttpHandler text(Page page) {
        return exchange -> send(exchange, page.answer(exchange).getBytes(StandardCharsets.UTF_8));
    }

    // Only the results server's own host is served: any other is unknown, as on the Internet.
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        boolean known = HOST.equals(exchange.getRequestHeaders().getFirst("Host"));
        body = known ? body : "Unknown host".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 502, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
