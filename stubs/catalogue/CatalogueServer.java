// Stand-in for the remote music catalogue that SearchFragment asks, which can't be reached here.
// Start it with: java stubs/catalogue/CatalogueServer.java PORT [TRACKS.csv]
// It serves the tracks in tracks.csv on 127.0.0.1:PORT:
//   GET /tracks?q=TEXT|genres=GENRE&limit=N&order=hotness  JSON array of the matching tracks
//   GET /stream/ID                                         audio (a WAV tone made for the track)
//   GET /artwork/ID                                        image (a PNG made for the track)
// q matches inside the title and genres the whole genre, both ignoring case; hotness is most
// played first; client_id is accepted and not checked.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class CatalogueServer {
    record Track(int id, String title, String genre, int duration, int plays, int likes) {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<Track> tracks = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/catalogue/tracks.csv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split(",");
                tracks.add(new Track(Integer.parseInt(f[0]), f[1], f[2], Integer.parseInt(f[3]),
                        Integer.parseInt(f[4]), Integer.parseInt(f[5])));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tracks", exchange -> {
            Map<String, String> query = query(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            List<Track> found = new ArrayList<>();
            for (Track track : tracks) {
                if (query.containsKey("genres") ? track.genre().equalsIgnoreCase(query.get("genres"))
                        : track.title().toLowerCase().contains(query.getOrDefault("q", "").toLowerCase())) {
                    found.add(track);
                }
            }
            if ("hotness".equals(query.get("order"))) {
                found.sort(Comparator.comparingInt(Track::plays).reversed());
            }
            int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
            StringBuilder json = new StringBuilder("[");
            for (Track t : found.subList(0, Math.min(limit, found.size()))) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"id\":").append(t.id())
                        .append(",\"stream_url\":\"").append(base).append("/stream/").append(t.id())
                        .append("\",\"title\":\"").append(t.title().replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"duration\":").append(t.duration())
                        .append(",\"artwork_url\":\"").append(base).append("/artwork/").append(t.id())
                        .append("\",\"playback_count\":").append(t.plays())
                        .append(",\"likes_count\":").append(t.likes()).append('}');
            }
            send(exchange, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stream/", exchange -> send(exchange, "audio/wav", tone(id(exchange))));
        server.createContext("/artwork/", exchange -> send(exchange, "image/png", artwork(id(exchange))));
        server.start();
        System.out.println("catalogue: http://127.0.0.1:" + port + "/tracks, " + tracks.size() + " tracks");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static int id(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    // One second of 8 kHz, 8-bit mono sound, its pitch set by the track id.
    private static byte[] tone(int id) {
        int rate = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes());
        writeInt(wav, 36 + rate, 4);
        wav.writeBytes("WAVEfmt ".getBytes());
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, rate, 4);
        writeInt(wav, rate, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        wav.writeBytes("data".getBytes());
        writeInt(wav, rate, 4);
        for (int i = 0; i < rate; i++) {
            wav.write((int) (128 + 100 * Math.sin(2 * Math.PI * (200 + 20 * id) * i / rate)));
        }
        return wav.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    // A square of one colour, its hue set by the track id.
    private static byte[] artwork(int id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id * 0.13f, 0.7f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
