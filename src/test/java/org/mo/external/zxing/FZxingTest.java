/*
 * Tests the FZxing round trip and its failure paths. A URL containing non-ASCII text, written to
 * an output file with a Chinese name, must decode back unchanged even though a solid logo covers
 * the centre of the code. A missing logo makes encode return false, and a missing image makes
 * decode return null.
 */
package org.mo.external.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FZxingTest
{
   @Rule
   public TemporaryFolder _folder = new TemporaryFolder();

   @Test
   public void encodesUnderSolidLogoAndDecodesBack() throws Exception
   {
      // A new RGB image is all black: the logo hides the code's centre.
      File logo = new File(_folder.getRoot(), "logo.jpg");
      // TYPE_INT_RGB has no alpha channel, so the logo is fully opaque where it is drawn.
      ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "jpg", logo);
      String image = new File(_folder.getRoot(), "二维码.jpg").getPath();
      String url = "http://127.0.0.1/示例?id=1";
      FZxing zxing = new FZxing();
      assertTrue(zxing.encode(url, image, logo.getPath()));
      assertEquals(url, zxing.decode(image));
   }

   @Test
   public void missingLogoOrImageFails()
   {
      File missing = new File(_folder.getRoot(), "missing.jpg");
      FZxing zxing = new FZxing();
      // ImageIO.read throws for a file that cannot be read, and encode catches this and returns
      // false.
      assertFalse(zxing.encode("text", new File(_folder.getRoot(), "out.jpg").getPath(), missing.getPath()));
      // decode catches the same read failure, logs it and returns null.
      assertNull(zxing.decode(missing.getPath()));
   }
}
