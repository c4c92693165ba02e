/*
 * Holds key names for the user's name, password and UserInfo JSON string.
 */
package com.cn.obrenix.constants;

public class Constants {
	/**用户名对应的key*/
	public static final String KEY_USER_NAME = "user_name";

	/**用户密码对应的key*/
	public static final String KEY_USER_PWD = "user_pwd";
	
	/**UserInfo Json字符串对应的key*/
	public static final String KEY_USER_INFO = "user_info";
}
