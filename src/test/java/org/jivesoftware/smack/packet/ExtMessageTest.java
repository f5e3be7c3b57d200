package org.jivesoftware.smack.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletia.moa.model.ImgMessage;
import com.talletia.moa.model.MapMessage;
import com.talletia.moa.model.MapPosition;

import java.io.StringReader;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A picture or a place is sent as the ext element that ImgMessage writes; the receiving side reads
 * it back from the stream through the forked Message.
 */
public class ExtMessageTest {

	private static Message receive(Message sent) throws Exception {
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<stream:stream xmlns=\"jabber:client\" "
				+ "xmlns:stream=\"http://etherx.jabber.org/streams\">" + sent.toXML()));
		while (!(parser.next() == XmlPullParser.START_TAG && "message".equals(parser.getName()))) {
		}
		return (Message) PacketParserUtils.parseMessage(parser);
	}

	@Test
	public void pictureIsReadBackAsAFileAtItsAddress() throws Exception {
		ImgMessage sent = new ImgMessage("bob@example.org");
		sent.setBody("");
		sent.setFile(1, new byte[0], "", "false", "group1");
		sent.setExtfrom("alice@example.org");
		sent.setOriginalUrl("http://files.example.org/p/abc.jpg");

		Message received = receive(sent);

		assertEquals(1, received.getFile().getFileType());
		assertTrue(received.isExt());
		assertEquals("http://files.example.org/p/abc.jpg", received.getOriginalUrl());
		assertEquals("alice@example.org", received.getExtfrom());
	}

	@Test
	public void pictureAddressWithAQueryIsReadBackAsSent() throws Exception {
		ImgMessage sent = new ImgMessage("bob@example.org");
		sent.setFile(1, new byte[0], "", "false", "");
		sent.setOriginalUrl("http://files.example.org/get?id=abc&size=big");

		assertEquals("http://files.example.org/get?id=abc&size=big", receive(sent).getOriginalUrl());
	}

	@Test
	public void inlineFileIsNotExtAndKeepsItsBytes() throws Exception {
		ImgMessage sent = new ImgMessage("bob@example.org");
		sent.setFile(-1, "offline note".getBytes("UTF-8"), "", "false", "");

		Message received = receive(sent);

		assertFalse(received.isExt());
		assertEquals("offline note", new String(received.getFile().getFile(), "UTF-8"));
	}

	@Test
	public void placeIsReadBackWithItsCoordinates() throws Exception {
		MapMessage sent = new MapMessage();
		sent.setTo("bob@example.org");
		sent.setFile(2, null, "", "", "");
		sent.setOriginalUrl("http://files.example.org/p/map.png");
		sent.setLongitude(120.5);
		sent.setLatitude(30.25);
		sent.setDescription("West Lake");

		MapPosition place = receive(sent).getMp();

		assertEquals(120.5, place.getLongitude(), 0);
		assertEquals(30.25, place.getLatitude(), 0);
		assertEquals("West Lake", place.getDescription());
		assertEquals("http://files.example.org/p/map.png", place.getImgpath());
	}
}
