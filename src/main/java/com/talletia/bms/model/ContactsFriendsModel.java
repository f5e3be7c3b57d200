/*
 * Holds one address-book contact: its uri and ids, a display name with pinyin initials whose first
 * letter getPyNameStart returns, a duplicate-free list of phone numbers plus separate tel fields,
 * department and office details, and fields used for group members and subscriptions. An instance
 * starts from either constructor. It is then filled by setters, or by parseNewFriendData from a
 * SQLCipher cursor row. It can be passed between Android components as a Parcelable that carries
 * only part of its state. equals compares uri, while hashCode is built from id.
 */
package com.talletia.bms.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 通讯录联系人
 *
 */
public class ContactsFriendsModel implements Parcelable{

    /**
     * Public id, also settable through setId; it is the only input to hashCode and is not written
     * to the Parcel.
     */
    public String id;
    public String sortKey;
    private int friendType;

    private int etag;

    private HeadInfo headInfo;

    /**
     * Contact address; equals compares only this field, and isBee2cUser tests it against
     * BaseUtil.customerName.
     */
    String uri;
    String name;
    
    private String nickName;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    private boolean status;
    
    /**
     * Pinyin initials of name, recomputed by setName and setNameAndPyName; getPyName turns a null
     * value into an empty string.
     */
    String pyName;

    private String marK_messag;

    private String photo_id;

    private String homePhone;
    
    /**
     * Ordered phone list, created empty by each constructor and kept free of duplicates by
     * setPhone and addPhones; only index 0 is shown by getPhone.
     */
    List<String> phone;

    public String getMarK_messag() {
        return marK_messag;
    }

    public void setMarK_messag(String marK_messag) {
        this.marK_messag = marK_messag;
    }

    public void setId(String id){
    	this.id=id;
    }
    public String getId(){
    	return id;
    }
    public int getEtag() {
        return etag;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setEtag(int etag) {
        this.etag = etag;
    }

    public void setSortKey(String sortKey) {this.sortKey = sortKey;}

    /**
     * Filled from the uc_num column by parseNewFriendData and carried through the Parcel.
     */
    public String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Read from department_name by parseNewFriendData; departmentdetail holds the separate long
     * form exposed by getLongDepartment.
     */
    String departMent;

    String officeAddress;
    String tel1;
    private String tel2;
    private String tel3;
    String emailAddress;
    private String dtel;
    String pid;
    String departmentdetail;

    public String  getDepartMent() {
		return departMent;
	}
	public void setDepartMent(String departMent) {
		this.departMent = departMent;
	}
	public String getOfficeAddress() {
		return officeAddress;
	}
	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
    public List<String> getPhones(){
        return this.phone;
    }
    public boolean containsPhone(String phone){
        return this.phone.contains(phone);
    }
	/**
	 * Returns the first number, or an empty string when the list is empty or its first entry is
	 * the literal text "null"; with ["null", "138"] the result is "", since only index 0 is
	 * examined.
	 */
	public String getPhone() {
        return phone.size() >0 ? "null".equals(phone.get(0)) ? "" : phone.get(0) : "";
	}
    /**
     * Appends each number not yet present and keeps first-seen order; holding [a, b] and adding
     * [b, c, c] gives [a, b, c], because each check runs against the list as it grows.
     */
    public void addPhones(List<String> phone){
        for (String p : phone){
            if (!this.phone.contains(p))
                this.phone.add(p);
        }
    }
	/**
	 * Despite the name this appends rather than replaces: the number is added only if absent, so
	 * earlier numbers stay and getPhone still returns the first one.
	 */
	public void setPhone(String phone) {
        if (!this.phone.contains(phone))
		    this.phone.add(phone);
	}
    public ContactsFriendsModel(){
        phone = new ArrayList<String>();
    }
    /**
     * Requires a non-null uri, since contains is called on it first; the full uri is kept in the
     * uri field and only name is shortened, so "sip:+1001@x" gives name "1001".
     */
    public ContactsFriendsModel(String uri) {
        // sip 格式的 uri 只取 "+" 与 "@" 之间的部分作为名称
        if(uri.contains("sip:")){
            this.name = uri.substring(uri.indexOf("+") + 1, uri.indexOf("@"));
        }else{
            this.name = uri;
        }
        // Like the no-arg constructor, this constructor creates an empty phone list.
        phone = new ArrayList<String>();
        this.uri = uri;

    }
    
	public String getName() {
		return name;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * getPyNameStart calls this first, so its later direct read of pyName happens only when pyName
	 * is non-null and non-empty.
	 */
	public String getPyName() {
		return pyName == null ? "" : pyName;
	}
	public void setPyName(String pyName) {
		this.pyName = pyName;
	}
	
	/**
	 * Otherwise the first character of pyName, upper-cased and boxed as a Character: "zs" gives
	 * 'Z'.
	 */
	public Character getPyNameStart(){

		// A missing or empty pyName (a contact with no name) gives '#', the letter the lists give
		// names with no pinyin.
		return getPyName().length() == 0 ? '#' : pyName.toUpperCase().charAt(0);
	}
	/**
	 * Same effect as setName: both store the name and recompute pyName through
	 * BaseUtil.toPinyinInitials, keeping the two in step.
	 */
	public void setNameAndPyName(String name){
		this.name=name;
		this.pyName=BaseUtil.toPinyinInitials(name);
	}

	/**
	 * parseNewFriendData and the Parcel creator write name directly, so on those paths pyName is
	 * not recomputed from it.
	 */
	public void setName(String name) {
		this.name = name;
	    this.pyName = BaseUtil.toPinyinInitials(name);
	}
	
	public String getMark_info() {
		return mark_info == null ? "" : mark_info;
	}
	
	public void setMark_info(String mark_info) {
		this.mark_info = mark_info;
	}
	private String mark_info;

	/**
	 * Writes 11 values in a fixed order that createFromParcel must read in exactly the same order.
	 * Fields not written here come back at their defaults after unparcelling, including id,
	 * sortKey, nickName, friendType, etag, headInfo, tel2, tel3, dtel and homePhone.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(name);
		dest.writeList(phone);
		dest.writeString(userId);
		dest.writeString(pyName);
		dest.writeString(tel1);
		dest.writeString(pid);
		dest.writeString(departMent);
		dest.writeString(departmentdetail);
		dest.writeString(emailAddress);
		dest.writeString(officeAddress);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ContactsFriendsModel> CREATOR = new Creator<ContactsFriendsModel>() {

		@Override
		public ContactsFriendsModel[] newArray(int size) {
			return new ContactsFriendsModel[size];
		}

		@Override
		public ContactsFriendsModel createFromParcel(Parcel source) {
			ContactsFriendsModel object = new ContactsFriendsModel();
			
			object.uri = source.readString();
			object.name = source.readString();
			source.readList(object.phone, String.class.getClassLoader());
			object.userId = source.readString();
			object.pyName = source.readString();
			object.tel1 = source.readString();
			object.pid = source.readString();
			object.departMent = source.readString();
			object.departmentdetail = source.readString();
			object.emailAddress = source.readString();
			object.officeAddress = source.readString();
			return object;
		}
	};
	
    /**
     * Equality rests only on uri: null o gives false, and a null uri makes every comparison false
     * except with the same instance.
     */
    @Override
    public boolean equals(Object o){
        boolean ret=false;
        if(o!=null){
            if(o==this){
                ret=true;
            }else{
                ContactsFriendsModel im=(ContactsFriendsModel)o;
                if(uri!=null){
                    ret=uri.equals(im.uri);
                }
            }
        }
        return ret;
    }
    /**
     * Starts at 37 and folds in id only: a null id gives 37, while id "a" gives 37*37 + 97 = 1466.
     */
    @Override
    public int hashCode(){
        int hash=37;
        hash=getHashCode(id, hash);
        return hash;
    }
    private int getHashCode(String value,int hash){
        if(value!=null){
            hash=hash*37+value.hashCode();
        }
        return hash;
    }
	public int getFriendType() {
		return friendType;
	}
	
	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}
	
	public String getTel1() {
		return tel1;
	}
	
	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}
	
	public String getTel2() {
		return tel2;
	}
	
	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}
	
	public String getTel3() {
		return tel3;
	}
	
	public void setTel3(String tel3) {
		this.tel3 = tel3;
	}
	
	public String getDtel() {
		return dtel;
	}
	
	public void setDtel(String dtel) {
		this.dtel = dtel;
	}
	
	/**
	 * TextUtils.isEmpty covers both null and "", so callers never receive null.
	 */
	public String getPid() {
		return TextUtils.isEmpty(pid) ? "" : pid;
	}
	
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	/**
	 * @return 部门详情
	 */
	public String getLongDepartment(){
		return departmentdetail;
	}
	
	public void setLongDepartment(String departmentdetail) {
		this.departmentdetail = departmentdetail;
	}


	private String subscribeStatus;
	/**
	 * 获取订阅号的状态
	 */
	public String getSubscribeStatus() {
		return subscribeStatus;
	}

	public void setSubscribeStatus(String subscribeStatus) {
		this.subscribeStatus = subscribeStatus;
	}

	private String subscribeIsRead;
	/**
	 * 获取是否已读
	 */
	public String getSubscribeIsRead(){
		return this.subscribeIsRead;
	}

	public void setSubscribeIsRead(String subscribeIsRead){
		this.subscribeIsRead = subscribeIsRead;
	}

    /**
     * Reads the cursor's current row by column name, so the cursor must already sit on a row whose
     * result has all eight columns. Columns map to differently named fields, for example uc_num to
     * userId and is_accepted to subscribeStatus. name is assigned directly, so pyName is left
     * unchanged.
     */
    public void parseNewFriendData(Cursor cursor){
        name = cursor.getString(cursor.getColumnIndex("name"));
        nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        uri = cursor.getString(cursor.getColumnIndex("uri"));
        userId = cursor.getString(cursor.getColumnIndex("uc_num"));
        pid = cursor.getString(cursor.getColumnIndex("pid"));
        departMent = cursor.getString(cursor.getColumnIndex("department_name"));
        subscribeStatus = cursor.getString(cursor.getColumnIndex("is_accepted"));
        subscribeIsRead = cursor.getString(cursor.getColumnIndex("is_read"));
    }

    public HeadInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(HeadInfo headInfo) {
        this.headInfo = headInfo;
    }



    /**
     * False for a null or empty uri; otherwise true only when uri equals BaseUtil.customerName
     * exactly, case included.
     */
    public boolean isBee2cUser() {
		if(uri == null || uri.isEmpty()){
			return false;
		}
        return BaseUtil.customerName.equals(uri);
    }
    
    private String groupMyNickName;   //群成员资料中，用于显示在群组中的自己的昵称

	public String getGroupMyNickName() {
		return groupMyNickName;
	}

	public void setGroupMyNickName(String myNickName) {
		this.groupMyNickName = myNickName;
	}


    private String usedIxin;


    /**
     * 获取用户的使用应用
     */
    public String getUsedIxin()
    {
        return usedIxin;
    }

    /**
     * 设置用户应用记录
     * @param usedIxin 使用记录
     */
    public void setUsedIxin(String usedIxin)
    {
        this.usedIxin = usedIxin;
    }

    private String role;

    /**
     * 群成员角色
     */
    public String getRole()
    {
        return role;
    }

    /**
     * 群成员角色
     * @param role
     */
    public void setRole(String role)
    {
        this.role = role;
    }

	
	
}
