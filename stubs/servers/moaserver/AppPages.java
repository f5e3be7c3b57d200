package moaserver;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The company's web apps (see MoaServers): an app of the data that opens as a page (type "0", which
 * AppInfoListActivity opens in PMsgDetailActivity) is served at its address, titled with its name and with its logo as
 * the cover (img#ixcover) that BaseUtil.fetchLinkInfo reads when the page is shared; the logo is the file of that name
 * beside the data file.
 */
class AppPages {

	static void register(MoaServers s) {
		for (MoaData.App app : s.data.apps) {
			if ("0".equals(app.type)) {
				byte[] page = ("<html><head><title>" + app.name + "</title></head><body><img id=\"ixcover\" src=\"" + app.logo
						+ "\"/></body></html>").getBytes(StandardCharsets.UTF_8);
				s.context(URI.create(app.url).getPath(), exchange -> {
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					FileEndpoints.send(exchange, 200, page);
				});
				String logo = URI.create(app.logo).getPath();
				s.context(logo, exchange -> FileEndpoints.send(exchange, 200, Files.readAllBytes(VersionEndpoints.file(logo).toPath())));
			}
		}
	}
}
