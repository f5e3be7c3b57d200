package moaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import moaserver.MoaData.Account;

/**
 * Stands for the messenger's head server (the login's headServer, a replacement, see MoaServers): IM/uploadHead takes
 * a user's new head as MOAServiceImpl.uploadHead sends it (multipart "userfile", the user's id in user_jid) and
 * answers where it lies, in plain JSON ({"returnCode":"0000","original_url":"head/NAME.jpg"}, the path under IM/ that
 * HeadInfo reads); IM/headManager.do?method=saveHead (plain JSON: user_jid, original_url) makes one of that user's
 * uploads his head, and method=getFriHeadInfo (AES coded: fri_jids, comma separated) lists the heads of those of them
 * who have one, each at its middle size (NAME-1.jpg), with the time of the last change. IM/head/NAME.jpg and its sizes
 * NAME-0.jpg, NAME-1.jpg, NAME-2.jpg give the picture back (kept as uploaded, the same at every size). An unknown
 * user, an upload without a picture, or a head that is not the user's own upload is refused ("404", "400", "403").
 */
class HeadEndpoints {

	static final String HEADS = "/IM/head/";

	static void register(MoaServers s) {
		MoaData data = s.data;
		Path dir;
		try {
			dir = Files.createTempDirectory("moa-heads");
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		// the uploads (original_url -> the uploader's JID); each user's head is his account's head
		Map<String, String> uploads = new ConcurrentHashMap<>();
		String[] changed = { data.company.updated };
		s.context("/IM/uploadHead", exchange -> {
			String jid = MoaServers.decodeForm(exchange.getRequestURI().getRawQuery()).get("user_jid");
			Account a = jid == null ? null : data.account(jid);
			byte[] file = null;
			for (Map.Entry<String, byte[]> part : FileEndpoints.parts(exchange).entrySet()) {
				if (part.getKey().contains("name=\"userfile\"")) {
					file = part.getValue();
				}
			}
			JsonObject out = new JsonObject();
			if (a == null || file == null || file.length == 0) {
				out.addProperty("returnCode", a == null ? "404" : "400");
			} else {
				String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
				Files.write(dir.resolve(name), file);
				uploads.put("head/" + name, a.jid);
				out.addProperty("returnCode", "0000");
				out.addProperty("original_url", "head/" + name);
			}
			FileEndpoints.send(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8));
		});
		s.context(HEADS, exchange -> FileEndpoints.serve(exchange, dir,
				exchange.getRequestURI().getPath().substring(HEADS.length()).replaceFirst("-[012](\\.jpg)$", "$1")));
		s.http("/IM/headManager.do", call -> {
			if ("saveHead".equals(call.query.get("method"))) {
				JsonObject in = JsonParser.parseString(call.body).getAsJsonObject();
				Account a = data.account(PortalEndpoints.str(in, "user_jid"));
				String url = PortalEndpoints.str(in, "original_url");
				JsonObject out = new JsonObject();
				if (a == null || !a.jid.equals(uploads.get(url))) {
					out.addProperty("returnCode", a == null ? "404" : "403");
				} else {
					a.head = url;
					changed[0] = String.valueOf(System.currentTimeMillis());
					out.addProperty("returnCode", "0000");
				}
				return out.toString();
			}
			JsonArray items = new JsonArray();
			for (String jid : PortalEndpoints.str(call.json(), "fri_jids").split(",")) {
				Account a = jid.isEmpty() ? null : data.account(jid.trim());
				String head = a == null ? null : a.head;
				if (head != null) {
					JsonObject item = new JsonObject();
					item.addProperty("user_jid", a.jid);
					item.addProperty("compress_url", head.replaceFirst("\\.jpg$", "-1.jpg"));
					items.add(item);
				}
			}
			JsonObject out = new JsonObject();
			out.addProperty("timestamp", changed[0]);
			out.add("items", items);
			return MoaServers.aes(out);
		});
	}
}
