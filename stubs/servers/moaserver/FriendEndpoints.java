package moaserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import moaserver.MoaData.Account;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

/**
 * The friends' calls of the messenger's servers (see MoaServers). On the IM service, AES coded JSON both ways, for the
 * login's token: IM/usermanager/checkUserOfPartnerCmpRequireApprove.action (flag "1" when the added account has
 * switched on "new friends need my approval", its preApproved), and IM/mobileservice/inviteContactor.action (an invite
 * of a phone number that is no account yet goes out as a text message, kept in the server's outbox). The friend
 * requests themselves are the XMPP server's roster and presence subscriptions (Vysper's roster module). On the XMPP
 * server, the privacy lists (jabber:iq:privacy, XEP-0016) that block and unblock change: each account's lists, the
 * active and the default one, kept while the server runs; a message from a JID that the receiver's active (else
 * default) list denies is not delivered.
 */
class FriendEndpoints {

	static final String PRIVACY = "jabber:iq:privacy";

	/** An account's privacy lists: name -> items (as sent), and the active and default list's names. */
	static class Lists {
		final Map<String, List<XMLElement>> lists = new LinkedHashMap<String, List<XMLElement>>();
		String active, byDefault;
	}

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.http("/IM/usermanager/checkUserOfPartnerCmpRequireApprove.action", call -> {
			JsonObject in = call.json();
			Account added = data.account(PortalEndpoints.str(in, "addeduserJid"));
			if (data.byToken(PortalEndpoints.str(in, "token")) == null) {
				return MoaServers.aes(PortalEndpoints.answer("401", "token invalid"));
			}
			if (added == null || data.account(PortalEndpoints.str(in, "adduserJid")) == null) {
				return MoaServers.aes(PortalEndpoints.answer("404", "no such user"));
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("flag", "1".equals(added.preApproved) ? "1" : "0");
			return MoaServers.aes(out);
		});
		s.http("/IM/mobileservice/inviteContactor.action", call -> {
			JsonObject in = call.json();
			Account me = data.byToken(PortalEndpoints.str(in, "token"));
			String mobile = PortalEndpoints.str(in, "mobile");
			if (me == null) {
				return MoaServers.aes(PortalEndpoints.answer("401", "token invalid"));
			}
			if (!mobile.matches("\\+?[0-9]{5,}") || data.account(mobile) != null) {
				return MoaServers.aes(PortalEndpoints.answer("400", "not a number to invite"));
			}
			synchronized (data) {
				data.sms.add(new String[] { mobile, me.name + " invites you to " + data.company.name + " MOA" });
			}
			return MoaServers.aes(PortalEndpoints.answer("200", ""));
		});
		Map<String, Lists> privacy = new HashMap<String, Lists>();
		s.onXmpp(xmpp -> {
			xmpp.addDictionary(new NamespaceHandlerDictionary(PRIVACY, new PrivacyHandler(privacy)));
			xmpp.addHandler((server, to, stanza) -> "message".equals(stanza.getName()) && to != null
					&& stanza.getFrom() != null && denied(privacy, to, stanza.getFrom()));
		});
	}

	/** Whether the receiver's active (else default) list denies messages from this sender: its first matching JID item decides. */
	static boolean denied(Map<String, Lists> privacy, Entity to, Entity from) {
		synchronized (privacy) {
			Lists mine = privacy.get(to.getBareJID().getFullQualifiedName());
			List<XMLElement> items = mine == null ? null : mine.lists.get(mine.active != null ? mine.active : mine.byDefault);
			for (XMLElement item : items == null ? new ArrayList<XMLElement>() : items) {
				String value = item.getAttributeValue("value");
				boolean messages = item.getInnerElements().isEmpty() || !item.getInnerElementsNamed("message").isEmpty();
				if ("jid".equals(item.getAttributeValue("type")) && messages && value != null
						&& (value.equals(from.getFullQualifiedName()) || value.equals(from.getBareJID().getFullQualifiedName()))) {
					return "deny".equals(item.getAttributeValue("action"));
				}
			}
			return false;
		}
	}

	/** jabber:iq:privacy: the names, one list, a list stored (no items: deleted), the active or default list chosen. */
	static class PrivacyHandler extends DefaultIQHandler {
		final Map<String, Lists> privacy;

		PrivacyHandler(Map<String, Lists> privacy) {
			this.privacy = privacy;
		}

		@Override
		protected boolean verifyNamespace(Stanza stanza) {
			return verifyInnerNamespace(stanza, PRIVACY);
		}

		private Lists of(SessionContext session) {
			String user = session.getInitiatingEntity().getBareJID().getFullQualifiedName();
			Lists mine = privacy.get(user);
			if (mine == null) {
				privacy.put(user, mine = new Lists());
			}
			return mine;
		}

		private static StanzaBuilder result(IQStanza iq) {
			return StanzaBuilder.createIQStanza(null, iq.getFrom(), IQStanzaType.RESULT, iq.getID());
		}

		private static Stanza notFound(IQStanza iq) {
			return ServerErrorResponses.getStanzaError(StanzaErrorCondition.ITEM_NOT_FOUND, iq, StanzaErrorType.CANCEL,
					null, null, null);
		}

		@Override
		protected Stanza handleGet(IQStanza iq, ServerRuntimeContext runtime, SessionContext session) {
			synchronized (privacy) {
				Lists mine = of(session);
				List<XMLElement> asked = iq.getFirstInnerElement().getInnerElementsNamed("list");
				StanzaBuilder out = result(iq).startInnerElement("query", PRIVACY);
				if (asked.isEmpty()) {
					out.startInnerElement("active", PRIVACY);
					if (mine.active != null) {
						out.addAttribute("name", mine.active);
					}
					out.endInnerElement().startInnerElement("default", PRIVACY);
					if (mine.byDefault != null) {
						out.addAttribute("name", mine.byDefault);
					}
					out.endInnerElement();
					for (String name : mine.lists.keySet()) {
						out.startInnerElement("list", PRIVACY).addAttribute("name", name).endInnerElement();
					}
					return out.build();
				}
				List<XMLElement> items = mine.lists.get(asked.get(0).getAttributeValue("name"));
				if (items == null) {
					return notFound(iq);
				}
				out.startInnerElement("list", PRIVACY).addAttribute("name", asked.get(0).getAttributeValue("name"));
				for (XMLElement item : items) {
					out.addPreparedElement(item);
				}
				return out.endInnerElement().build();
			}
		}

		@Override
		protected Stanza handleSet(IQStanza iq, ServerRuntimeContext runtime, SessionContext session) {
			synchronized (privacy) {
				Lists mine = of(session);
				for (XMLElement e : iq.getFirstInnerElement().getInnerElements()) {
					String name = e.getAttributeValue("name");
					if (e.getName().equals("list")) {
						if (e.getInnerElementsNamed("item").isEmpty()) {
							mine.lists.remove(name);
						} else {
							mine.lists.put(name, new ArrayList<XMLElement>(e.getInnerElementsNamed("item")));
						}
					} else if (name != null && !mine.lists.containsKey(name)) {
						return notFound(iq);
					} else if (e.getName().equals("active")) {
						mine.active = name;
					} else if (e.getName().equals("default")) {
						mine.byDefault = name;
					}
				}
				return result(iq).build();
			}
		}
	}
}
