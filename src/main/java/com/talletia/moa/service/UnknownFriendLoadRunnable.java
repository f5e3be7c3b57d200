/*
 * Looks up one employee by work number through the enterprise address book service and stores the
 * result locally. The reply is read as a JSON object in which each field is an array, and only the
 * first element of each array is used. The employee is saved both as an unknown friend and as an
 * employee, and the chat session is renamed to the employee's name. The name is then posted to the
 * application's handler as a message with what set to 0.
 */
package com.talletia.moa.service;

import android.os.Message;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class UnknownFriendLoadRunnable implements Runnable {
	private final MOAConnection connection;
	private final String worknum;

	UnknownFriendLoadRunnable(MOAConnection connection, String worknum) {
		this.connection = connection;
		this.worknum = worknum;
	}

	public void run() {
		String addressBook = MOAServiceImpl.getInstance().getEnterpriseAddressBook("byCommon", this.worknum,
				UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), 1);

		// A blank or purely numeric reply carries no employee data
		if ((BaseUtil.isBlankStr(addressBook)) || (addressBook.matches("^\\d+$")))
			return;
		try {
			List<Xml_employee> employees = new ArrayList<Xml_employee>();

			JSONObject jsonObject = new JSONObject(addressBook);

			Xml_employee employee = new Xml_employee();
			// A missing key or an empty array throws before any database write, and the catch
			// below ends the run with nothing saved.
			employee.setName(jsonObject.getJSONArray("name").getString(0));

			employee.setUserId(jsonObject.getJSONArray("userId").getString(0));
			employee.setMobile1(jsonObject.getJSONArray("mobilePhone1").getString(0));
			employee.setDeptName(jsonObject.getJSONArray("department").getString(0));

			employees.add(employee);

			ChatDatabaseHelper.getInstance(this.connection.mContext).insertUnknownFriend(employee);
			// The JID is read after insertUnknownFriend and is then used as the key for renaming
			// the session.
			String friendsUserJid = employee.getUserJid();
			ChatDatabaseHelper.getInstance(this.connection.mContext).saveEmployees(employees);

			ChatDatabaseHelper.getInstance(this.connection.mContext).updateSessionName(employee.getName(),
					friendsUserJid);

			Message m = new Message();
			m.what = 0;
			m.obj = employees.get(0).getName();
			MOAApp.getMOAContext().getMyHandler().sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
