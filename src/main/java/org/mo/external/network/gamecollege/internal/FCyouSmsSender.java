/*
 * Sends one SMS by posting a UTF-8 form to a single configured URL. The form carries the mobile
 * number and message from setSendInfo, fixed code, business and action values from GC_SMS, and a
 * validate digest that GC_SMS builds from the number and message. Callers set the URL, and
 * optionally a local address, then call send. The response body is kept in _sendCode for
 * getSendCode. Each send builds and closes its own HttpClient with 10-second timeouts.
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

public class FCyouSmsSender
{
   private String _message;

   private String _phoneNumber;

   /**
    * Null leaves the local address unset in the request config, so the client chooses the
    * interface.
    */
   private InetAddress _localAddress = null;

   // 发送状态
   private String _sendCode = "";

   private String _url;

   private static ILogger _logger = RLogger.find(FCyouSmsSender.class);

   /**
    * 发送状态
    * 
    * @eninfo 获取发送状态
    * @cninfo 获取发送状态
    * @return 发送状态
    */
   public String getSendCode()
   {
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
      // Clears the last response code so it cannot be mistaken for a result of the new settings.
      reset();
      // 设置本机Ip地址
      _localAddress = localAddress;
   }

   /**
    * 设置短信服务器地址
    * 
    * @eninfo 设置短信服务器地址
    * @cninfo 设置短信服务器地址
    * @param url 短信服务器地址
    */
   public void setUrl(String url)
   {
      reset();
      // 设置短信服务器地址
      _url = url;
   }

   /**
    * 设置发送信息
    * 
    * @eninfo 设置发送信息
    * @cninfo 设置发送信息
    * @param msg 短信内容
    * @param phoneNumber 手机号码
    */
   public void setSendInfo(String msg, String phoneNumber)
   {
      // These setters do not reset _sendCode; the values are only read when send() runs.
      _message = msg;
      _phoneNumber = phoneNumber;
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
      // Reset first so a failed attempt leaves _sendCode empty instead of the previous body.
      reset();

      // 检查发送地址
      if (RString.isEmpty(_url)) {
         pushLog("send", "url is empty.");
         return false;
      }

      UrlEncodedFormEntity urlEntity = null;
      // The digest covers the exact number and message sent below. A null number or message is
      // joined into it as the text "null" by string concatenation.
      String validate = GC_SMS.buildValidate(_phoneNumber, _message);

      // 生成发送参数
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("mobile", _phoneNumber));
      params.add(new BasicNameValuePair("message", _message));
      params.add(new BasicNameValuePair("code", GC_SMS.USER_CODE));
      params.add(new BasicNameValuePair("business", GC_SMS.BUSINESS));
      params.add(new BasicNameValuePair("action", GC_SMS.ACTION));
      params.add(new BasicNameValuePair("validate", validate));

      try {
         urlEntity = new UrlEncodedFormEntity(params, "utf-8");
      }
      catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
         return false;
      }

      // 建立请求设置
      RequestConfig.Builder requestBuilder = RequestConfig.custom();
      if (_localAddress != null) {
         requestBuilder.setLocalAddress(_localAddress);
      }
      // Both limits are 10000 ms, longer than the 3000 ms used by the instant-message sender.
      requestBuilder.setConnectTimeout(10000);
      requestBuilder.setSocketTimeout(10000);
      RequestConfig config = requestBuilder.build();

      // 创建请求连接
      HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
      httpClientBuilder.setDefaultRequestConfig(config);
      // A fresh client per send; the finally block closes it whether the post succeeded or threw.
      CloseableHttpClient closeableHttpClient = httpClientBuilder.build();

      boolean sendResult = false;
      try {
         // 请求
         HttpPost httpPost = new HttpPost(_url);
         httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
         httpPost.setEntity(urlEntity);
         HttpResponse httpResponse = closeableHttpClient.execute(httpPost);

         // 分析返回
         HttpEntity entity = httpResponse.getEntity();
         // Success means a response with a body arrived, stored for getSendCode. The HTTP status
         // code is not examined.
         if (entity != null) {
            // 获得返回字节流
            InputStream resultIS = entity.getContent();
            _sendCode = readString(resultIS);
            sendResult = true;
         }
      }
      catch (Exception e) {
         // Exceptions, timeouts included, are printed and logged at warn level, and send returns
         // false.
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
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] b = new byte[1024];
      int len = 0;
      try {
         // Reads 1024-byte chunks until read returns 0 or -1, then decodes everything at once as
         // UTF-8.
         while ((len = input.read(b)) > 0) {
            out.write(b, 0, len);
         }
         return out.toString("utf-8");
      }
      catch (IOException e) {
         e.printStackTrace();
         // An IOException yields an empty string, which send() stores while still returning true.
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
