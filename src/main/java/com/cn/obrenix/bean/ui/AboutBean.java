/*
 * Holds a title and message for one AboutAdapter row.
 */
package com.cn.obrenix.bean.ui;

public class AboutBean {

	public AboutBean(String title, String message) {
		super();
		this.title = title;
		this.message = message;
	}

	public String title;
	public String message;
}
