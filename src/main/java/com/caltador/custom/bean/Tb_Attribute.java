/*
 * Data holder for one extended attribute definition plus, when queried for a person, that person's
 * value. Every field except deleteFlag has a setter; deleteFlag has only a getter and stays 0
 * unless filled from outside the setters.
 */
package com.caltador.custom.bean;

/**
 * 人员的扩展属性定义（tb_Tb_Attribute），getTb_Attribute 查询时带上该人员的属性值 value
 */
public class Tb_Attribute {
	private int attribute_id;
	private String attribute_name;
	private String attribute_type;
	private String attribute_order;
	private int deleteFlag;
	private String value;

	public int getAttribute_id() {
		return attribute_id;
	}

	public void setAttribute_id(int attribute_id) {
		this.attribute_id = attribute_id;
	}

	public String getAttribute_name() {
		return attribute_name;
	}

	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}

	public String getAttribute_type() {
		return attribute_type;
	}

	public void setAttribute_type(String attribute_type) {
		this.attribute_type = attribute_type;
	}

	public String getAttribute_order() {
		return attribute_order;
	}

	public void setAttribute_order(String attribute_order) {
		this.attribute_order = attribute_order;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * null until set; it belongs to the queried person, not to the attribute definition.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
