/*
 * Declares the operations the app uses against the BMS system: login, function-use logging,
 * lookups of user and version data, address-book queries, token checks, user edits, billing
 * detail, callback numbers, email info, frequent contacts, meeting passwords and redirect flags.
 * Callers depend only on these signatures, so any change here must be matched in every
 * implementing class.
 */
package com.talletia.moa.service;

import com.talletia.bms.model.FunOperLogBean;
import com.talletia.bms.model.UserInfoBean;
import com.talletia.bms.model.VersionBean;
import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.model.EmailBean;
import com.talletia.moa.model.UserInfo;

import java.util.List;

/**
 * BMS系统相关服务
 */
public interface BMSService {
	/**
	 * 用户登录
	 * 
	 * @param userName
	 *            用户ID
	 * @param password
	 *            用户密码
	 * @param mobileType
	 *            手机型号
	 * @return String 处理结果
	 * 
	 */
	public String login(String userName, String password, String mobileType);

	/**
	 * 添加功能操作日志
	 * 
	 * @param funOperLog
	 *            FunOperLogBean
	 * @return boolean
	 */
	public boolean addFunOperLog(FunOperLogBean funOperLog);

	// 获取用户信息
	public UserInfoBean getUserInfoByuserId(String userId,String oauTocken);

	// 获取版本信息
	public VersionBean getVersionBySysCode(String sysCode);

	// 获取版本信息
	public VersionBean getVersionBySysCode(String sysCode, String platform);

	// 根据版本号获取版本信息
	public VersionBean getVersionBean(String sysCode, String version, String platform);

	// 获取apk地址
	public String getApkUrlByUserId(String userId);

	/**
	 * 获取企业通讯录信息
	 *
	 * @return String
	 */
	public String getEnterpriseAddressBook(String token,String userId, String deeptId,
			String lastUpdate,String limit );


	/**
	 * 判断是否在线
	 *
	 * @return boolean
	 */
	public boolean checkToken(String token);


	/**
	 * Like getEnterpriseAddressBook, this returns the address book as a String. It is driven by a
	 * command and a search key instead of a department, and it takes an extra updateTime besides
	 * lastUpdate and limit.
	 */
	public String getITEnterpriseAddressBook(String command, String token,String searchKey,
			String lastUpdate,String limit,String updateTime );

	/**
	 * BMS用户信息修改
	 *
	 * @return String
	 */

	public String modifyUserInfo(String oauTocken ,UserInfoBean userInfoBean );


	public String getFunsByToken(String token);

	public String getUserInfoByToken(String token);

	/**
	 * Unlike the one-argument overload, which returns a String, this overload also takes an
	 * account and returns a UserInfo model.
	 */
	public UserInfo getUserInfoByToken(String token, String account);

	public String getBilldetail(String account, String startTime, String endTime, int startPage, int currentSystemId);

	public String getAllCallBackNums();


	public EmailBean getEmailInfoByUserId(String userId);

	public List<String> getFrequentContact(String userId);

	public boolean markFrequentContact(String oauTocken, String userID,String frequentUserId);
	public String getMeetingPsswd(String oauTocken,String meetingId);
	public boolean modifyRedirect_flag(String sms,String oauTocken,String userId);
	/**
	 * Takes the system code, platform and all version fields together and returns a VersionInfo,
	 * the model from which DownloadService reads the package URL, package type and MD5.
	 */
	VersionInfo getVersionInfo(String sysCode, String platform, String version, String versionsub, String ecopystatus, String versionnumber);

 }
