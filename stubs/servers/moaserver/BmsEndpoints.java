package moaserver;

import com.google.gson.JsonArray;
import com.talletia.bms.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import moaserver.MoaData.Account;

/**
 * The BMS services over Hessian (service.BMSService at BaseUtil.bmsServiceUrl, see MoaServers): the company address
 * book of a department, the frequent contacts, the token check and the version, from MoaData.
 */
class BmsEndpoints {

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.hessian("checkToken", args -> data.byToken((String) args[0]) != null);
		// (token, userId, deptId, lastUpdate, limit): the department's members, as JsonContactParser reads users
		s.hessian("getEnterpriseAddressBook", args -> {
			if (data.byToken((String) args[0]) == null) {
				return null;
			}
			List<Account> members = new ArrayList<Account>();
			synchronized (data) {
				for (Account a : data.accounts) {
					if (args[2] == null || args[2].equals(a.department)) {
						members.add(a);
					}
				}
			}
			return ImEndpoints.users(data, members).toString();
		});
		s.hessian("getFrequentContact", args -> {
			Account a = data.account((String) args[0]);
			synchronized (data) {
				return a == null ? null : new ArrayList<String>(a.frequent);
			}
		});
		// (token, userId, frequentUserId): marks the contact as frequent
		s.hessian("markFrequentContact", args -> {
			Account a = data.byToken((String) args[0]);
			Account f = data.account((String) args[2]);
			if (a == null || f == null || !a.id.equals(args[1])) {
				return false;
			}
			synchronized (data) {
				if (!a.frequent.contains(f.jid)) {
					a.frequent.add(f.jid);
				}
			}
			return true;
		});
		// (sysCode, platform, version, versionsub, ecopystatus, versionnumber)
		s.hessian("getVersionInfo", args -> {
			VersionInfo info = new VersionInfo();
			MoaData.Version v = data.version;
			info.setNeedUpdate(v.newerThan((String) args[2]));
			info.setFouceUpdate("true".equals(v.force));
			info.setMemo(v.desc);
			info.setPackageUrl(v.url);
			info.setPackageType("apk");
			return info;
		});
	}
}
