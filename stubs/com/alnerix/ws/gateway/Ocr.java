// Reads the text of a picture with Debian's tesseract-ocr (run as a process), for the ID readers of RegisterHandlers
// and for the stand-in of Google Cloud Vision's images:annotate (not reachable here), which IDScannerPresenter is
// pointed at with the system property mdealer.vision: it answers with the text read, in Vision's JSON shape.
package com.alnerix.ws.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Ocr {
    private static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"([^\"]*)\"");

    /** The text in the picture (JPEG or PNG bytes), "" when there is none; null when it is not a picture. */
    static String read(byte[] image) throws IOException {
        Path file = Files.createTempFile("ocr", ".img");
        try {
            Files.write(file, image);
            ProcessBuilder command = new ProcessBuilder("tesseract", file.toString(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads spin for minutes when the machine is busy.
            command.environment().put("OMP_THREAD_LIMIT", "1");
            Process tesseract = command.start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return tesseract.waitFor() == 0 ? text.replace("\f", "").trim() : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.delete(file);
        }
    }

    /** The picture of Base64 text, URL-safe or not, with or without line breaks; null when it is not Base64. */
    static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64 == null ? "" : base64.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** POST /v1/images:annotate: the first request's image, read; its text as the first textAnnotations' description. */
    static void annotate(HttpExchange exchange) throws IOException {
        Matcher content = CONTENT.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] image = content.find() ? decode(content.group(1)) : null;
        String text = image == null ? null : read(image);
        String body;
        int status = 200;
        if (text == null) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"Bad image data.\",\"status\":\"INVALID_ARGUMENT\"}}";
        } else if (text.isEmpty()) {
            body = "{\"responses\":[{}]}";
        } else {
            body = "{\"responses\":[{\"textAnnotations\":[{\"locale\":\"en\",\"description\":" + json(text + "\n") + "}]}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
