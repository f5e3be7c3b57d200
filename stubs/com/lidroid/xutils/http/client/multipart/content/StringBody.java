package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;

/** Replacement for xUtils' text part, over httpmime's. */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {
	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, ContentType.create("text/plain", charset));
	}
}
