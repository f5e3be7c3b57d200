package com.talletia.moa.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A post to the portal (the login) carries its parameters as XML under the service's name, with
 * the values AES coded, so the server can read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptHttpTest {

	@Test
	public void loginParametersTravelCodedUnderTheServiceName() throws Exception {
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("LoginId", "bob");
		param.put("Password", "a<b&c");

		String body = EntityUtils.toString(CryptHttp.encrypt("http://localhost/IM/LoginIAM", param));

		assertTrue(body.contains("<LoginIAM><Data>"));
		String coded = body.substring(body.indexOf("<Data>") + 6, body.indexOf("</Data>"));
		assertEquals("<LoginId>bob</LoginId><Password>a&lt;b&amp;c</Password>", AESEncrypt.deCrypt(coded));
	}
}
