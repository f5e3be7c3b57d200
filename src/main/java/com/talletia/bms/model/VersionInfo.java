/*
 * Carries one package's update details: its URL, MD5 string, type and memo, plus flags for whether
 * an update is needed and whether it is forced.
 */
package com.talletia.bms.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{
  
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String packageUrl = null;
	private String packageMd5  = null;
	/**
	 * Read and written through isFouceUpdate and setFouceUpdate; both flags default to false and
	 * every string starts as null.
	 */
	private boolean isFouceUpdate = false;
	private String packageType = null;
	private String memo  = null;
	private boolean needUpdate = false;
	
	public String getPackageUrl() {
		return packageUrl;
	}
	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}
	public String getPackageMd5() {
		return packageMd5;
	}
	public void setPackageMd5(String packageMd5) {
		this.packageMd5 = packageMd5;
	}
	public String getPackageType() {
		return packageType;
	}
	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}
	public boolean isFouceUpdate() {
		return isFouceUpdate;
	}
	public void setFouceUpdate(boolean isFouceUpdate) {
		this.isFouceUpdate = isFouceUpdate;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public boolean isNeedUpdate() {
		return needUpdate;
	}
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	
}
