/*
 * Connects an XMPP client to a server, registers an account, logs in as a different user and sends
 * one chat message, then idles until interrupted and disconnects. Connect and login must each
 * return Success, in that order, or main returns at once without disconnecting. The result of
 * account creation is ignored.
 */
package org.mo.external.test.demo;

import org.mo.com.lang.EResult;
import org.mo.eng.instantmessag.IImConnection;
import org.mo.eng.instantmessag.SImAccountParams;
import org.mo.eng.instantmessag.SImConnectParams;
import org.mo.eng.instantmessag.SImLoginParams;
import org.mo.external.network.xmpp.smack.FXmppConnection;

public class MessagePusherDemo {
	public static void main(
			String[] p_args){
		IImConnection tConnection = new FXmppConnection();
		SImConnectParams tConnectParams = new SImConnectParams();
		// The xmpp.host system property overrides the built-in default host.
		tConnectParams.setHost(System.getProperty("xmpp.host", "10.12.20.218"));
		tConnectParams.setPort(5222);
		tConnectParams.setDomain("gc");
		if(tConnection.connect(tConnectParams) != EResult.Success){
			return;
		}
		SImAccountParams tAccountParams = new SImAccountParams("demouser5", "PASSWORD_PLACEHOLDER");
		tConnection.createAccount(tAccountParams);
		SImLoginParams tLoginParams = new SImLoginParams();
		tLoginParams.setPassport("admin");
		tLoginParams.setPassword("PASSWORD_PLACEHOLDER");
		tLoginParams.setResource("examplegc");
		if(tConnection.login(tLoginParams) != EResult.Success){
			return;
		}
		if(tConnection.syncChatChannel("demouser@gc").send("hello demouser.") != EResult.Success){
			System.out.println("MessagePusher.pushUniMessage failed.");
		}
		System.out.println("MessagePusher begin.");
		try{
			// Keeps the process and connection alive; only an interrupt leads on to disconnect
			// below.
			while(true){
				Thread.sleep(100);
			}
		} catch(InterruptedException e){
			e.printStackTrace();
			System.out.println("MessagePusher end.");
		}
		tConnection.disconnect();
	}
}
