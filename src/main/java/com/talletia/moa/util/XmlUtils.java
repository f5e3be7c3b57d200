/*
 * Builds and reads XML exchanged with the server. toXmlString writes a flat map as child elements
 * of a root tag. toEncryptedXml escapes each value, AES-encrypts the joined child elements and
 * wraps the ciphertext in a Data element. decryptXml decrypts a response's Result text and splices
 * the plaintext back into the text. parseLogControl stores log-collection settings and triggers a
 * manual log upload, while parsePublicMenus builds a PublicMenus tree through the recursive
 * toPublicMenus and toPublicMenu.
 */
package com.talletia.moa.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.talletia.moa.MOAApp;
import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.model.PublicMenu;
import com.talletia.moa.model.PublicMenuLink;
import com.talletia.moa.model.PublicMenus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *         Info: 字符串生成xml文档..
 */
public class XmlUtils {
	/**
	 * Tags and values are appended verbatim, in the map's iteration order, e.g. {a=1} with root
	 * req gives the declaration followed by <req><a>1</a></req>.
	 */
	public static String toXmlString(Map<String, String> map, String rootTag) {

		StringBuffer xml = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<" + rootTag + ">");
		for (String tag : map.keySet()) {
			xml.append("<" + tag + ">");
			xml.append(map.get(tag));
			xml.append("</" + tag + ">");
		}
		xml.append("</" + rootTag + ">");
		return xml.toString();
	}

	public static String toEncryptedXml(Map<String, String> map, String rootTag) {
		StringBuffer xml = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<" + rootTag + ">");
		StringBuffer tmp = new StringBuffer();
		for (String tag : map.keySet()) {
			tmp.append("<" + tag + ">");
			String value = map.get(tag);
			// & must be replaced first, or the entities added below would become &amp;lt; and the
			// like; e.g. a<b&c becomes a&lt;b&amp;c.
			value = value.replaceAll("&", "&amp;");
			value = value.replaceAll("<", "&lt;");
			value = value.replaceAll(">", "&gt;");
			value = value.replaceAll("'", "&apos;");
			value = value.replaceAll("\"", "&quot;");
			tmp.append(value);
			tmp.append("</" + tag + ">");
		}
		// Only the joined child elements are encrypted; the declaration and the root tag stay
		// plain.
		String enryptStr = AESEncrypt.enCrypt(tmp.toString());
		xml.append("<Data>" + enryptStr + "</Data>");
		xml.append("</" + rootTag + ">");
		return xml.toString();
	}

	public static String decryptXml(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xml
					.getBytes("UTF-8")));
			// Only the first Result element's text is treated as ciphertext.
			Node e = doc.getElementsByTagName("Result").item(0);
			String enryptStr = e.getTextContent();
			String value = AESEncrypt.deCrypt(enryptStr);
			// This is a plain string replacement: the plaintext goes in only where
			// <Data>ciphertext</Data> appears literally, and otherwise xml is returned unchanged.
			xml = xml.replace("<Data>" + enryptStr + "</Data>", value);
			Log.i("XMLUtils", xml);
			return xml;
		} catch (ParserConfigurationException e1) {

			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Reads log_trace (id attribute), start and end into the logcontrol preferences as
	 * manual_trace_id, start and end. The editor is committed only when end is read, and that also
	 * starts BaseUtil.uploadLogManually. Values read after end are therefore not committed.
	 */
	public static void parseLogControl(String content) {
		Context context = MOAApp.getMOAContext();
		SharedPreferences sp = context.getSharedPreferences("logcontrol",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor  editor = sp.edit();
		ByteArrayInputStream ins = null;
		try {
			// Null or blank content returns before parsing and leaves the preferences untouched.
			if (content != null && !content.trim().equals("")) {
				byte[] b = content.getBytes();
				ins = new ByteArrayInputStream(b);
			} else {
				return;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");
			String name = null;
			String startTime;
			String endTime;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("log_trace")) {
						int attrNum=parser.getAttributeCount();
						for(int inum =0;inum<attrNum;inum++){
							String attrName = parser.getAttributeName(inum);
							if("id".equals(attrName)){
								String traceid = parser.getAttributeValue("","id"); 
								editor.putString("manual_trace_id",traceid);
							}
						}
					} else if (name.equalsIgnoreCase("start")) {
						try {
							// nextText moves the parser onto the element's end tag, so the next()
							// below continues after this element.
							startTime = parser.nextText();											//采集起始时间
							editor.putString("start", startTime);		//保存
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("end")) {
						try {
							endTime = parser.nextText();											//采集结束时间
							editor.putString("end",endTime);
							editor.commit();
							BaseUtil.uploadLogManually(MOAApp.getContext());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				try {
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {	
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (XmlPullParserException e1) {															
			e1.printStackTrace();
		}

	}
	
	public static PublicMenus parsePublicMenus(String xml) {
		try {
			// Prepends a declaration, so the input must be a fragment without one; a second
			// declaration would make parsing fail.
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + xml;
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(xml
					.getBytes("UTF-8")));
			return toPublicMenus(doc.getDocumentElement());
		} catch (ParserConfigurationException e1) {

			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each element child of the root becomes one top-level PublicMenu; text and whitespace nodes
	 * are skipped.
	 */
	private static PublicMenus toPublicMenus(Element rootElement) {
		PublicMenus result = null;
		List<PublicMenu> menus = new ArrayList<PublicMenu>();
		if (rootElement.getNodeType() == Element.ELEMENT_NODE) {
			NodeList childNodes = rootElement.getChildNodes();
			result = new PublicMenus();
			for (int i = 0, len = childNodes.getLength(); i < len; i++) {
				Node childNode = childNodes.item(i);
				if (childNode.getNodeType() == Element.ELEMENT_NODE) {				
					menus.add(toPublicMenu(childNode));
				}
			}
			result.setMenu(menus);
		}
		return result;
	}
	
	/**
	 * A name child sets the title, and a link child builds a PublicMenuLink from its action
	 * attribute and text, the last link winning. Nested menu elements recurse into sub-menus, and
	 * other elements are ignored.
	 */
	private static PublicMenu toPublicMenu(Node menuNode) {
		PublicMenu result = null;
		List<PublicMenu> subMenus = new ArrayList<PublicMenu>();
		if (menuNode.getNodeType() == Element.ELEMENT_NODE) {
			NodeList childNodes = menuNode.getChildNodes();
			result = new PublicMenu();
			for (int i = 0, len = childNodes.getLength(); i < len; i++) {
				Node childNode = childNodes.item(i);
				if (childNode.getNodeType() == Element.ELEMENT_NODE) {
					Element subElement = (Element) childNode;
					if ("name".equals(subElement.getTagName())) {
						result.setName(subElement.getTextContent());
					} else if ("link".equals(subElement.getTagName())) {
						PublicMenuLink link = new PublicMenuLink();
						NamedNodeMap attributes = subElement.getAttributes();
						Attr attribute;
						for (int j = 0; j < attributes.getLength(); j ++) {
							attribute = (Attr)attributes.item(j);
							if ("action".equals(attribute.getName())) {
								link.setAction(attribute.getValue());
							}
						}
						// getTextContent already resolves entities once; this second pass turns
						// source text &amp;amp;, read as &amp;, into &, e.g. a=1&amp;amp;b=2
						// becomes a=1&b=2.
						link.setValue(subElement.getTextContent().replaceAll("&amp;", "&"));
						result.setLink(link);
					} else if ("menu".equals(subElement.getTagName())){
						subMenus.add(toPublicMenu(childNode));						
					}					
				}
			}
			// Called even with no nested menus, passing an empty list rather than null.
			result.setMenu(subMenus);
		}
		return result;
	}
}
