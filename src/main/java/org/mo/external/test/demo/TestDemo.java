/*
 * Scans every network interface for an IPv4 address whose first byte is 10, then sends an SMS
 * through FDoveSmsSender set up with that address and prints the outcome. All progress, including
 * each interface and address seen, goes to standard output through testLog.
 */
package org.mo.external.test.demo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.mo.external.network.cyou.dove.FDoveSmsSender;

public class TestDemo {
	/**
	 * 测试入口
	 */
	public static void main(
			String[] p_args){
		testLog("Hello World!");
		testLog("----------------------------- test method: testDoveSender() --------------------------------------");
		testDoveSender();
	}

	private static void testLog(
			String p_msg){
		System.out.println(p_msg);
	}

	/**
	 * 短信发送器测试
	 */
	private static void testDoveSender(){
		InetAddress tLocalAddr = null;

		// 获取本地ip地址
		try{
			Enumeration<NetworkInterface> tEnum = NetworkInterface.getNetworkInterfaces();
			boolean tNeedFind = true;
			// The tNeedFind flag ends both loops after the first match, because the break below
			// only leaves the inner loop.
			while(tEnum.hasMoreElements() && tNeedFind){
				NetworkInterface tNetInterface = tEnum.nextElement();
				testLog("DisplayName:" + tNetInterface.getDisplayName());
				testLog("Name:" + tNetInterface.getName());
				Enumeration<InetAddress> tIps = tNetInterface.getInetAddresses();
				while(tIps.hasMoreElements() && tNeedFind){
					InetAddress tIp = tIps.nextElement();
					testLog("IP:" + tIp.getHostAddress());

					// 判断是否为10开头的IPv4内网地址
					byte[] tAddrCode = tIp.getAddress();
					// getAddress gives 4 bytes for IPv4 and 16 for IPv6, so only IPv4 passes; for
					// example bytes 10,0,0,5 match because the first byte is 10.
					if(tAddrCode != null && tAddrCode.length == 4){
						if(tAddrCode[0] == 10){
							tLocalAddr = tIp;
							testLog("IP for send:" + tIp.getHostAddress());
							tNeedFind = false;
							break;
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			testLog("test false.");
		}

		// 创建发送器
		FDoveSmsSender tSender = new FDoveSmsSender();
		tSender.setSendInfo("hello world", "13900001234");

		// 发送消息
		testLog("--------------------- send begin --------------------------------");
		tSender.setup(tLocalAddr);
		if(tSender.send()){
			testLog("send succeed.");
		} else{
			// On failure the sender's send code is printed with the message.
			testLog("send false: " + tSender.getSendCode());
		}
		testLog("--------------------- send end ----------------------------------");
	}
}
