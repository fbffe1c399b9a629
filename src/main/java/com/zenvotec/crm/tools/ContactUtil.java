/*
 * Writes one name and phone pair into the Android contacts provider. updateOrInsertLinkMan first
 * looks for a contact whose structured name has the same display name. If one exists, it adds the
 * phone to that raw contact unless that exact number is already there. Otherwise it creates a raw
 * contact, a name row and a phone row. All writes go through one applyBatch call, and the int
 * result tells the caller which path was taken.
 */
package com.zenvotec.crm.tools;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenvotec.framework.debug.YXLog;

import java.util.ArrayList;

//把联系人同步到手机通讯录
public class ContactUtil {
	private static final String TAG = ContactUtil.class.getSimpleName();

	//联系人
	public static class LinkManBO {
		/**
		 * Both fields start as empty strings, so unset values fail the emptiness check in
		 * updateOrInsertLinkMan instead of being null.
		 */
		private String mName = "";
		private String mPhone = "";

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public String getPhone() {
			return mPhone;
		}

		public void setPhone(String phone) {
			this.mPhone = phone;
		}
	}

	/**
	 * 通讯录中已有同名联系人时为其添加电话，否则新建联系人
	 * @return -1 联系人信息有误或写入失败；0 已有同名同电话的联系人；1 同步成功
	 */
	public static int updateOrInsertLinkMan(Context context, LinkManBO linkMan) {
		if (linkMan == null || TextUtils.isEmpty(linkMan.getName()) || TextUtils.isEmpty(linkMan.getPhone())) {
			return -1;
		}
		ContentResolver resolver = context.getContentResolver();
		// Stays -1 when no name row matches. If several contacts share the name, only the first
		// matching row is used.
		long rawContactId = -1;
		Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID},
				ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
				new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, linkMan.getName()}, null);
		if (cur != null && cur.moveToFirst()) {
			rawContactId = cur.getLong(0);
		}
		if (cur != null) {
			cur.close();
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The duplicate check compares the number exactly as stored, so the same phone written
		// with different spacing counts as new.
		if (rawContactId >= 0) {
			cur = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data._ID},
					ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=? and "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
					new String[] {Long.toString(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, linkMan.getPhone()}, null);
			boolean isExist = cur != null && cur.getCount() > 0;
			if (cur != null) {
				cur.close();
			}
			if (isExist) {
				return 0;
			}
			// Adds a work phone to the existing raw contact and leaves its name row as it is.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, linkMan.getPhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}
		else {
			// The new raw contact gets a null account type and name.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build());
			// Back reference 0 takes the id produced by operation 0, the raw-contact insert, so
			// the name and phone rows attach to the contact created in the same batch. The
			// RawContacts insert must stay first in ops.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, linkMan.getName())
					.build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, linkMan.getPhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}
		try {
			// Any exception from the batch, such as a missing contacts permission, is logged and
			// reported as -1.
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			YXLog.e(TAG, "save contact fail " + e);
			return -1;
		}
		return 1;
	}
}
