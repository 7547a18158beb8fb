package com.garvetia.waterever.variable;

/** WeChat OAuth endpoints; the upper-case words are replaced by the caller. */
public class InterfaceConstant {

	public static final String WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	public static final String WX_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
}
