/*
 * Manages one Smack TCP connection to an XMPP server. connect() always drops any current
 * connection before opening a new one; login and createAccount then need that connection to be up.
 * The account and chat managers are created on first use for the current connection.
 * syncChatChannel caches one channel per passport in _chatChannels, while createChatChannel
 * returns an uncached channel each time. disconnect clears the connection, both managers and the
 * cache together, so nothing bound to an old connection is reused.
 */
package org.mo.external.network.xmpp.smack;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.mo.com.lang.EResult;
import org.mo.com.lang.FDictionary;
import org.mo.com.lang.RString;
import org.mo.com.logging.ILogger;
import org.mo.com.logging.RLogger;
import org.mo.eng.instantmessag.FImConnection;
import org.mo.eng.instantmessag.IImChatChannel;
import org.mo.eng.instantmessag.SImAccountParams;
import org.mo.eng.instantmessag.SImConnectParams;
import org.mo.eng.instantmessag.SImLoginParams;

/**
 * 即时通讯网络连接
 */
public class FXmppConnection
      extends
         FImConnection
{
   // 日志输出
   private static ILogger _logger = RLogger.find(FXmppConnection.class);

   // XMPP连接
   protected XMPPConnection _connection;

   // 账户管理器
   protected AccountManager _accountManager;

   // 聊天管理器
   protected ChatManager _chatManager;

   // 聊天信道集合
   protected FDictionary<FXmppChatChannel> _chatChannels = new FDictionary<FXmppChatChannel>(FXmppChatChannel.class);

   /**
    * 是否连接
    * 
    * @eninfo 是否连接
    * @cninfo 是否连接
    * @return 是否连接
    */
   public boolean isConnected()
   {
      // False when no connection exists, which is the state after disconnect or a failed connect.
      if (_connection != null) {
         return _connection.isConnected();
      }
      return false;
   }

   /**
    * <T>获得账户管理器</T>
    * 
    * @return 账户管理器
    */
   public AccountManager accountManager()
   {
      // Cached until disconnect clears it, so it belongs to the connection that was current when
      // it was first requested.
      if (_accountManager == null) {
         _accountManager = AccountManager.getInstance(_connection);
      }
      return _accountManager;
   }

   /**
    * <T>获得聊天管理器</T>
    * 
    * @return 聊天管理器
    */
   public ChatManager chatManager()
   {
      // Like accountManager(), the chat manager is built once per connection and cleared by
      // disconnect.
      if (_chatManager == null) {
         _chatManager = ChatManager.getInstanceFor(_connection);
      }
      return _chatManager;
   }

   /**
    * 连接到即时通讯服务器
    * 
    * @eninfo 连接到即时通讯服务器
    * @cninfo 连接到即时通讯服务器
    * @param params 连接参数
    * @return 是否成功
    */
   @Override
   public EResult connect(SImConnectParams params)
   {
      // Calling disconnect first means a failed reconnect leaves no connection, not the old one.
      EResult resultCd = EResult.Failure;

      // 断开当前连接
      disconnect();

      // 建立新的连接
      String host = params.host();
      int port = params.port();
      String domain = params.domain();
      ConnectionConfiguration connConfig = new ConnectionConfiguration(host, port, domain);
      // Presence is not sent on connect, compression is off, and Smack may reconnect on its own
      // after a drop.
      connConfig.setSendPresence(false);
      connConfig.setCompressionEnabled(false);
      connConfig.setReconnectionAllowed(true);
      // TLS is required: a server that does not offer it is refused, so the password is never sent in
      // plain text.
      connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
      // A static call that registers PLAIN at preference index 0 for SASL, so it affects every
      // Smack connection in the process.
      SASLAuthentication.supportSASLMechanism("PLAIN", 0);
      try {
         // 创建连接
         _connection = new XMPPTCPConnection(connConfig);
         // Success is returned only if the connection reports itself connected after this call.
         _connection.connect();

         // 链接成功
         if (_connection.isConnected()) {
            _logger.info(this, "connect", "Connect xmpp server success. (host={1}, port={2}, domain={3})", host, port, domain);
            resultCd = EResult.Success;
         }
      }
      catch (Exception e) {
         _logger.error(this, "connect", e, "Connect xmpp server failure. (host={1}, port={2}, domain={3})", host, port, domain);

         // 连接失败，重置所有缓冲器
         disconnect();
      }
      return resultCd;
   }

   /**
    * 登录到即时通讯服务器
    * 
    * @eninfo 登录到即时通讯服务器
    * @cninfo 登录到即时通讯服务器
    * @param params 登录参数
    * @return 是否成功
    */
   @Override
   public EResult login(SImLoginParams params)
   {
      EResult resultCd = EResult.Failure;

      // 没有连接
      if (!isConnected()) {
         // Fails at once without a connection; connect must succeed before login.
         return resultCd;
      }

      // 登录账号
      String passport = params.passport();
      String password = params.password();
      String resource = params.resource();
      try {
         // 账号登录
         _connection.login(passport, password, resource);
         resultCd = EResult.Success;
         _logger.info(this, "login", "Login xmpp server success. (passport={1}, resource={2})", passport, resource);
      }
      catch (Exception e) {
         _logger.error(this, "login", e, "Login xmpp server failure. (passport={1}, resource={2})", passport, resource);
      }
      return resultCd;
   }

   /**
    * 创建账号
    * 
    * @eninfo 创建账号
    * @cninfo 创建账号
    * @param params 账号参数
    * @return 是否成功
    */
   @Override
   public EResult createAccount(SImAccountParams params)
   {
      EResult resultCd = EResult.Failure;

      // 没有连接
      if (!isConnected()) {
         return resultCd;
      }

      // 获得账号
      String passport = params.passport();
      String password = params.password();

      // 判断是否允许创建
      AccountManager accountManager = accountManager();
      try {
         // The server is asked whether it allows registration. A refusal and an error both return
         // Failure without trying to create the account.
         if (!accountManager.supportsAccountCreation()) {
            _logger.warn(this, "createAccount", "Create account disable. (passport={1})", passport);
            return resultCd;
         }
      }
      catch (Exception e) {
         _logger.error(this, "createAccount", e, "Create account disable. (passport={1})", passport);
         return resultCd;
      }

      try {
         // 注册用户
         accountManager.createAccount(passport, password);
         resultCd = EResult.Success;
         _logger.info(this, "login", "Create account success. (passport={1})", passport);
      }
      catch (Exception e) {
         _logger.error(this, "createAccount", e, "Create account failure. (passport={1})", passport);
      }
      return resultCd;
   }

   /**
    * 创建聊天信道
    * 
    * @eninfo 创建聊天信道
    * @cninfo 创建聊天信道
    * @param passport 帐号
    * @return 聊天信道
    */
   public IImChatChannel createChatChannel(String passport)
   {
      // An empty passport returns null before any manager is created.
      if (RString.isEmpty(passport)) {
         return null;
      }

      // 创建聊天信道
      FXmppChatChannel channel = null;
      ChatManager chatManager = chatManager();
      if (chatManager != null) {
         // 创建信道
         channel = new FXmppChatChannel();
         Chat chat = chatManager.createChat(passport, channel);
         if (chat != null) {
            channel.setChat(chat);
            _logger.debug(this, "createChatChannel", "Create chat channel success. (passport={1})", passport);
         }
         else {
            // When no chat is created the caller receives null rather than a channel with no chat.
            channel = null;
            _logger.error(this, "createChatChannel", "Create chat channel failure. (passport={1})", passport);
         }
      }
      // This channel is not put into _chatChannels, so repeated calls open separate chats that the
      // caller must close.
      return channel;
   }

   @Override
   public IImChatChannel syncChatChannel(String passport)
   {
      if (RString.isEmpty(passport)) {
         return null;
      }

      // 查找存在的聊天信道
      FXmppChatChannel channel = _chatChannels.find(passport);
      if (channel == null) {
         // 创建聊天信道
         ChatManager chatManager = chatManager();
         if (chatManager != null) {
            // 创建信道
            channel = new FXmppChatChannel();
            Chat chat = chatManager.createChat(passport, channel);
            if (chat != null) {
               channel.setChat(chat);
               // Only a channel whose chat was created is cached.
               _chatChannels.set(passport, channel);
               _logger.debug(this, "syncChatChannel", "Sync chat channel success. (passport={1})", passport);
            }
            else {
               // The new channel is still returned here, with no chat attached, so its send calls
               // return Failure.
               _logger.error(this, "syncChatChannel", "Sync chat channel failure. (passport={1})", passport);
            }
         }
      }
      return channel;
   }

   /**
    * 清空连接
    * 
    * @eninfo 清空连接
    * @cninfo 清空连接
    */
   @Override
   public EResult disconnect()
   {
      EResult resultCd = EResult.Success;
      // _connection is nulled even if disconnect throws, and the managers and chat channels bound to
      // it are dropped. With no connection the result is Success.
      if (_connection != null) {
         try {
            // 退出的时候关闭连接
            _connection.disconnect();
            _logger.info(this, "connect", "Disconnect xmpp server success.");
         }
         catch (Exception e) {
            resultCd = EResult.Failure;
            _logger.error(this, "disconnect", e, "Disconnect xmpp server failure.");
         }
         _connection = null;
         _accountManager = null;
         _chatManager = null;
         // The old cache is replaced, not walked, so close() is not called on its channels.
         _chatChannels = new FDictionary<FXmppChatChannel>(FXmppChatChannel.class);
      }
      return resultCd;
   }
}
