package com.talletia.moa.model;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Adds the children of a kind of message to the ext element that ImgMessage writes.
 */
final class ExtXml {

    static String element(String name, String value) {
        if (value == null) {
            return "";
        }
        return "<" + name + ">" + StringUtils.escapeForXML(value) + "</" + name + ">";
    }

    static String insert(String xml, String children) {
        int at = xml.indexOf("</ext>");
        return at < 0 ? xml : xml.substring(0, at) + children + xml.substring(at);
    }
}
