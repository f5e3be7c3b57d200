package com.talletia.moa.encrypt;

import com.talletia.moa.util.XmlUtils;

import org.apache.http.entity.StringEntity;

import java.util.Map;

/**
 * Body of a post to the portal: the parameters as XML, their content AES coded (see
 * XmlUtils.toEncryptedXml), under a root named after the called service (the url's last part).
 */
public class CryptHttp {

	public static StringEntity encrypt(String url, Map<String, String> param) {
		String service = url.substring(url.lastIndexOf('/') + 1);
		StringEntity entity = new StringEntity(XmlUtils.toEncryptedXml(param, service), "UTF-8");
		entity.setContentType("text/xml; charset=UTF-8");
		return entity;
	}
}
