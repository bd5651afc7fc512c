// Stand-in for a local Ollama server (not Ollama, no vision model): serves POST /api/generate on
// 127.0.0.1:11434 for the models it was started with, and works the plan out from the frames it is
// sent. A frame that differs from the one before means the player moved (avanza); one that stays
// alike means the player stood still (espera). Each step lasts as long as the gap between the two
// frames' times, which the prompt lists in brackets.
package ollama;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class OllamaServer {
    /** Mean brightness difference (0 to 255) above which two frames count as different. */
    private static final double CHANGE = 6.0;
    private static final Pattern TIMES = Pattern.compile("\\[([0-9.]+s(?:, [0-9.]+s)*)\\]");

    private OllamaServer() {
    }

    /** Arguments: the models to serve (default gemma3:4b). Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        List<String> models = args.length == 0 ? List.of("gemma3:4b") : List.of(args);
        start(models);
        System.out.println("[ollama] escuchando en 127.0.0.1:11434 con " + models);
    }

    public static HttpServer start(List<String> models) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 11434), 0);
        // Always answers with one JSON object marked done and ignores the request's stream field,
        // whereas Ollama streams partial responses line by line unless stream is false.
        server.createContext("/api/generate", exchange -> {
            try {
                if (!exchange.getRequestMethod().equals("POST")) {
                    reply(exchange, 405, error("method not allowed"));
                    return;
                }
                JsonObject request = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String model = request.get("model").getAsString();
                if (!models.contains(model)) {
                    reply(exchange, 404, error("model '" + model + "' not found"));
                    return;
                }
                List<BufferedImage> frames = new ArrayList<>();
                for (JsonElement image : request.getAsJsonArray("images")) {
                    BufferedImage frame = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getAsString())));
                    if (frame == null) {
                        reply(exchange, 400, error("image could not be decoded"));
                        return;
                    }
                    frames.add(frame);
                }
                // The reply carries only model, response and done, without the created_at, timing
                // and context fields that Ollama's final response includes.
                JsonObject answer = new JsonObject();
                answer.addProperty("model", model);
                // The response text is a JSON plan built from frame differences and is not
                // generated by the named model, while Ollama would run that model on the prompt
                // and images.
                answer.addProperty("response", plan(frames, request.get("prompt").getAsString()).toString());
                answer.addProperty("done", true);
                reply(exchange, 200, answer);
            } catch (RuntimeException | IOException e) {
                reply(exchange, 400, error(String.valueOf(e.getMessage())));
            }
        });
        server.start();
        return server;
    }

    private static JsonObject plan(List<BufferedImage> frames, String prompt) {
        List<Double> times = new ArrayList<>();
        Matcher listed = TIMES.matcher(prompt);
        if (listed.find()) {
            for (String time : listed.group(1).split(", ")) {
                times.add(Double.parseDouble(time.substring(0, time.length() - 1)));
            }
        }
        List<String> steps = new ArrayList<>();
        int moved = 0;
        for (int i = 1; i < frames.size(); i++) {
            double seconds = times.size() == frames.size() ? times.get(i) - times.get(i - 1) : 1.0;
            boolean moves = difference(frames.get(i - 1), frames.get(i)) > CHANGE;
            moved += moves ? 1 : 0;
            steps.add(String.format(Locale.ROOT, "%s %.1fs", moves ? "avanza" : "espera", Math.min(5.0, Math.max(0.1, seconds))));
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("summary", String.format(Locale.ROOT, "%d fotogramas; la imagen cambia en %d de %d intervalos",
                frames.size(), moved, steps.size()));
        plan.addProperty("warnings", moved > 0 ? "No se distingue la direccion: todo cambio se toma como avance" : "");
        plan.addProperty("script", String.join("; ", steps));
        return plan;
    }

    private static double difference(BufferedImage a, BufferedImage b) {
        int width = Math.min(a.getWidth(), b.getWidth());
        int height = Math.min(a.getHeight(), b.getHeight());
        long total = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                total += Math.abs(brightness(a.getRGB(x, y)) - brightness(b.getRGB(x, y)));
            }
        }
        return (double) total / Math.max(1, width * height);
    }

    private static int brightness(int rgb) {
        return ((rgb >> 16 & 255) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255)) / 10;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
