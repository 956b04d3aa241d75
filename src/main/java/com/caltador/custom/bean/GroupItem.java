/*
 * Serializable row model for grouped contact lists. One instance stands for a department, a custom
 * group, an entry inside a custom group, or a list, chosen by itemType and tested through the
 * isGroup* predicates. The overloaded constructors fill different subsets of fields: three
 * delegate to the five-argument base, and the count variant sets its fields itself. Several getter
 * and setter pairs are aliases over one field: getId and getGroupId both use groupId, getName and
 * getGroupName use groupName, getImage and getImageid use imageid.
 */
package com.caltador.custom.bean;

import java.io.Serializable;

public class GroupItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances that were already serialized readable after
	 * recompiling. Changing it makes those stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = -8638814922716992654L;

	/**
	 * 部门
	 */
	public static final int GROUP_DEPT = 1;
	/**
	 * 自定义分组
	 */
	public static final int GROUP_CUSTOM = 2;
	/**
	 * 自定义分组 条目
	 */
	public static final int GROUP_ITEM = 3;
	/**
	 * GROUP_LIST has no isGroup* predicate, so callers must compare getType() against it directly.
	 */
	public static final int GROUP_LIST = 4;

	/**
	 * Holds one of the GROUP_* values, but neither the constructors nor setItemType check the
	 * range; any int is accepted.
	 */
	private int itemType;
	private String groupId;
	private String groupName;
	private long imageid;
	private int frindSetting;
	private int childCount;
	private int creatorId;
	private String personid;
	private String phone;
	private String position;
	private String sortkey;
	/**
	 * Can only move from false to true through setDefaultFriend; no method clears it again.
	 */
	private boolean isDefaultFriend = false;
	private String summary;
	private String creatorName;
	private long createTime;
	private boolean selectState = false;
	/**
	 * Unlike the int childCount, count is a String; the count constructor fills it and leaves
	 * childCount at 0.
	 */
	private String count;
	private int mydep;
	private int type_code;
	private int dividing_line;
	private int update_photo;
	private String depId;
	private String photo_url;
	
	
	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public GroupItem() {
		super();
	}
	
	/**
	 * Base constructor that the seven-, eight- and nine-argument constructors call first, so those
	 * always set type, id, name, image and frindSetting together.
	 */
	public GroupItem(int itemType, String groupId, String groupName, long imageid,  int frindSetting) {
		super();
		this.itemType = itemType;
		this.groupId = groupId;
		this.groupName = groupName;
		this.imageid = imageid;
		this.frindSetting = frindSetting;
	}


	/**
	 * Does not delegate to the base constructor, so frindSetting, childCount and creatorId stay 0.
	 */
	public GroupItem(int itemType, String groupId, String groupName,
			long imageid, String count) {
		super();
		this.itemType = itemType;
		this.groupId = groupId;
		this.groupName = groupName;
		this.imageid = imageid;
		this.count = count;
	}
	

	public GroupItem(int itemType, String groupId, String groupName,
			long imageid,  int childCount, int frindSetting, int creatorId) {
		this(itemType, groupId, groupName, imageid, frindSetting);
		this.childCount = childCount;
		this.creatorId = creatorId;

	}

	/**
	 * personid comes before groupName here, unlike the base constructor's order. Both are Strings,
	 * so swapping them compiles without error.
	 */
	public GroupItem(int itemType, String groupId, String personid,
			String groupName, long imageid, String position, int frindSetting, String sortkey) {
		this(itemType, groupId, groupName, imageid, frindSetting);
		this.personid = personid;
		this.position = position;
		this.sortkey = sortkey;
	}
	
	/**
	 * Same as the eight-argument constructor, plus phone.
	 */
	public GroupItem(int itemType, String groupId, String personid,
			String groupName, long imageid, String position, int frindSetting, String sortkey, String phone) {
		this(itemType, groupId, groupName, imageid, frindSetting);
		this.personid = personid;
		this.position = position;
		this.sortkey = sortkey;
		this.phone = phone;
	}

	/**
	 * Each predicate checks for an exact match. An item of type GROUP_LIST, or of any unknown
	 * value, returns false from all three.
	 */
	public boolean isGroupDept() {
		return itemType == GROUP_DEPT;
	}

	public boolean isGroupCustom() {
		return itemType == GROUP_CUSTOM;
	}

	public boolean isGroupItem() {
		return itemType == GROUP_ITEM;
	}

	public boolean isDefaultFriend() {
		return isDefaultFriend;
	}

	/**
	 * Takes no argument and always sets the flag to true.
	 */
	public void setDefaultFriend() {
		isDefaultFriend = true;
	}

	public int getType() {
		return itemType;
	}

	/**
	 * Same field as getGroupId; a write through setId is seen by getGroupId, and the reverse holds
	 * too.
	 */
	public String getId() {
		return groupId;
	}

	public void setId(String id) {
		this.groupId = id;
	}

	public String getPersonId() {
		return personid;
	}

	public String getName() {
		return groupName;
	}

	public void setName(String name) {
		this.groupName = name;
	}

	public long getImage() {
		return imageid;
	}

	public void setImage(long id) {
		this.imageid = id;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getFrindSetting() {
		return frindSetting;
	}

	public String getPosition() {
		return position;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Named get rather than is, unlike isDefaultFriend, so tools that follow bean naming may list
	 * it under a different property name.
	 */
	public boolean getSelectState() {
		return selectState;
	}

	public void setSelectState(boolean selectState) {
		this.selectState = selectState;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getMydep() {
		return mydep;
	}

	public void setMydep(int mydep) {
		this.mydep = mydep;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setFrindSetting(int frindSetting) {
		this.frindSetting = frindSetting;
	}

	public String getSortkey() {
		return sortkey;
	}

	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType_code() {
		return type_code;
	}

	public void setType_code(int type_code) {
		this.type_code = type_code;
	}

	public int getDividing_line() {
		return dividing_line;
	}

	public void setDividing_line(int dividing_line) {
		this.dividing_line = dividing_line;
	}

	public int getUpdate_photo() {
		return update_photo;
	}

	public void setUpdate_photo(int update_photo) {
		this.update_photo = update_photo;
	}
}
