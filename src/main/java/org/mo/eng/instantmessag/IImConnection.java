/*
 * Instant-messaging connection operations, each reporting an EResult except syncChatChannel, which
 * returns a channel for a passport.
 */
package org.mo.eng.instantmessag;

import org.mo.com.lang.EResult;

/**
 * <T>即时通讯连接接口。</T>
 */
public interface IImConnection
{
   EResult connect(SImConnectParams params);

   EResult login(SImLoginParams params);

   EResult createAccount(SImAccountParams params);

   IImChatChannel syncChatChannel(String passport);

   EResult disconnect();
}
