/*
 * Mutable bean of six string fields: headPic, userPid, nickname, orgnames, name and imServer. Each
 * has a plain getter and setter, and toString lists all six. No value is validated or derived, and
 * an unset field stays null and prints as "null".
 */
package com.talletia.moa.model;

public class MyQRCode {
	 private String headPic;
		private String userPid;
		private String nickname;
		private String orgnames;
		private String name;
		private String imServer;
		
		public String getImServer() {
			return imServer;
		}

		public void setImServer(String imServer) {
			this.imServer = imServer;
		}

		public String getHeadPic() {
			return headPic;
		}

		public void setHeadPic(String headPic) {
			this.headPic = headPic;
		}

		public String getUserPid() {
			return userPid;
		}

		public void setUserPid(String userPid) {
			this.userPid = userPid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getOrgnames() {
			return orgnames;
		}

		public void setOrgnames(String orgnames) {
			this.orgnames = orgnames;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "MyQRCode [headPic=" + headPic + ", userPid=" + userPid
					+ ", nickname=" + nickname + ", orgnames=" + orgnames
					+ ", name=" + name + ", imServer=" + imServer + "]";
		}

}
