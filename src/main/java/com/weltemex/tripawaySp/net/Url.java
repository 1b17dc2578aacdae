/*
 * Collects the server endpoints as static strings, built once by appending paths to host when the
 * class loads. The tripaway.server system property must be set before any code first touches Url.
 * Changing it later affects neither these constants nor HttpUtil.toServer.
 */
package com.weltemex.tripawaySp.net;

/**
 * 服务器地址：系统属性 tripaway.server 设置时用它，否则用应用的默认主机
 */
public class Url {
	public static final String host = System.getProperty("tripaway.server",
			"http://app.travelapp.example");

	/**
	 * Ends with a slash so an image name can be appended directly.
	 */
	public static final String imgHost = host + "/img/";
	public static final String ShareUrlOfUser = host + "/share/user/";

	public static final String loginUrl = host + "/api/login";
	public static final String logoutUrl = host + "/api/logout";
	public static final String login_resetPassword_Url = host + "/api/login/password";
	/** 发送验证码：account，type（register 注册、resetPassword 找回密码、bind 绑定手机或邮箱） */
	public static final String sendVerifyCode_url = host + "/api/verifyCode";
	/** 注册：account，password（加密），verifyCode，userType（personal 个人、organization 企业） */
	public static final String register_url = host + "/api/register";
	/** 检查绑定手机或邮箱的验证码：account，verifyCode */
	public static final String checkBindCode_url = host + "/api/userInfo/verifyCode";
	public static final String getUploadToken_url = host + "/api/upload/token";
	public static final String userInfo_Edit_Url = host + "/api/userInfo";
	public static final String tra = host + "/api/itinerary";
	/**
	 * Ends with a slash so a path segment can be appended; the same holds for
	 * myOrder_detaillist_url.
	 */
	public static final String tra_detail = host + "/api/itinerary/";
	public static final String dispatch_reply = host + "/api/order/dispatch/reply";
	public static final String myproduct_list_url = host + "/api/product/my";
	/** 产品详情，后接产品id */
	public static final String product_detail_url = host + "/api/product/";
	public static final String myOrder_list_url = host + "/api/order";
	public static final String myOrder_detaillist_url = host + "/api/order/";
	public static final String myOrder_refundCheck_url = host + "/api/order/refund/check";
	public static final String payment_account_url = host + "/api/account/record";
	public static final String club_meb = host + "/api/club/member";
	/**
	 * The same string as query_club_auth_info; the two differ only in the name callers use.
	 */
	public static final String club_auth_info = host + "/api/club/auth";
	public static final String query_club_auth_info = host + "/api/club/auth";
}
