/*
 * Mutable holder of the host, port and domain passed to IImConnection.connect, filled through
 * setters before the call; the port is 0 until it is set.
 */
package org.mo.eng.instantmessag;

/**
 * <T>连接参数。</T>
 */
public class SImConnectParams
{
   // 主机地址
   protected String _host;

   // 端口
   protected int _port;

   // 域名
   protected String _domain;

   public String host()
   {
      return _host;
   }

   public void setHost(String host)
   {
      _host = host;
   }

   public int port()
   {
      return _port;
   }

   public void setPort(int port)
   {
      _port = port;
   }

   public String domain()
   {
      return _domain;
   }

   public void setDomain(String domain)
   {
      _domain = domain;
   }
}
