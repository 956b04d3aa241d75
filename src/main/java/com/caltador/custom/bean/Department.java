/*
 * Plain data holder for one department record. GetDepartmentCallBack builds an array of these from
 * the server's ReturnData and passes it to SQLiteDBUserInfo.updateDepartment. Identifiers and the
 * order value are strings, while the image, manager, grade and flag values are ints.
 */
package com.caltador.custom.bean;

public class Department {
	private String department_id;
	private String department_name;
	private String full_name;
	/**
	 * The int fields here and below are primitives, so a value that is never set reads as 0, not
	 * null, and 0 cannot be told apart from a real zero.
	 */
	private int image_id;
	private String parent_department_id;
	private int manager_person_id;
	private int send_message_grade;
	private int zbms;
	private int bmrs;
	/**
	 * department_order is a String, so any comparison on it is textual: "10" sorts before "9".
	 */
	private String department_order;
	/**
	 * deleteFlag starts at 0 until a setter or parser assigns it.
	 */
	private int deleteFlag;
	
	public String getDepartment_id() {
		return department_id;
	}
	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
	public String getFull_name() {
		return full_name;
	}
	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}
	public String getParent_department_id() {
		return parent_department_id;
	}
	public void setParent_department_id(String parent_department_id) {
		this.parent_department_id = parent_department_id;
	}
	public int getImage_id() {
		return image_id;
	}
	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}
	public int getManager_person_id() {
		return manager_person_id;
	}
	public void setManager_person_id(int manager_person_id) {
		this.manager_person_id = manager_person_id;
	}
	public int getSend_message_grade() {
		return send_message_grade;
	}
	public void setSend_message_grade(int send_message_grade) {
		this.send_message_grade = send_message_grade;
	}
	public String getDepartment_order() {
		return department_order;
	}
	public void setDepartment_order(String department_order) {
		this.department_order = department_order;
	}
	public int getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	public int getBmrs() {
		return bmrs;
	}
	public void setBmrs(int bmrs) {
		this.bmrs = bmrs;
	}
	public int getZbms() {
		return zbms;
	}
	public void setZbms(int zbms) {
		this.zbms = zbms;
	}
	
}
