/*
 * Fills an audio element from the current XML start tag: the shared attributes first, then the
 * volume, the source link and the media type.
 */
package com.vector.svg.parser;

import com.belrazo.binder.element.AudioElement;

import org.xmlpull.v1.XmlPullParser;

public class AudioParser extends ParserBase {

    public static void parseAudio(XmlPullParser parser, AudioElement audioElement) {
        CommonAttributesParser.parseBaseAttributes(parser, audioElement);
        audioElement.setVolume(getFloatAttribute(parser, "audio-level"));
        // The namespaced xlink:href takes priority over plain href; if neither is present, the
        // href is left unset.
        if (getStringAttribute(parser, "xlink:href") != null) {
            audioElement.setHref(getStringAttribute(parser, "xlink:href"));
        } else if (getStringAttribute(parser, "href") != null) {
            audioElement.setHref(getStringAttribute(parser, "href"));
        }
        audioElement.setType(getStringAttribute(parser, "type"));
    }
}
