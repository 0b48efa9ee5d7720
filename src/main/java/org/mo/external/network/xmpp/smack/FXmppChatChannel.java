/*
 * Wraps one Smack Chat as an instant-messaging channel. Both send methods pass plain text to the
 * chat and return Success or Failure, logging either outcome. Incoming messages delivered to
 * processMessage are only logged. A chat must be attached with setChat before sending. close()
 * closes that chat and detaches it.
 */
package org.mo.external.network.xmpp.smack;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.mo.com.lang.EResult;
import org.mo.com.lang.RString;
import org.mo.com.logging.ILogger;
import org.mo.com.logging.RLogger;
import org.mo.eng.instantmessag.FImChatChannel;
import org.mo.eng.instantmessag.SImMessage;

public class FXmppChatChannel
      extends
         FImChatChannel
      implements
         MessageListener
{
   // 日志输出
   private static ILogger _logger = RLogger.find(FXmppChatChannel.class);

   // 聊天信道
   protected Chat _chat;

   /**
    * 获得聊天信道
    * 
    * @eninfo 获得聊天信道
    * @cninfo 获得聊天信道
    * @return Chat 聊天信道
    */
   public Chat chat()
   {
      return _chat;
   }

   /**
    * 设置聊天信道
    * 
    * @eninfo 设置聊天信道
    * @cninfo 设置聊天信道
    * @param chat 聊天信道
    */
   public void setChat(Chat chat)
   {
      // Replaces any earlier chat without closing it.
      _chat = chat;
   }

   /**
    * 发送消息。
    * 
    * @eninfo 发送消息
    * @cninfo 发送消息
    * @param text 发送消息
    * @return 是否成功
    */
   @Override
   public EResult send(String text)
   {
      EResult resultCd = EResult.Failure;
      try {
         // With no chat set this throws a NullPointerException, which the catch turns into a
         // logged Failure.
         _chat.sendMessage(text);
         resultCd = EResult.Success;
         _logger.debug(this, "send", "Send message success. (text={1})", text);
      }
      catch (Exception e) {
         _logger.error(this, "send", e, "Send message failure. (text={1})", text);
      }
      return resultCd;
   }

   /**
    * 发送消息。
    * 
    * @eninfo 发送消息
    * @cninfo 发送消息
    * @param message 发送消息
    * @return 是否成功
    */
   public EResult send(SImMessage message)
   {
      EResult resultCd = EResult.Failure;
      if (message != null) {
         String text = message.text();
         // A null message or blank text returns Failure without sending or logging anything.
         if (!RString.isBlank(text)) {
            try {
               _chat.sendMessage(text);
               resultCd = EResult.Success;
               _logger.debug(this, "send", "Send message success. (text={1})", text);
            }
            catch (Exception e) {
               _logger.error(this, "send", e, "Send message failure. (text={1})", text);
            }
         }
      }
      return resultCd;
   }

   /**
    * <T>处理接收到的消息。</T>
    * 
    * @param chat 消息聊天
    * @param message 接收到的消息
    */
   public void processMessage(Chat chat, Message message)
   {
      // Smack calls this for incoming messages because FXmppConnection passes the channel as the
      // listener when it creates the chat.
      _logger.info(this, "processMessage", "Received message. (message={1})", message);
   }

   public void close()
   {
      // Nulling _chat makes a second close() do nothing, and later sends return Failure.
      if (_chat != null) {
         _chat.close();
         _chat = null;
      }
   }
}
