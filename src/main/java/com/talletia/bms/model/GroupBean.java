/*
 * Models one chat group or discussion group: ids, a display name with optional pinyin initials,
 * member counts, status and text fields, and a lazily built set of member jids. Instances are
 * compared and hashed by groupId alone, so hash-based collections treat two beans with the same
 * groupId as one entry. As a Parcelable only groupId, groupUri, name and savestatue travel, and
 * every other field is at its default on the receiving side.
 */
package com.talletia.bms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talletia.moa.util.BaseUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 群组、讨论组功能，群组Model类
 */
public class GroupBean implements Parcelable {
	String	name;	// 群组名称。
	String	groupUri;
	private int	maxNum;
	private int	curNum;
	private int	status;
	private String	description;
	private String	subject;
	private String	anotherName;
	/**
	 * Null until addJid or setJidSet is first called, so getJidSet can return null for a bean that
	 * has no jids.
	 */
	private Set<String> jidSet;
	String groupId;	//群组Id.
	private String	pyName;
	
	int savestatue;

    /**群昵称*/
    private String nickName;
    
    private String disturbFlag ;	//是否免打扰
	
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public String getName() {
        return name;
    }

    /**
     * Leaves pyName untouched; setNameAndPinYin updates both.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNameAndPinYin(String name){
    	this.name = name;
    	this.pyName = BaseUtil.toPinyinInitials(name);
    }
    
    /**
     * Returns null until setNameAndPinYin has run, since no other path assigns pyName.
     */
    public String getPyName() {
		return pyName;
	}
    
    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getCurNum() {
        return curNum;
    }

    public void setCurNum(int curNum) {
        this.curNum = curNum;
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}


	public String getAnotherName() {
		return anotherName;
	}

	public void setAnotherName(String anotherName) {
		this.anotherName = anotherName;
	}
	
	/**
	 * A null jid is dropped before any set is created; duplicates collapse because the set is a
	 * HashSet, and a set given through setJidSet is added to directly.
	 */
	public void addJid(String jid){
		if(jid==null){
			return;
		}
		if(jidSet==null){
			jidSet=new HashSet<String>();
		}
		jidSet.add(jid);
	}
	
	public void setJidSet(Set<String> jidSet) {
		this.jidSet = jidSet;
	}
	
	public Set<String> getJidSet(){
		return jidSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getSavestatue() {
		return savestatue;
	}

	public void setSavestatue(int savestatue) {
		this.savestatue = savestatue;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDisturbFlag() {
		return disturbFlag;
	}

	public void setDisturbFlag(String disturbFlag) {
		this.disturbFlag = disturbFlag;
	}

	/**
	 * The order groupId, groupUri, name, savestatue must match createFromParcel read for read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupUri);
		dest.writeString(name);
		dest.writeInt(savestatue);
	}
	
	public static final Parcelable.Creator<GroupBean> CREATOR = new Creator<GroupBean>() {

		@Override
		public GroupBean[] newArray(int size) {
			return new GroupBean[size];
		}

		@Override
		public GroupBean createFromParcel(Parcel source) {
			GroupBean object = new GroupBean();
			object.groupId = source.readString();
			object.groupUri = source.readString();
			object.name = source.readString();
			object.savestatue = source.readInt();
			return object;
		}
	};
	
    /**
     * Matches on groupId only; a null groupId makes the bean equal to nothing but itself.
     */
    @Override
    public boolean equals(Object o){
        boolean ret=false;
        if(o!=null){
            if(o==this){
                ret=true;
            }else{
            	GroupBean im=(GroupBean)o;
                if(groupId!=null){
                    ret=groupId.equals(im.groupId);
                }
            }
        }
        return ret;
    }
    /**
     * Uses the same groupId as equals: 37 for a null groupId, else 37*37 plus its hash, so groupId
     * "a" gives 1369 + 97 = 1466.
     */
    @Override
    public int hashCode(){
        int hash=37;
        hash=getHashCode(groupId, hash);
        return hash;
    }
    private int getHashCode(String value,int hash){
        if(value!=null){
            hash=hash*37+value.hashCode();
        }
        return hash;
    }	
}
