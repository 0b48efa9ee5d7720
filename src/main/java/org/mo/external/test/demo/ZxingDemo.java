/*
 * Writes a QR code for a URL as an image in the user's home directory, passing logo.jpg from that
 * directory, then decodes the image just written.
 */
package org.mo.external.test.demo;

import javax.swing.filechooser.FileSystemView;

import org.mo.external.zxing.FZxing;

public class ZxingDemo {
	/**
	 * 程序入口
	 */
	public static void main(
			String[] p_args){
		// 获取zxing对象
		FZxing tZxing = new FZxing();

		// 生成二维码
		String tOutputPath = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
		String tOutputImage = "示例学院二维码.jpg";
		String tUrl = "http://www.cnblogs.com/";
		tZxing.encode(tUrl, tOutputPath + "/" + tOutputImage, tOutputPath + "/" + "logo.jpg");

		// 解码二维码
		tZxing.decode(tOutputPath + "/" + tOutputImage);
	}
}
