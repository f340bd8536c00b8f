// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * GET /school/{code}/upload/...(.png|.jpg): a picture uploaded to that path (the school's photos
 * table), else one the seed data names (photoPath, weChatQRCode), drawn here as a plain picture
 * whose colour comes from the path.
 */
final class ImageFiles {
    private ImageFiles() {}

    /** Answers and returns true when the request is for an uploaded picture. */
    static boolean serve(HttpExchange ex, String[] parts, StubServer server) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || parts.length < 5 || !parts[1].equals("school")
                || !parts[3].equals("upload")) return false;
        String path = ex.getRequestURI().getPath();
        String lower = path.toLowerCase();
        if (!lower.endsWith(".png") && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) return false;
        Store store = server.store(parts[2]);
        JSONObject photo = store == null ? null : store.find("photos", path.substring(path.indexOf("/upload/")));
        byte[] bytes = photo != null ? Base64.getMimeDecoder().decode(photo.getString("data")) : plain(path, lower);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private static byte[] plain(String path, String lower) throws IOException {
        boolean qr = path.contains("qrcode");
        BufferedImage img = new BufferedImage(qr ? 120 : 360, qr ? 120 : 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, lower.endsWith(".png") ? "png" : "jpg", buf);
        return buf.toByteArray();
    }
}
