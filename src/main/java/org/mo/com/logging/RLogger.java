package org.mo.com.logging;

/**
 * <T>日志工具。</T>
 */
public class RLogger
{
   /**
    * <T>获得类的日志输出。</T>
    * 
    * @param clazz 类
    * @return 日志输出
    */
   public static ILogger find(Class<?> clazz)
   {
      return new FLogger(clazz);
   }
}
