/*
 * Stand-in for the outside SMS gateway and IM server that FCyouSmsSender, FDoveSmsSender and
 * FCyouImSender post to. Not the real servers: it checks and records what it receives on loopback.
 * Run: java stubs/GatewayStub.java PORT USER_CODE APP_KEY
 * It takes UTF-8 form POSTs on any path and dispatches on the field "action":
 *   send         an SMS; code must be USER_CODE and validate must match the GC_SMS rule with APP_KEY
 *   getImConn    hands out a new connection number
 *   pushMessage  records SourceId, TargetId, TargetPassport and Text, answers its sequence number
 */
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GatewayStub
{
   private static String _userCode;

   private static String _appKey;

   private static AtomicInteger _smsCount = new AtomicInteger();

   private static AtomicInteger _connectionCount = new AtomicInteger();

   private static AtomicInteger _messageCount = new AtomicInteger();

   public static void main(String[] args) throws IOException
   {
      _userCode = args[1];
      _appKey = args[2];
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
      server.createContext("/", GatewayStub::handle);
      server.start();
      System.out.println("Gateway stand-in on http://127.0.0.1:" + args[0] + "/");
   }

   private static void handle(HttpExchange exchange) throws IOException
   {
      Map<String, String> form = new HashMap<String, String>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
         int index = pair.indexOf('=');
         if (index > 0) {
            form.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
         }
      }
      String answer;
      String action = String.valueOf(form.get("action"));
      if (action.equals("send")) {
         answer = sms(form);
      }
      else if (action.equals("getImConn")) {
         answer = "connection " + _connectionCount.incrementAndGet();
      }
      else if (action.equals("pushMessage")) {
         answer = push(form);
      }
      else {
         answer = "refused: unknown action " + action;
      }
      System.out.println(action + ": " + answer);
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(answer.startsWith("refused") ? 403 : 200, bytes.length);
      try (OutputStream output = exchange.getResponseBody()) {
         output.write(bytes);
      }
   }

   private static String sms(Map<String, String> form)
   {
      String missing = missing(form, "mobile", "message", "code", "business", "validate");
      if (missing != null) {
         return missing;
      }
      if (!form.get("code").equals(_userCode)) {
         return "refused: unknown user code " + form.get("code");
      }
      String inner = md5(_userCode + form.get("business") + form.get("mobile") + form.get("message") + _appKey);
      if (!md5(_appKey + inner).equals(form.get("validate"))) {
         return "refused: validate does not match";
      }
      System.out.println("SMS to " + form.get("mobile") + ": " + form.get("message"));
      return "accepted sms " + _smsCount.incrementAndGet() + " to " + form.get("mobile");
   }

   private static String push(Map<String, String> form)
   {
      String missing = missing(form, "SourceId", "TargetId", "TargetPassport", "Text");
      if (missing != null) {
         return missing;
      }
      System.out.println("IM from " + form.get("SourceId") + " to " + form.get("TargetId") + " (" + form.get("TargetPassport") + "): " + form.get("Text"));
      return "pushed message " + _messageCount.incrementAndGet();
   }

   private static String missing(Map<String, String> form, String... names)
   {
      for (String name : names) {
         if (!form.containsKey(name)) {
            return "refused: missing " + name;
         }
      }
      return null;
   }

   // The GC_SMS rule hashes each string lower-cased, as 32 lower-case hex digits of its UTF-8 MD5.
   private static String md5(String value)
   {
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(value.toLowerCase().getBytes(StandardCharsets.UTF_8));
         return String.format("%032x", new BigInteger(1, digest));
      }
      catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
}
