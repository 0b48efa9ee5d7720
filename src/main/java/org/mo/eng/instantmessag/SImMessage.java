/*
 * Holds one message text, which is null until setText is called.
 */
package org.mo.eng.instantmessag;

/**
 * <T>即时通讯消息。</T>
 */
public class SImMessage
{
   // 消息内容
   protected String _text;

   public String text()
   {
      return _text;
   }

   public void setText(String text)
   {
      _text = text;
   }
}
