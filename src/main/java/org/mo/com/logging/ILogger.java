/*
 * Logging contract at four levels, each taking the caller, its method name and a parameterised
 * message; error also has an overload that carries a throwable.
 */
package org.mo.com.logging;

/**
 * <T>日志接口。</T>
 * <P>消息中的{1}、{2}...依次替换为参数。</P>
 */
public interface ILogger
{
   void debug(Object sender, String method, String message, Object... params);

   void info(Object sender, String method, String message, Object... params);

   void warn(Object sender, String method, String message, Object... params);

   void error(Object sender, String method, Throwable throwable, String message, Object... params);

   void error(Object sender, String method, String message, Object... params);
}
