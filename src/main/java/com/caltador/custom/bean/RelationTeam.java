/*
 * Holder for one person's department and position; the ids and department name can only be
 * written, and only positionName can be read back.
 */
package com.caltador.custom.bean;

/**
 * 一个人员所在的部门与职务（SQLiteDBUserInfo.getRelationTeam）
 */
public class RelationTeam {
	private int user_id;
	private int department_id;
	private int relation_id;
	private String departmentName;
	private String positionName;

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public void setRelation_id(int relation_id) {
		this.relation_id = relation_id;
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
}
