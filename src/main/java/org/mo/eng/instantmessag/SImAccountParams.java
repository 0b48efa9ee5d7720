package org.mo.eng.instantmessag;

/**
 * <T>帐号参数。</T>
 */
public class SImAccountParams
{
   // 帐号
   protected String _passport;

   // 密码
   protected String _password;

   /**
    * <T>构造帐号参数。</T>
    * 
    * @param passport 帐号
    * @param password 密码
    */
   public SImAccountParams(String passport, String password)
   {
      _passport = passport;
      _password = password;
   }

   public String passport()
   {
      return _passport;
   }

   public String password()
   {
      return _password;
   }
}
