/*
 * STAND-IN: the ad networks' image servers: serves one small solid-colour PNG for every path under
 * /ad/image/ on a LocalServer. The ad SDK stand-ins' image URLs point here; when no test or run has
 * registered a server, the first URL asked for starts one on a loopback port.
 */
package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PlaceholderImageService implements HttpHandler {
    public static final String PATH = "/ad/image/";
    private static String baseUrl;
    private static byte[] png;

    /** The placeholder image's PNG bytes. */
    public static synchronized byte[] png() throws IOException {
        if (png != null) {
            return png;
        }
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, new Color(240, 140, 40).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        return png;
    }

    /** Serves the placeholder images on the server, and points the image URLs at it. */
    public static synchronized void register(LocalServer server) throws IOException {
        png();
        server.handle(PATH, new PlaceholderImageService());
        baseUrl = server.url();
    }

    /** The URL of a placeholder image with this name. */
    public static synchronized String url(String name) {
        if (baseUrl == null) {
            try {
                register(new LocalServer());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl + PATH + name + ".png";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
