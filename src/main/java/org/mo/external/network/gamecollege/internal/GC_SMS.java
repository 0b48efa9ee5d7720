/*
 * Holds the fixed account and request values for the SMS form and builds its validate field. It
 * hashes code, business, mobile, message and key with RMd5.encode, then hashes the key joined with
 * that digest, lowercasing each input first.
 */
package org.mo.external.network.gamecollege.internal;

import org.mo.com.encoding.RMd5;

public class GC_SMS
{

   // ============================================================
   // <T>内部常量</T>
   // ============================================================

   public static final String USER_CODE = "YOUR_USER_CODE";

   public static final String APP_KEY = "YOUR_APP_KEY";

   public static final String BUSINESS = "dove";

   public static final String ACTION = "send";

   public static String buildValidate(String mobile,String msg)
   {
      String s1 = USER_CODE + BUSINESS + mobile + msg + APP_KEY;
      String m1 = getMD5(s1);
      String s2 = APP_KEY + m1;
      return getMD5(s2);
   }

   private static String getMD5(String input)
   {
      return RMd5.encode(input.toLowerCase());
   }
}
