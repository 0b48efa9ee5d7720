package org.mo.external.zxing;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import org.mo.com.logging.ILogger;
import org.mo.com.logging.RLogger;

/**
 * Encodes text into a QR-code JPEG with a logo at its centre, and decodes such images. Error
 * correction H keeps the code readable under the logo.
 */
public class FZxing
{
   // 日志输出
   private static ILogger _logger = RLogger.find(FZxing.class);

   // 二维码图片宽高
   private static final int SIZE = 400;

   /**
    * 生成二维码
    * 
    * @eninfo 生成二维码
    * @cninfo 生成二维码
    * @param content 内容
    * @param imagePath 输出图片路径(JPEG)
    * @param logoPath 标志图片路径
    * @return 是否成功
    */
   public boolean encode(String content, String imagePath, String logoPath)
   {
      try {
         Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
         hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
         hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
         BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
         BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
         for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
               image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
         }
         // 在中心绘制标志，宽高为二维码的五分之一
         BufferedImage logo = ImageIO.read(new File(logoPath));
         if (logo == null) {
            _logger.error(this, "encode", "Logo is not an image. (logo={1})", logoPath);
            return false;
         }
         int logoSize = SIZE / 5;
         Graphics2D graphics = image.createGraphics();
         graphics.drawImage(logo, (SIZE - logoSize) / 2, (SIZE - logoSize) / 2, logoSize, logoSize, null);
         graphics.dispose();
         if (!ImageIO.write(image, "jpg", new File(imagePath))) {
            _logger.error(this, "encode", "No JPEG writer. (image={1})", imagePath);
            return false;
         }
         _logger.info(this, "encode", "Encode qrcode success. (content={1}, image={2})", content, imagePath);
         return true;
      }
      catch (Exception e) {
         _logger.error(this, "encode", e, "Encode qrcode failure. (content={1}, image={2}, logo={3})", content, imagePath, logoPath);
      }
      return false;
   }

   /**
    * 解析二维码
    * 
    * @eninfo 解析二维码
    * @cninfo 解析二维码
    * @param imagePath 图片路径
    * @return 内容，失败时为空
    */
   public String decode(String imagePath)
   {
      try {
         // A file that is not an image reads as null and fails below, in the luminance source.
         BufferedImage image = ImageIO.read(new File(imagePath));
         Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
         hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
         hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
         BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
         String text = new MultiFormatReader().decode(bitmap, hints).getText();
         _logger.info(this, "decode", "Decode qrcode success. (image={1}, text={2})", imagePath, text);
         return text;
      }
      catch (Exception e) {
         _logger.error(this, "decode", e, "Decode qrcode failure. (image={1})", imagePath);
      }
      return null;
   }
}
