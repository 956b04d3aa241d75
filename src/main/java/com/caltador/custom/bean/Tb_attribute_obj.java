/*
 * Read-only holder for one person's value of one attribute; with getters only and no constructor
 * arguments, its fields keep their defaults unless filled by other means.
 */
package com.caltador.custom.bean;

/**
 * 一个人员的扩展属性值（tb_Tb_Attribute_obj）
 */
public class Tb_attribute_obj {
	private int attribute_id;
	private String user_id;
	private String value;
	private int deleteFlag;

	public int getAttribute_id() {
		return attribute_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getValue() {
		return value;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}
}
