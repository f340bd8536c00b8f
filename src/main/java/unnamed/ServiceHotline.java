/*
 * Mutable static strings shared across the app; both phone fields start empty, and a default
 * number is set.
 */
package unnamed;

/**
 * 技术支持热线。
 */
public class ServiceHotline {

	public static String phoneNumber = "";
	public static String phoneTitle = "";
	public static String defaultPhoneNumber = "4000000000";
	/** 当前登录用户的证件号 */
	public static String cardNumber = "";
}
