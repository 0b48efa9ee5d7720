/*
 * Mutable holder of the passport, password and resource passed to IImConnection.login. All three
 * fields are null until their setters run, and unlike SImAccountParams it stays changeable after
 * creation.
 */
package org.mo.eng.instantmessag;

/**
 * <T>登录参数。</T>
 */
public class SImLoginParams
{
   // 帐号
   protected String _passport;

   // 密码
   protected String _password;

   // 资源
   protected String _resource;

   public String passport()
   {
      return _passport;
   }

   public void setPassport(String passport)
   {
      _passport = passport;
   }

   public String password()
   {
      return _password;
   }

   public void setPassword(String password)
   {
      _password = password;
   }

   public String resource()
   {
      return _resource;
   }

   public void setResource(String resource)
   {
      _resource = resource;
   }
}
