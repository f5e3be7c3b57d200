package moaserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Stands for the messenger's file server (the login's fileServer, a replacement, see MoaServers): IM/upload takes a
 * picture, voice or file as MOAServiceImpl.post/postByXUtils send it (multipart: "userfile" and "type") and answers
 * its stored name ({"respCode":"200","fileName":...}); IM/fileupload/upload/NAME gives it back (404 for a name it
 * never stored). Pictures are stored as NAME.jpg, as the receivers ask for them (ChatImageCache). The files live in
 * a folder of their own while the server runs.
 */
class FileEndpoints {

	static final String UPLOAD = "/IM/upload";
	static final String DOWNLOAD = "/IM/fileupload/upload/";

	static void register(MoaServers s) {
		Path dir;
		try {
			dir = Files.createTempDirectory("moa-files");
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		s.context(UPLOAD, exchange -> {
			JsonObject out = new JsonObject();
			byte[] file = null;
			String name = null;
			String type = null;
			for (java.util.Map.Entry<String, byte[]> part : parts(exchange).entrySet()) {
				String head = part.getKey();
				byte[] value = part.getValue();
				if (head.contains("name=\"userfile\"")) {
					file = value;
					int f = head.indexOf("filename=\"");
					name = f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10));
				} else if (head.contains("name=\"type\"")) {
					type = new String(value, StandardCharsets.UTF_8).trim();
				}
			}
			if (file == null || file.length == 0) {
				out.addProperty("respCode", "400");
				out.addProperty("respMsg", "no file");
			} else {
				int dot = name.lastIndexOf('.');
				String ext = "pic".equals(type) ? ".jpg" : dot < 0 ? "" : name.substring(dot);
				String stored = UUID.randomUUID().toString().replace("-", "") + ext;
				Files.write(dir.resolve(stored), file);
				out.addProperty("respCode", "200");
				out.addProperty("fileName", stored);
			}
			send(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8));
		});
		s.context(DOWNLOAD, exchange -> serve(exchange, dir, exchange.getRequestURI().getPath().substring(DOWNLOAD.length())));
	}

	/** Sends the file of that name in the folder (404 for a name it does not hold). */
	static void serve(HttpExchange exchange, Path dir, String name) throws java.io.IOException {
		Path file = dir.resolve(name).normalize();
		if (name.isEmpty() || !file.getParent().equals(dir) || !Files.isRegularFile(file)) {
			send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, Files.readAllBytes(file));
		}
	}

	/** A multipart POST's parts, each part's headers to its content, in order; none for another request. */
	static java.util.Map<String, byte[]> parts(HttpExchange exchange) throws java.io.IOException {
		java.util.Map<String, byte[]> parts = new java.util.LinkedHashMap<String, byte[]>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if ("POST".equals(exchange.getRequestMethod()) && b >= 0) {
			byte[] body = readAll(exchange.getRequestBody());
			String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
			for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
				int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
				if (end >= 0) {
					parts.put(new String(part, 0, end, StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(part, end + 4, part.length - 2));
				}
			}
		}
		return parts;
	}

	static void send(HttpExchange exchange, int status, byte[] out) throws java.io.IOException {
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The parts between the boundaries, each with its headers, blank line and content (and the CRLF before the next). */
	static java.util.List<byte[]> split(byte[] body, byte[] boundary) {
		java.util.List<byte[]> parts = new java.util.ArrayList<byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			parts.add(java.util.Arrays.copyOfRange(body, start, next));
			at = next;
		}
		return parts;
	}

	static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
