/*
 * Serializable data holder for one person, mixing fields parsed from the server with fields filled
 * only by local queries. Every field has a getter and setter. Three accessor pairs carry names
 * different from their fields, which matters wherever values are matched by field name rather than
 * by accessor.
 */
package com.caltador.custom.bean;

import java.io.Serializable;

/**
 * 一个人员。字段名即服务端 getallmember 的 JSON 键（JSONHelper.parseArray 按字段名赋值），
 * 与 GetUserCallBack 中逐项读取的键一致：contact_info_private、last_update_time（头像更新时间）、
 * send_sms_authority、rank_order（排序值，存 sortkey 的属性）。departmentName、positionName、
 * firstChar、department_id 只由数据库查询填入。作为 intent 附加值 "people" 传递。
 */
public class User implements Serializable {
	private String user_id;
	private String user_name;
	/** 1 表示服务端已删除 */
	private int deleteFlag;
	private String weixin;
	private String telephone1;
	private String telephone2;
	private String sex;
	private String qq;
	private String person_id;
	/** 服务端以 PublicFunction.encrypt 的方式编码 */
	private String phone_no;
	private String photo_url;
	private String email;
	private int contact_info_private;
	/** 头像最后更新时间 */
	private long last_update_time;
	private int send_sms_authority;
	/** 排序值；从数据库读出时为拼音 sortkey */
	private String rank_order;
	private String departmentName;
	private String positionName;
	/** sortkey 的首字母 */
	private String firstChar;
	private String department_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * 0 by default, the not-deleted value.
	 */
	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getTelephone1() {
		return telephone1;
	}

	public void setTelephone1(String telephone1) {
		this.telephone1 = telephone1;
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPerson_id() {
		return person_id;
	}

	public void setPerson_id(String person_id) {
		this.person_id = person_id;
	}

	/**
	 * Returned exactly as stored; nothing here decodes it, and PublicFunction.decrypt reverses the
	 * encoding.
	 */
	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * This pair reads and writes contact_info_private.
	 */
	public int getContactInfoPrivate() {
		return contact_info_private;
	}

	public void setContactInfoPrivate(int contact_info_private) {
		this.contact_info_private = contact_info_private;
	}

	/**
	 * This pair reads and writes last_update_time; it is 0 when never set.
	 */
	public long getPhoto_last_update_time() {
		return last_update_time;
	}

	public void setPhoto_last_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}

	/**
	 * int flag as received; this class gives its values no meaning.
	 */
	public int getSend_sms_authority() {
		return send_sms_authority;
	}

	public void setSend_sms_authority(int send_sms_authority) {
		this.send_sms_authority = send_sms_authority;
	}

	/**
	 * This pair reads and writes rank_order; no separate sortkey field exists, so setting a
	 * sortkey replaces the server order value.
	 */
	public String getSortkey() {
		return rank_order;
	}

	public void setSortkey(String rank_order) {
		this.rank_order = rank_order;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	/**
	 * Set separately from the sortkey; nothing here keeps the two in step.
	 */
	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	/**
	 * A String here, although RelationTeam stores department ids as int.
	 */
	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}
}
