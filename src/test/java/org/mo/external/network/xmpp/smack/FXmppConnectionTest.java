/*
 * Integration tests of FXmppConnection against a local XMPP server. They cover account creation
 * and login, chat delivery between two accounts, reuse of a connection object after reconnecting,
 * and failure on a closed port, on a domain without TLS, for a duplicate account and for a wrong
 * password. Every connection created through the helpers is recorded and then disconnected after
 * the test.
 */
package org.mo.external.network.xmpp.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.mo.com.lang.EResult;
import org.mo.eng.instantmessag.IImChatChannel;
import org.mo.eng.instantmessag.SImAccountParams;
import org.mo.eng.instantmessag.SImConnectParams;
import org.mo.eng.instantmessag.SImLoginParams;

/**
 * Needs the XMPP server of stubs/prosody.sh on 127.0.0.1:5222, domain "gc".
 */
public class FXmppConnectionTest
{
   /**
    * The nanoTime suffix keeps account names new on each run, because creating an account that
    * already exists fails.
    */
   private String _name = "test" + System.nanoTime();

   private List<FXmppConnection> _connections = new ArrayList<FXmppConnection>();

   @After
   public void disconnect()
   {
      // Runs after each test, whether it passes or fails, so no session stays open on the server.
      for (FXmppConnection connection : _connections) {
         connection.disconnect();
      }
   }

   private EResult connect(FXmppConnection connection, int port, String domain)
   {
      SImConnectParams params = new SImConnectParams();
      params.setHost("127.0.0.1");
      params.setPort(port);
      params.setDomain(domain);
      return connection.connect(params);
   }

   /**
    * The connection is registered for cleanup before the assertion, so it is disconnected even
    * when the expected result does not match.
    */
   private FXmppConnection connect(int port, String domain, EResult expected)
   {
      FXmppConnection connection = new FXmppConnection();
      _connections.add(connection);
      assertEquals(expected, connect(connection, port, domain));
      return connection;
   }

   private EResult login(FXmppConnection connection, String passport, String password)
   {
      SImLoginParams params = new SImLoginParams();
      params.setPassport(passport);
      params.setPassword(password);
      params.setResource("test");
      return connection.login(params);
   }

   /**
    * Creates the account and logs in on the same connection, with the fixed password "secret" and
    * resource "test", giving a session that is ready to chat.
    */
   private FXmppConnection newAccount(String passport)
   {
      FXmppConnection connection = connect(5222, "gc", EResult.Success);
      assertEquals(EResult.Success, connection.createAccount(new SImAccountParams(passport, "secret")));
      assertEquals(EResult.Success, login(connection, passport, "secret"));
      return connection;
   }

   @Test
   public void pushesChatMessageToAnotherAccount() throws Exception
   {
      BlockingQueue<String> received = new LinkedBlockingQueue<String>();
      FXmppConnection receiver = newAccount(_name + "r");
      // The listener is added before the sender exists, so it is already in place for the first
      // incoming chat; each message is queued as "from body".
      receiver.chatManager().addChatListener((chat, local) -> chat.addMessageListener((c, message) -> received.add(message.getFrom() + " " + message.getBody())));
      FXmppConnection sender = newAccount(_name + "s");

      IImChatChannel channel = sender.syncChatChannel(_name + "r@gc/test");
      // The test requires that asking twice for the same full address returns the very same
      // channel object.
      assertSame(channel, sender.syncChatChannel(_name + "r@gc/test"));
      assertEquals(EResult.Success, channel.send("hello 你好"));
      // poll waits up to ten seconds for asynchronous delivery and returns null on timeout, which
      // fails the comparison. The sender's address ends in the resource "test" that was set at
      // login.
      assertEquals(_name + "s@gc/test hello 你好", received.poll(10, TimeUnit.SECONDS));

      // After a reconnect nothing bound to the closed connection is reused.
      assertEquals(EResult.Success, connect(sender, 5222, "gc"));
      // Creating another account on the new connection before logging in again as the original one
      // checks that account creation also works after a reconnect.
      assertEquals(EResult.Success, sender.createAccount(new SImAccountParams(_name + "t", "secret")));
      assertEquals(EResult.Success, login(sender, _name + "s", "secret"));
      assertEquals(EResult.Success, sender.syncChatChannel(_name + "r@gc/test").send("again"));
      assertEquals(_name + "s@gc/test again", received.poll(10, TimeUnit.SECONDS));
   }

   @Test
   public void failsWithoutServerOrTlsWithWrongPasswordAndForExistingAccount() throws Exception
   {
      int closedPort;
      // Binding port 0 and then closing the socket leaves a port that very likely has no listener,
      // so connecting there is refused.
      try (ServerSocket socket = new ServerSocket(0)) {
         closedPort = socket.getLocalPort();
      }
      FXmppConnection refused = connect(closedPort, "gc", EResult.Failure);
      assertFalse(refused.isConnected());
      // Login on a connection that never connected is expected to return Failure rather than
      // throw.
      assertEquals(EResult.Failure, login(refused, "admin", "PASSWORD_PLACEHOLDER"));

      // A server that offers no TLS is refused before the password could go out in plain text.
      connect(5222, "notls", EResult.Failure);

      FXmppConnection connection = connect(5222, "gc", EResult.Success);
      SImAccountParams account = new SImAccountParams(_name, "secret");
      assertEquals(EResult.Success, connection.createAccount(account));
      // The second attempt for the same passport must fail because the account now exists.
      assertEquals(EResult.Failure, connection.createAccount(account));
      // The account was created with "secret", so any other password must be rejected.
      assertEquals(EResult.Failure, login(connection, _name, "wrong"));
   }
}
