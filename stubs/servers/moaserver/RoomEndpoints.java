package moaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import moaserver.MoaData.Account;
import moaserver.MoaData.Group;

/**
 * Stands for the IM service's group calls (IM/room/..., a replacement of the messenger's IM service, see
 * MoaServers): groups are created, read, renamed, joined, left and set up per member (nickname, no-disturb, saved,
 * active) in MoaData's groups, AES coded JSON both ways. The calls that send the login's token are refused without a
 * valid one ("202": the app logs in again), and only members may read or change a group. The members hear of a
 * change over XMPP as MOAConnection.processMUC reads it (GroupChats.tell).
 */
class RoomEndpoints {

	static final String ROOM = "/IM/room/";

	interface Op {
		JsonObject run(Account me, Group g, JsonObject in) throws Exception;
	}

	static void register(MoaServers s) {
		MoaData data = s.data;
		// CreateGroupTask: the owner and the invited JIDs; the new room's id back
		s.http(ROOM + "createRoomApprove.do", call -> room(data, call, "OwnerId", false, (me, g, in) -> {
			Group room = new Group();
			synchronized (data) {
				int n = data.groups.size() + 1;
				while (group(data, "group" + n) != null) {
					n++;
				}
				room.id = "group" + n;
				room.owner = me.jid;
				room.name = PortalEndpoints.str(in, "RoomName");
				room.members.add(me.jid);
				for (JsonElement jid : in.getAsJsonArray("MemberJid")) {
					Account a = data.account(jid.getAsString());
					if (a == null) {
						return PortalEndpoints.answer("404", "no such user: " + jid.getAsString());
					}
					if (!room.members.contains(a.jid)) {
						room.members.add(a.jid);
					}
				}
				data.groups.add(room);
			}
			GroupChats.invited(s, room, me, room.members);
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("RoomId", room.id);
			return out;
		}));
		s.http(ROOM + "getRoomInfo.do", call -> room(data, call, null, true, (me, g, in) -> {
			JsonObject out = PortalEndpoints.answer("200", "");
			synchronized (data) {
				out.addProperty("RoomId", g.id);
				out.addProperty("RoomOwner", data.account(g.owner).id);
				out.addProperty("RoomName", PortalEndpoints.nullToEmpty(g.name));
				out.addProperty("MaxNum", 50);
				out.addProperty("CurNum", g.members.size());
				out.addProperty("nickname", PortalEndpoints.nullToEmpty(g.nicknames.get(me.jid)));
				out.addProperty("disturb_flag", g.muted.contains(me.jid) ? "1" : "0");
			}
			return out;
		}));
		s.http(ROOM + "getRoomMembers.do", call -> room(data, call, null, true, (me, g, in) -> {
			JsonArray members = new JsonArray();
			synchronized (data) {
				for (String jid : g.members) {
					Account a = data.account(jid);
					JsonObject m = new JsonObject();
					m.addProperty("id", a.id);
					m.addProperty("jid", a.jid);
					m.addProperty("role", a.jid.equals(g.owner) ? "owner" : "member");
					m.addProperty("name", a.name);
					m.addProperty("pid", a.id);
					m.addProperty("nickname", PortalEndpoints.nullToEmpty(g.nicknames.get(a.jid)));
					members.add(m);
				}
			}
			JsonObject info = new JsonObject();
			info.add("Member", members);
			JsonObject out = PortalEndpoints.answer("200", "");
			out.add("RoomInfo", info);
			return out;
		}));
		s.http(ROOM + "updateRoomName.do", call -> room(data, call, null, true, (me, g, in) -> {
			synchronized (data) {
				g.name = PortalEndpoints.str(in, "RoomName");
			}
			GroupChats.renamed(s, g, me);
			return PortalEndpoints.answer("200", "");
		}));
		// the groups of the user (getMyRoomId: all; getRoomId: the saved ones); "201" when there is none
		s.http(ROOM + "getMyRoomId.do", call -> room(data, call, "UserJid", false, (me, g, in) -> groups(data, me, false)));
		s.http(ROOM + "getRoomId.do", call -> room(data, call, "UserJid", false, (me, g, in) -> groups(data, me, true)));
		s.http(ROOM + "saveRoom.do", call -> room(data, call, "UserJid", true, (me, g, in) -> {
			synchronized (data) {
				g.saved.remove(me.jid);
				if ("1".equals(PortalEndpoints.str(in, "isSaved"))) {
					g.saved.add(me.jid);
				}
			}
			return PortalEndpoints.answer("200", "");
		}));
		s.http(ROOM + "madeActive.do", call -> room(data, call, "UserId", true, (me, g, in) -> {
			synchronized (data) {
				if (!g.active.contains(me.jid)) {
					g.active.add(me.jid);
				}
			}
			return PortalEndpoints.answer("200", "");
		}));
		s.http(ROOM + "quitRoom.do", call -> room(data, call, "UserJid", true, (me, g, in) -> {
			synchronized (data) {
				g.members.remove(me.jid);
				g.nicknames.remove(me.jid);
				g.muted.remove(me.jid);
				g.saved.remove(me.jid);
				g.active.remove(me.jid);
			}
			GroupChats.quit(s, g, me);
			return PortalEndpoints.answer("200", "");
		}));
		// AddMembersToGroupTask: a member invites JIDs, who join at once; those added come back in NotApproveJid, and
		// the members hear of them as of a new group's
		s.http(ROOM + "addMemberConfirm.do", call -> room(data, call, null, true, (me, g, in) -> {
			java.util.List<String> added = new java.util.ArrayList<>();
			synchronized (data) {
				for (JsonElement jid : in.getAsJsonArray("InvitedJid")) {
					if (data.account(jid.getAsString()) == null) {
						return PortalEndpoints.answer("404", "no such user: " + jid.getAsString());
					}
				}
				for (JsonElement jid : in.getAsJsonArray("InvitedJid")) {
					Account a = data.account(jid.getAsString());
					if (!g.members.contains(a.jid)) {
						g.members.add(a.jid);
						added.add(a.jid);
					}
				}
			}
			if (!added.isEmpty()) {
				GroupChats.invited(s, g, me, added);
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			out.add("NotApproveJid", new com.google.gson.Gson().toJsonTree(added));
			return out;
		}));
		// only the owner removes a member
		s.http(ROOM + "deleteMember.do", call -> room(data, call, null, true, (me, g, in) -> {
			Account kicked = data.account(PortalEndpoints.str(in, "KickedJid"));
			synchronized (data) {
				if (!me.jid.equals(g.owner) || kicked == null || !g.members.contains(kicked.jid)) {
					return PortalEndpoints.answer("403", "not allowed");
				}
				g.members.remove(kicked.jid);
			}
			GroupChats.kicked(s, g, me, kicked);
			return PortalEndpoints.answer("200", "");
		}));
		// GroupChatSettingActivity's nickname and no-disturb: the member by its JID, "returnCode" back
		s.http(ROOM + "nickNameMod.action", call -> setting(data, call, (me, g, in) -> {
			synchronized (data) {
				g.nicknames.put(me.jid, PortalEndpoints.str(in, "nickname"));
			}
			GroupChats.nickname(s, g, me);
			return null;
		}));
		s.http(ROOM + "disturbMod.action", call -> setting(data, call, (me, g, in) -> {
			String flag = PortalEndpoints.str(in, "disturb_flag");
			if (!"0".equals(flag) && !"1".equals(flag)) {
				return PortalEndpoints.answer("400", "disturb_flag is 0 or 1");
			}
			synchronized (data) {
				g.muted.remove(me.jid);
				if ("1".equals(flag)) {
					g.muted.add(me.jid);
				}
			}
			return null;
		}));
	}

	/**
	 * A call with the login's token: the user is the token's (and must be who `who` names, when given), the group the
	 * RoomId's, of which the user must be a member when `member`.
	 */
	static String room(MoaData data, MoaServers.Call call, String who, boolean member, Op op) throws Exception {
		JsonObject in = call.json();
		Account me = data.byToken(PortalEndpoints.str(in, "Token"));
		if (me == null) {
			return MoaServers.aes(PortalEndpoints.answer("202", "token invalid"));
		}
		if (who != null && in.has(who) && data.account(PortalEndpoints.str(in, who)) != me) {
			return MoaServers.aes(PortalEndpoints.answer("403", "not this user"));
		}
		Group g = in.has("RoomId") ? group(data, PortalEndpoints.str(in, "RoomId")) : null;
		if (member && (g == null || !g.members.contains(me.jid))) {
			return MoaServers.aes(PortalEndpoints.answer("404", "no such group"));
		}
		return MoaServers.aes(op.run(me, g, in));
	}

	/** A member's own setting of a group: groupid and userjid, answered with returnCode. */
	static String setting(MoaData data, MoaServers.Call call, Op op) throws Exception {
		JsonObject in = call.json();
		Account me = data.account(PortalEndpoints.str(in, "userjid"));
		Group g = group(data, PortalEndpoints.str(in, "groupid"));
		JsonObject out = new JsonObject();
		if (me == null || g == null || !g.members.contains(me.jid)) {
			out.addProperty("returnCode", "404");
			return MoaServers.aes(out);
		}
		JsonObject refused = op.run(me, g, in);
		out.addProperty("returnCode", refused == null ? "200" : PortalEndpoints.str(refused, "ResponseCode"));
		return MoaServers.aes(out);
	}

	static Group group(MoaData data, String id) {
		synchronized (data) {
			for (Group g : data.groups) {
				if (g.id.equals(id)) {
					return g;
				}
			}
		}
		return null;
	}

	static JsonObject groups(MoaData data, Account me, boolean savedOnly) {
		JsonArray list = new JsonArray();
		synchronized (data) {
			for (Group g : data.groups) {
				if (g.members.contains(me.jid) && (!savedOnly || g.saved.contains(me.jid))) {
					JsonObject j = new JsonObject();
					j.addProperty("Id", g.id);
					j.addProperty("owner", data.account(g.owner).id);
					j.addProperty("name", PortalEndpoints.nullToEmpty(g.name));
					j.addProperty("isSaved", g.saved.contains(me.jid) ? 1 : 0);
					j.addProperty("nickname", PortalEndpoints.nullToEmpty(g.nicknames.get(me.jid)));
					j.addProperty("disturb_flag", g.muted.contains(me.jid) ? "1" : "0");
					list.add(j);
				}
			}
		}
		JsonObject out = PortalEndpoints.answer(list.size() == 0 ? "201" : "200", "");
		out.add("groups", list);
		return out;
	}
}
