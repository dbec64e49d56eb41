/*
 * URL schemes of card and bank payment apps, plus the package names of two of them, kept as shared
 * string constants.
 */
package air.kr.zimcar.ZimCarForUser.Util;

public class PaymentScheme {
    public static final String ISP = "ispmobile";
    public static final String BANKPAY = "kftc-bankpay";
    public static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";
    public static final String KB_APPCARD = "kb-acp";

    public static final String PACKAGE_ISP = "kvp.jjy.MispAndroid320";
    public static final String PACKAGE_BANKPAY = "com.kftc.bankpay.android";
}
