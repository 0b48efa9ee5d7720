package org.mo.external.network.cyou.dove;

import java.net.InetAddress;

import org.mo.external.network.gamecollege.internal.FCyouSmsSender;

/**
 * Sends SMS through the dove gateway. The gateway URL is read from the system property dove.url;
 * without it, send refuses with "url is empty.".
 */
public class FDoveSmsSender
      extends
         FCyouSmsSender
{
   /**
    * 设置发送器
    * 
    * @eninfo 设置发送器
    * @cninfo 设置发送器
    * @param localAddress 本机地址，为空时由系统选择
    */
   public void setup(InetAddress localAddress)
   {
      setAddress(localAddress);
      setUrl(System.getProperty("dove.url"));
   }
}
