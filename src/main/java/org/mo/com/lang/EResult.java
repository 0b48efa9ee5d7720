/*
 * Two-valued outcome returned by the instant-messaging connection and channel operations.
 */
package org.mo.com.lang;

/**
 * <T>操作结果。</T>
 */
public enum EResult
{
   Success,
   Failure
}
