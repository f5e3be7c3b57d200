package moaserver;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The newer version's package (see MoaServers): the data's version names its address; the file of that name beside
 * the data file is served there (DownloadService fetches it) and its MD5 goes into the version answer.
 */
class VersionEndpoints {

	static void register(MoaServers s) {
		String path = URI.create(s.data.version.url).getPath();
		// a context of its own: FileEndpoints' context for the folder above would take the path (404) from s.http
		s.context(path, exchange -> FileEndpoints.send(exchange, 200, Files.readAllBytes(file(path).toPath())));
	}

	static File file(String path) {
		return new File(new File(MoaData.FILE).getParentFile(), path.substring(path.lastIndexOf('/') + 1));
	}

	/** The MD5 of the version's package, as DownloadService checks it. */
	static String md5(MoaData.Version v) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file(URI.create(v.url).getPath()).toPath()));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
