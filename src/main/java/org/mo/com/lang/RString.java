package org.mo.com.lang;

/**
 * <T>字符串工具。</T>
 */
public class RString
{
   /**
    * <T>判断字符串是否为空。</T>
    * 
    * @param value 字符串
    * @return 为null或长度为0时为真
    */
   public static boolean isEmpty(String value)
   {
      return (value == null) || value.isEmpty();
   }

   /**
    * <T>判断字符串是否为空白。</T>
    * 
    * @param value 字符串
    * @return 为null或只含空白字符时为真
    */
   public static boolean isBlank(String value)
   {
      return (value == null) || value.isBlank();
   }
}
