/*
 * Tests the dove SMS sender and the IM sender against an HTTP server inside the test process.
 * JUnit builds a fresh instance for each test, so every test starts with an empty _form and its
 * own server. Because the server replies with the path and the action it received, the senders'
 * reply codes show which URL and which action they used.
 */
package org.mo.external.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mo.external.network.cyou.dove.FDoveSmsSender;
import org.mo.external.network.gamecollege.internal.FCyouImSender;
import org.mo.external.network.gamecollege.internal.GC_SMS;

/**
 * The SMS and IM senders against a local HTTP server that records the last form it was posted and
 * answers with the path and action it saw.
 */
public class HttpSendersTest
{
   private HttpServer _server;

   private Map<String, String> _form = new HashMap<String, String>();

   private String _url;

   @Before
   public void start() throws Exception
   {
      // Port 0 lets the system pick any free loopback port.
      _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      _server.createContext("/", exchange -> {
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         for (String pair : body.split("&")) {
            // The limit of 2 splits at the first '=' only, so the value stays whole.
            String[] field = pair.split("=", 2);
            _form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
         }
         // For example, a post to /sms with action=send is answered "/sms send", which the tests
         // compare with getSendCode.
         byte[] answer = (exchange.getRequestURI().getPath() + " " + _form.get("action")).getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, answer.length);
         exchange.getResponseBody().write(answer);
         exchange.close();
      });
      _server.start();
      // The port is read back because it was chosen by the system.
      _url = "http://127.0.0.1:" + _server.getAddress().getPort();
   }

   @After
   public void stop()
   {
      _server.stop(0);
      // Runs even when a test fails midway, so no later test sees a stale dove.url.
      System.clearProperty("dove.url");
   }

   private static String md5(String value) throws Exception
   {
      // Lower-cases the input before hashing its UTF-8 bytes, and HexFormat.of() prints lower-case
      // hex, the same steps GatewayStub uses to rebuild the signature.
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(value.toLowerCase().getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   public void doveSenderPostsSignedSmsToConfiguredUrl() throws Exception
   {
      System.setProperty("dove.url", _url + "/sms");
      FDoveSmsSender sender = new FDoveSmsSender();
      sender.setSendInfo("你好 World", "13900001234");
      // setup reads dove.url at this point, so the property has to be set first.
      sender.setup(null);
      assertTrue(sender.send());
      assertEquals("/sms send", sender.getSendCode());
      assertEquals("13900001234", _form.get("mobile"));
      assertEquals("你好 World", _form.get("message"));
      // The expected validate value is nested: an inner hash of the user code, "dove", the mobile
      // number, the message and the key, then a hash of the key followed by that inner hex.
      String inner = md5(GC_SMS.USER_CODE + "dove" + "13900001234" + "你好 World" + GC_SMS.APP_KEY);
      assertEquals(md5(GC_SMS.APP_KEY + inner), _form.get("validate"));

      // Calling setup again without the property leaves the sender without a URL, so send fails
      // and the send code is empty.
      System.clearProperty("dove.url");
      sender.setup(null);
      assertFalse(sender.send());
      assertEquals("", sender.getSendCode());
   }

   @Test
   public void imSenderConnectsAndPushesToItsTwoUrls()
   {
      FCyouImSender sender = new FCyouImSender();
      sender.setSendInfo(7, 8, "bob", "你好 & bye");
      // Before setUrl the sender has no URLs, so connect returns null and send fails.
      assertNull(sender.connect());
      assertFalse(sender.send());

      sender.setUrl(_url + "/conn", _url + "/push");
      // connect posts getImConn to the first URL, and send posts pushMessage to the second.
      assertEquals("/conn getImConn", sender.connect());
      assertTrue(sender.send());
      assertEquals("/push pushMessage", sender.getSendCode());
      assertEquals("7", _form.get("SourceId"));
      assertEquals("8", _form.get("TargetId"));
      assertEquals("bob", _form.get("TargetPassport"));
      // The '&' and the Chinese text arrive intact only because the sender URL-encodes the form
      // values; otherwise the server's split on '&' would cut the text apart.
      assertEquals("你好 & bye", _form.get("Text"));
   }
}
