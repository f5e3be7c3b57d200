/*
 * Base for XML-backed message bodies: the string constructor parses the given XML with dom4j into
 * doc and root for subclasses to read, and each subclass produces its own XML through toXmlString.
 * A parse error is only printed, so doc and root can stay null and subclasses must allow for that.
 */
package com.talletia.moa.model;

import java.io.Serializable;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class MessageBody implements Serializable{
	
	private static final long serialVersionUID = 1L;
	protected Document doc;
	protected Element root;
	protected String xmlStr;

	protected MessageBody(){
		constructXmlRoot();
	}
	protected MessageBody(String xmlStr){
		this.xmlStr = xmlStr;
		constructXmlRoot();
	}
	
	private void constructXmlRoot(){
		try {
			SAXReader reader = new SAXReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to an empty stream, so DTDs or entities named
					// in the input are never fetched.
					return new InputSource(new StringReader(""));
				}
			});
			// The no-argument constructor reaches here with xmlStr still null; doc and root stay null.
			if (xmlStr == null) {
				return;
			}
			doc = reader.read(new StringReader(xmlStr));
			root = doc.getRootElement();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	public abstract String toXmlString();
}
