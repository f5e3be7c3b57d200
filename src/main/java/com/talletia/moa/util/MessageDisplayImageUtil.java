package com.talletia.moa.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps a picture that the chat screens show under a fixed name in the app's picture folder.
 */
public class MessageDisplayImageUtil {

	/**
	 * Copies the picture at path (a local file or an http address) to imgDir/name. Returns false
	 * when it can't be read or written.
	 */
	public static boolean setImageToCaCheView(String path, String name) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File local = new File(path);
			in = local.isFile() ? new java.io.FileInputStream(local) : new URL(path).openStream();
			File dir = new File(BaseUtil.imgDir);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, name));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
