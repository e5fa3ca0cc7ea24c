/*
 * Extends ObjBean with a flag saying whether the link maps an object, and adds that flag to the
 * parent's toString text.
 */
package com.hh.frame.dirobj.bean;

public class LinkBean extends ObjBean {
	
	public static final String ST_OBJ_PREFIX = "OBJ_ID:";
	public static final String ST_DIR_PREFIX = "DIR_ID:";
	
	/**
	 * 是否对象映射
	 */
	private boolean isObjLink;

	public boolean isObjLink() {
		return isObjLink;
	}

	public void setObjLink(boolean isObjLink) {
		this.isObjLink = isObjLink;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		// The flag goes on its own newline-terminated line after the parent's output.
		sb.append(String.format("isObjLink=======%s\n", isObjLink));
		return sb.toString();
	}
	
	

}
