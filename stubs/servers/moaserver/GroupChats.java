package moaserver;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import moaserver.MoaData.Account;
import moaserver.MoaData.Group;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * The group chats of the messenger's XMPP server (a handler of XmppServer, see MoaServers): a message that a member
 * sends to GROUPID@domain goes to every other member of that group (MoaData's groups), from GROUPID@domain/SENDER's
 * JID, as MOAConnection.processMessage reads it; a message to a group that does not exist or from someone who is not
 * its member is refused with an error. The group calls of the IM service (RoomEndpoints) tell the members of a change
 * here, in the ext element (jabber:client) and the zteict_moa extension that MOAConnection.processMUC reads. A
 * public account logs in with its code and sends its messages to its followers itself.
 */
class GroupChats implements XmppServer.Handler {

	static final String MOA = "http://jabber.org/protocol/zteict_moa";

	final MoaData data;

	GroupChats(MoaData data) {
		this.data = data;
	}

	/** The group chats' handler, and the public accounts' XMPP logins (their code and jidPassword), from which they send. */
	static void register(MoaServers s) {
		s.onXmpp(xmpp -> {
			xmpp.addHandler(new GroupChats(s.data));
			synchronized (s.data) {
				for (MoaData.PublicAccount pa : s.data.publicAccounts) {
					if (pa.jidPassword != null) {
						try {
							xmpp.addUser(pa.code, pa.jidPassword);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		});
	}

	@Override
	public boolean handle(XmppServer server, Entity to, Stanza stanza) throws DeliveryException {
		if (!"message".equals(stanza.getName()) || to == null || to.getNode() == null || !to.getNode().startsWith("group")
				|| !server.getDomain().equals(to.getDomain()) || stanza.getFrom() == null) {
			return false;
		}
		Group g = RoomEndpoints.group(data, to.getNode());
		Account sender = data.account(stanza.getFrom().getBareJID().getFullQualifiedName());
		if (g == null || sender == null || !g.members.contains(sender.jid)) {
			server.deliver(StanzaBuilder.createForward(stanza, to, stanza.getFrom()).addAttribute("type", "error")
					.startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
					.startInnerElement("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement().build());
			return true;
		}
		Entity from = new EntityImpl(g.id, server.getDomain(), sender.jid);
		for (String member : members(g)) {
			if (!member.equals(sender.jid)) {
				server.deliver(StanzaBuilder.createForwardStanza(stanza, from, EntityImpl.parseUnchecked(member)));
			}
		}
		return true;
	}

	static String[] members(Group g) {
		synchronized (g) {
			return g.members.toArray(new String[0]);
		}
	}

	/** The members (but the inviter) hear who was invited, all invitees in one notice. */
	static void invited(MoaServers s, Group g, Account by, Collection<String> invited) throws Exception {
		StringBuilder x = new StringBuilder();
		x.append(tag("groupname", g.name)).append(tag("invitebyName", by.name)).append(tag("invitebypid", by.id))
				.append(tag("invitebyJid", by.jid));
		for (String jid : invited) {
			Account a = s.data.account(jid);
			if (a != by) {
				x.append("<invitee>").append(tag("invitedName", a.name)).append(tag("invitedPid", a.id))
						.append(tag("invitedJid", a.jid)).append("</invitee>");
			}
		}
		ext(s, g, by, "invite", x.append(tag("timestamp", now())).toString());
	}

	static void renamed(MoaServers s, Group g, Account by) throws Exception {
		ext(s, g, by, "newtitle", tag("groupname", g.name) + tag("updatebyName", by.name) + tag("updatebyPid", by.id)
				+ tag("updatebyJid", by.jid) + tag("timestamp", now()));
	}

	/** The remaining members hear who left. */
	static void quit(MoaServers s, Group g, Account who) throws Exception {
		ext(s, g, who, "quitroom", tag("quitName", who.name) + tag("quitPid", who.id) + tag("quitJid", who.jid));
	}

	/** The remaining members and the one removed hear who removed whom. */
	static void kicked(MoaServers s, Group g, Account by, Account kicked) throws Exception {
		String xml = tag("kickedName", kicked.name) + tag("kickedPid", kicked.id) + tag("kickedJid", kicked.jid)
				+ tag("kickedbyName", by.name) + tag("kickedbyPid", by.id) + tag("kickedbyJid", by.jid);
		ext(s, g, by, "kick", xml);
		s.xmpp.deliver(ext(s, g, kicked.jid, "kick", xml));
	}

	static void nickname(MoaServers s, Group g, Account who) throws Exception {
		for (String member : members(g)) {
			if (!member.equals(who.jid)) {
				s.xmpp.deliver(message(s, g, member).startInnerElement("extension", MOA).addAttribute("type", "nickname_mod")
						.startInnerElement("nickname", MOA).addText(PortalEndpoints.nullToEmpty(g.nicknames.get(who.jid))).endInnerElement()
						.startInnerElement("userName", MOA).addText(who.name).endInnerElement()
						.startInnerElement("userJid", MOA).addText(who.jid).endInnerElement()
						.startInnerElement("timestamp", MOA).addText(now()).endInnerElement().endInnerElement().build());
			}
		}
	}

	/** A notice in the ext element to the group's members but the one who made the change. */
	static void ext(MoaServers s, Group g, Account by, String name, String xml) throws Exception {
		for (String member : members(g)) {
			if (!member.equals(by.jid)) {
				s.xmpp.deliver(ext(s, g, member, name, xml));
			}
		}
	}

	static Stanza ext(MoaServers s, Group g, String to, String name, String xml) {
		return message(s, g, to).startInnerElement("ext", "jabber:client").startInnerElement(name, "jabber:client")
				.addText(xml).endInnerElement().startInnerElement("timestamp", "jabber:client").addText(now())
				.endInnerElement().endInnerElement().build();
	}

	static StanzaBuilder message(MoaServers s, Group g, String to) {
		return new StanzaBuilder("message", "jabber:client").addAttribute("from", g.id + "@" + s.xmpp.getDomain())
				.addAttribute("to", to).addAttribute("type", "chat");
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + MoaServers.escape(value) + "</" + name + ">";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
