package org.mo.eng.instantmessag;

/**
 * <T>聊天信道基类。</T>
 */
public abstract class FImChatChannel
      implements
         IImChatChannel
{
}
