/*
 * Mutable record of one person's position in one department. Most fields have a getter and setter,
 * but deleteFlag, email and photo_path have only getters, so nothing in this class sets them. The
 * numeric id is the only int key; the person and department ids are kept as Strings.
 */
package com.caltador.custom.bean;

/**
 * 人员与部门的关系（职务）。字段名即服务端 getdepartmentrelation 的 JSON 键，
 * 也是 tb_relation 的列名。departmentName、parentDeptID 只由数据库查询填入。
 */
public class Relation {
	private int relation_id;
	private String user_id;
	private String department_id;
	private String position_name;
	private String rank_order;
	/** 1 表示服务端已删除 */
	private int deleteFlag;
	private String email;
	/** 工作号码，多个以 ; 分隔 */
	private String telno;
	/** 分机号 */
	private String telnet;
	private String photo_path;
	private String departmentName;
	private String parentDeptID;

	/**
	 * getId and setId read and write relation_id, so the accessor name differs from the field
	 * name.
	 */
	public int getId() {
		return relation_id;
	}

	public void setId(int relation_id) {
		this.relation_id = relation_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getRank_order() {
		return rank_order;
	}

	public void setRank_order(String rank_order) {
		this.rank_order = rank_order;
	}

	/**
	 * Java default 0 when never assigned, which is the not-deleted value.
	 */
	public int getDeleteFlag() {
		return deleteFlag;
	}

	public String getEmail() {
		return email;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

	public String getTelnet() {
		return telnet;
	}

	public void setTelnet(String telnet) {
		this.telnet = telnet;
	}

	public String getPhoto_path() {
		return photo_path;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getParentDeptID() {
		return parentDeptID;
	}

	public void setParentDeptID(String parentDeptID) {
		this.parentDeptID = parentDeptID;
	}
}
