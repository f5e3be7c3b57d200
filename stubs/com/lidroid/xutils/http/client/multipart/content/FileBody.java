package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/** Replacement for xUtils' file part, over httpmime's. */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {
	public FileBody(File file) {
		super(file);
	}
}
