package com.talletia.moa.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class GzipUtilsTest {

	@Test
	public void compressedTextInflatesBackAndBlankStaysAsItIs() throws Exception {
		String text = "hello hello hello";
		byte[] packed = GzipUtils.compress(text).getBytes("ISO-8859-1");
		Reader in = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(packed)));
		StringBuilder back = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			back.append((char) c);
		}
		assertEquals(text, back.toString());
		assertEquals("  ", GzipUtils.compress("  "));
	}
}
