/*
 * String constants shared by the splash and guide screens for assets and preferences.
 */
package com.valbebex;

public class Constant {
	
	/**引导图页路径*/
	public final static String GUIDE_PATH = "images/guide";
	/**引导图页标识*/
	public final static String PRE_HELP_FLAG = "helpFlag";
	/**缓存文件名称*/
	public final static String PRE_NAME = "PhoneGap";
	
}
