/*
 * Channel that sends text and reports Success or Failure as an EResult.
 */
package org.mo.eng.instantmessag;

import org.mo.com.lang.EResult;

/**
 * <T>聊天信道接口。</T>
 */
public interface IImChatChannel
{
   EResult send(String text);
}
