/*
 * Posts URL-encoded UTF-8 forms over HTTP to one of two configured addresses. connect() sends only
 * the action getImConn to the connect URL. send() sends pushMessage to the send URL, with the
 * source id, target id, target passport and text. Callers first set the URLs with setUrl and may
 * set a local address with setAddress, then fill the message with setSendInfo before calling send.
 * Each request resets _sendCode and builds its own HttpClient, which is closed afterwards. The
 * response body of the last successful request stays in _sendCode for getSendCode.
 */
package org.mo.external.network.gamecollege.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.mo.com.lang.RString;
import org.mo.com.logging.ILogger;
import org.mo.com.logging.RLogger;

public class FCyouImSender
{
   private static ILogger _logger = RLogger.find(FCyouImSender.class);

   /**
    * The four message fields are filled only by setSendInfo and read only when send() builds its
    * form; unset ids go out as "0".
    */
   protected long _sourceId;

   protected long _targetId;

   protected String _targetPassport;

   protected String _text;

   /**
    * When null, no local address is set on the request config, so the HTTP client picks the
    * outgoing interface itself.
    */
   private InetAddress _localAddress = null;

   // 发送状态
   private String _sendCode = "";

   /**
    * send() posts to _sendUrl and connect() posts to _connUrl; an empty value makes the matching
    * call fail before any network work.
    */
   private String _sendUrl;

   private String _connUrl;

   /**
    * 发送状态
    * 
    * @eninfo 获取发送状态
    * @cninfo 获取发送状态
    * @return 发送状态
    */
   public String getSendCode()
   {
      // Empty after any reset, so it stays empty when the last request failed or its response had
      // no entity.
      return _sendCode;
   }

   /**
    * 设置本机地址
    * 
    * @eninfo 设置本机地址
    * @cninfo 设置本机地址
    * @param localAddress 本机地址
    */
   public void setAddress(InetAddress localAddress)
   {
      // Clears the previous response so a code from an older configuration is not read after the
      // change.
      reset();
      // 设置本机Ip地址
      _localAddress = localAddress;
   }

   /**
    * 设置服务器地址
    * 
    * @eninfo 设置服务器地址
    * @cninfo 设置服务器地址
    * @param connUrl 连接地址
    * @param sendUrl 发送地址
    */
   public void setUrl(String connUrl, String sendUrl)
   {
      reset();
      // 设置服务器地址
      _connUrl = connUrl;
      _sendUrl = sendUrl;
   }

   /**
    * 设置发送信息
    * 
    * @eninfo 设置发送信息
    * @cninfo 设置发送信息
    * @param sourceId 发送者编号
    * @param targetId 接收者编号
    * @param targetPassport 接收者帐号
    * @param text 消息内容
    */
   public void setSendInfo(long sourceId,long targetId, String targetPassport, String text)
   {
      // Unlike the other setters this does not call reset, so the last response code survives a
      // new message setup.
      _sourceId = sourceId;
      _targetId = targetId;
      _targetPassport = targetPassport;
      _text = text;
   }

   /**
    * 连接
    * 
    * @eninfo 连接
    * @cninfo 连接
    * @return 返回内容，失败时为空
    */
   public String connect()
   {
      // 生成发送参数
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // Returns the response body when one arrives, which may be an empty string. Returns null
      // when the connect URL is empty, encoding fails, the request throws, or the response has no
      // entity.
      params.add(new BasicNameValuePair("action", "getImConn"));

      // 执行发送方法
      if(send(_connUrl, params)){
         return _sendCode;
      }
      return null;
   }

   /**
    * 发送消息
    * 
    * @eninfo 发送消息
    * @cninfo 发送消息
    * @return 是否成功
    */
   public boolean send()
   {
      // 生成发送参数
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("action", "pushMessage"));
      params.add(new BasicNameValuePair("SourceId", Long.toString(_sourceId)));
      params.add(new BasicNameValuePair("TargetId", Long.toString(_targetId)));
      params.add(new BasicNameValuePair("TargetPassport", _targetPassport));
      params.add(new BasicNameValuePair("Text", _text));

      // 执行发送方法
      return send(_sendUrl, params);
   }

   /**
    * 发送消息
    * 
    * @eninfo 发送消息
    * @cninfo 发送消息
    * @return 是否成功
    */
   private boolean send(String url, List<NameValuePair> params)
   {
      // Clearing first means every failure path below leaves _sendCode empty rather than holding
      // the previous response.
      reset();
      // 检查发送地址
      if (RString.isEmpty(url)) {
         pushLog("send", "url is empty.");
         return false;
      }

      UrlEncodedFormEntity urlEntity = null;
      // With a null list urlEntity stays null, and the post is then sent without a body.
      if (params != null) {
         try {
            urlEntity = new UrlEncodedFormEntity(params, "utf-8");
         }
         catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
         }
      }

      // 建立请求设置
      RequestConfig.Builder requestBuilder = RequestConfig.custom();
      if (_localAddress != null) {
         requestBuilder.setLocalAddress(_localAddress);
      }
      // Both limits are 3000 ms: one for opening the connection and one for waiting on data from
      // the socket.
      requestBuilder.setConnectTimeout(3000);
      requestBuilder.setSocketTimeout(3000);
      RequestConfig config = requestBuilder.build();

      // 创建请求连接
      HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
      httpClientBuilder.setDefaultRequestConfig(config);
      // A new client is built for every call and closed in the finally block, so no connection is
      // shared between requests.
      CloseableHttpClient closeableHttpClient = httpClientBuilder.build();

      boolean sendResult = false;
      try {
         // 请求
         HttpPost httpPost = new HttpPost(url);
         httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
         httpPost.setEntity(urlEntity);
         HttpResponse httpResponse = closeableHttpClient.execute(httpPost);

         // 分析返回
         HttpEntity entity = httpResponse.getEntity();
         // Success only needs a response with an entity; the HTTP status code is never checked, so
         // an error page also counts.
         if (entity != null) {
            // 获得返回字节流
            InputStream resultIS = entity.getContent();
            _sendCode = readString(resultIS);
            sendResult = true;
         }
      }
      catch (Exception e) {
         // Any failure here, including a timeout, is printed and logged at warn level, and
         // sendResult stays false.
         e.printStackTrace();
         pushLog("send", e.toString());
      }
      finally {
         try {
            closeableHttpClient.close();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
      }
      return sendResult;
   }

   private void pushLog(String method, String msg, Object... parameters)
   {
      _logger.warn(this, method, msg, parameters);
   }

   /**
    * 读取流数据
    * 
    * @eninfo 读取流数据
    * @cninfo 读取流数据
    * @param input 数据流
    * @return 字符串值
    */
   private static String readString(InputStream input)
   {
      // Bytes are gathered in full before decoding, so a UTF-8 character split across two
      // 1024-byte reads still decodes whole.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] b = new byte[1024];
      int len = 0;
      try {
         // The loop ends when read returns 0 or -1. On an IOException the result is an empty
         // string, which send() still stores and reports as success.
         while ((len = input.read(b)) > 0) {
            out.write(b, 0, len);
         }
         return out.toString("utf-8");
      }
      catch (IOException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * 重置连接状态
    * 
    * @eninfo 重置连接状态
    * @cninfo 重置连接状态
    */
   private void reset()
   {
      // 清空状态
      _sendCode = "";
   }
}
