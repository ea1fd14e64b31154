/*
 * WeChat app id and merchant number, read by SDK calls.
 */
package com.evdatia.LittleBell.util;

public class Constants {
   public static String WX_APP_ID = "YOUR_WX_APP_ID"; //微信支付的AppID
   public static String MCH_ID = "YOUR_MCH_ID"; //微信支付的商户号
}
