/*
 * Writes log lines to standard output. Each call prints one line with the level, the simple class
 * name, the method and the message, in which {n} is replaced by the n-th parameter counted from 1.
 * All five public methods pass through output, and none of them uses the sender argument. The
 * error overload with a throwable prints its stack trace after the line.
 */
package org.mo.com.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <T>输出到标准输出的日志。</T>
 * <P>每次调用输出一行：级别、类名和方法、格式化后的消息。</P>
 */
public class FLogger
      implements
         ILogger
{
   // 参数占位符
   private static final Pattern PARAMETER = Pattern.compile("\\{(\\d{1,9})\\}");

   // 类名称
   protected String _className;

   /**
    * <T>构造日志输出。</T>
    * 
    * @param clazz 类
    */
   public FLogger(Class<?> clazz)
   {
      // Only the simple name is kept, so classes with the same simple name in different packages
      // log alike.
      _className = clazz.getSimpleName();
   }

   @Override
   public void debug(Object sender, String method, String message, Object... params)
   {
      output("DEBUG", method, message, params);
   }

   @Override
   public void info(Object sender, String method, String message, Object... params)
   {
      output("INFO", method, message, params);
   }

   @Override
   public void warn(Object sender, String method, String message, Object... params)
   {
      output("WARN", method, message, params);
   }

   @Override
   public void error(Object sender, String method, Throwable throwable, String message, Object... params)
   {
      output("ERROR", method, message, params);
      if (throwable != null) {
         throwable.printStackTrace(System.out);
      }
   }

   @Override
   public void error(Object sender, String method, String message, Object... params)
   {
      output("ERROR", method, message, params);
   }

   /**
    * <T>输出一行日志。</T>
    * 
    * @param level 级别
    * @param method 方法
    * @param message 消息，{n}为第n个参数
    * @param params 参数
    */
   protected void output(String level, String method, String message, Object... params)
   {
      Matcher matcher = PARAMETER.matcher(message);
      StringBuffer text = new StringBuffer();
      while (matcher.find()) {
         // At most nine digits match, so parseInt cannot overflow. {1} maps to params[0]; {0} or
         // an index past the end leaves the placeholder as literal text. For example, with one
         // parameter, {2} stays "{2}".
         int index = Integer.parseInt(matcher.group(1)) - 1;
         String value = (index >= 0 && index < params.length) ? String.valueOf(params[index]) : matcher.group();
         // quoteReplacement stops a $ or backslash in a parameter value from being read as a group
         // reference.
         matcher.appendReplacement(text, Matcher.quoteReplacement(value));
      }
      matcher.appendTail(text);
      System.out.println(level + " " + _className + "." + method + " - " + text);
   }
}
