/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package org.mo.com.encoding;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <T>MD5编码工具。</T>
 */
public class RMd5
{
   /**
    * <T>计算字符串UTF-8字节的MD5值。</T>
    * 
    * @param value 字符串
    * @return 32位小写十六进制字符串
    */
   public static String encode(String value)
   {
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
         // Signum 1 reads the 16 bytes as a non-negative number, and %032x pads leading zeros so
         // every digest gives 32 lower-case digits.
         return String.format("%032x", new BigInteger(1, digest));
      }
      catch (NoSuchAlgorithmException e) {
         // Every Java platform must provide MD5, so this exception is rethrown unchecked.
         throw new IllegalStateException(e);
      }
   }
}
