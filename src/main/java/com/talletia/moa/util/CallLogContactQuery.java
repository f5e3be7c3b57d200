/*
 * Reads the device call log and phone contacts through the Android content resolver and turns each
 * row into a model object for the app. queryCallLogs and getRecentCalls both read CallLog.Calls.
 * getRecentCalls also merges in call records held by ChatDatabaseHelper and keeps one entry per
 * number. queryContacts reads the phone data table in sort-key order and calls getContactPhoto
 * once per row to load the photo bytes, so each contact costs a second query. Every method opens
 * its cursors itself and closes them before returning.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.ContactsPhoneModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLogContactQuery {
	public static final String TAG = CallLogContactQuery.class
			.getCanonicalName();
	/**
	 * Columns asked of Phone.CONTENT_URI by queryContacts; queryContacts looks each one up by
	 * name, so the order here does not matter.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.PHOTO_ID, Phone.HAS_PHONE_NUMBER, Phone.SORT_KEY_PRIMARY };

	/**
	 * type 为-1 则不限定类型查询
	 */
	public static List<CallLogModel> queryCallLogs(Context context, int type) {
		// Returns an empty list when the provider gives no cursor, and whatever rows were read so
		// far when an exception is thrown.
		List<CallLogModel> list = new ArrayList<CallLogModel>();
		CallLogModel model = null;
		String where = null;
		// type is put straight into the selection, so for example type 3 gives "type = 3"; -1
		// leaves the selection null and returns every type.
		if (type != -1)
			where = "type = " + type;

		Cursor cursor = null;

		try {
			// The sort string also carries "limit 50", so at most the 50 newest calls come back.
			cursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER,
							CallLog.Calls.DATE, CallLog.Calls.DURATION,
							CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME },
					where, null, "date desc limit 50");
			if (cursor == null)
				return list;
			int nameIndex = cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int durationIndex = cursor
					.getColumnIndex(CallLog.Calls.DURATION);
			int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
			while (cursor.moveToNext()) {
				model = new CallLogModel();
				model.setName(cursor.getString(nameIndex));
				model.setTelnum(cursor.getString(numIndex));
				model.setDuration(cursor.getLong(durationIndex));
				model.setDate(cursor.getLong(dateIndex));
				model.setType(cursor.getInt(typeIndex));
				list.add(model);
			}
		} catch (Exception e) {
			// The exception is printed and not rethrown; the finally block still closes the
			// cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 获取所有最近通话记录
	 * @param context
	 * @return
	 */
	public static List<CallLogModel> getRecentCalls(Context context) {
		// Holds every number seen so far, each wrapped in asterisks, as a text-based set for the
		// loop below.
		StringBuffer sb = new StringBuffer();
		List<CallLogModel>interviewList = new ArrayList<CallLogModel>();
		List<CallLogModel>phoneList = new ArrayList<CallLogModel>();
		Cursor cs = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER,
						CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME },
				null, null, "date desc");
		if (cs != null) {
			int nameIndex = cs.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int numIndex = cs.getColumnIndex(CallLog.Calls.NUMBER);
			int dateIndex = cs.getColumnIndex(CallLog.Calls.DATE);
			while (cs.moveToNext()) {
				CallLogModel clm = new CallLogModel();
				clm.setName(cs.getString(nameIndex));
				clm.setDate(cs.getLong(dateIndex));
				clm.setTelnum(cs.getString(numIndex));
				interviewList.add(clm);
			}
			if (cs != null) {
				cs.close();
			}
			// Records from the app's own database are added only when the provider query returned
			// a cursor; if it returned null, the method returns an empty list.
			interviewList.addAll(ChatDatabaseHelper.getInstance(context).getAllCallLogs());
			Collections.sort(interviewList, new CallLogComparator());
			for (CallLogModel clm : interviewList) {
				// Numbers are compared with the asterisks around them, so "123" does not match
				// inside "*91234*". After the sort, only the first entry for each number is kept:
				// with two calls to 555, the one sorted first stays.
				if (sb.indexOf("*" + clm.getTelnum() + "*") == -1) {
					sb.append("*" + clm.getTelnum() + "*");
					phoneList.add(clm);
				}
			}
		}
		
		return phoneList;
	}

	/**
	 * Returns an empty list when there is no cursor, and the rows read so far when an exception is
	 * logged.
	 */
	public static List<ContactsPhoneModel> queryContacts(Context context) {
		List<ContactsPhoneModel> list = new ArrayList<ContactsPhoneModel>();
		ContactsPhoneModel model = null;
		long photoId = 0L;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI, CONTACT_PROJECTION, null, null,
					Phone.SORT_KEY_PRIMARY + " asc");
			if (cursor == null)
				return list;
			int photoIdIndex = cursor.getColumnIndex(Phone.PHOTO_ID);
			int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
			int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
			int sortKeyIndex = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
			while (cursor.moveToNext()) {
				photoId = cursor.getLong(photoIdIndex);
				model = new ContactsPhoneModel();
				model.setId(cursor.getString(idIndex));
				model.setName(cursor.getString(nameIndex));
				model.setPhone(cursor.getString(phoneIndex));
				// Removes every space, so "138 0013 8000" becomes "13800138000". A row with a null
				// number throws here, which ends the loop and returns the contacts read so far.
				model.setPhone(model.getPhone().replace(" ", ""));
				model.setPyname(cursor.getString(sortKeyIndex));
				// Runs a separate query for each contact row. A photo id of 0 makes
				// getContactPhoto return null without querying.
				model.setPhotoByte(getContactPhoto(context, photoId));
				list.add(model);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Looks up the Data row whose _ID equals photoId and returns its photo blob, or null when
	 * photoId is 0, the cursor is null, or no row matches.
	 */
	public static byte[] getContactPhoto(Context context, long photoId) {
		if (photoId != 0) {
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO},
					ContactsContract.Data._ID + " = " + photoId, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Takes a copy of the blob from the first matching row before the cursor is
					// closed.
					byte[] photo = cursor.getBlob(0).clone();
					cursor.close();
					return photo;
				} else {
					cursor.close();
				}
			}
		}
		return null;
	}
}
