/*
 * Adds a text body to the row bean; toString emits the three parent lines first, then the txt
 * line.
 */
package com.hh.frame.dirobj.bean;

/**
 * Adds the object's text to DbObjBean.
 */
public class ObjBean extends DbObjBean {

	/**
	 * 对象内容
	 */
	private String txt;

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(String.format("txt=======%s\n", txt));
		return sb.toString();
	}

}
