/*
 * Carries one directory or object row as three mutable fields with no checks; toString renders
 * each field on its own labelled line for logs and tests.
 */
package com.hh.frame.dirobj.bean;

/**
 * 目录或对象表中的一行：主键、名称和父目录id
 */
public class DbObjBean {

	/**
	 * 主键
	 */
	private int id;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 父目录id
	 */
	private int parentId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Each line ends in \n after a fixed label, so subclasses append their own lines and
		// LinkToolTest can compare the whole text exactly.
		sb.append(String.format("id=======%s\n", id));
		sb.append(String.format("name=======%s\n", name));
		sb.append(String.format("parentId=======%s\n", parentId));
		return sb.toString();
	}

}
