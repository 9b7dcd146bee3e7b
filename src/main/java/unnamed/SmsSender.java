/*
 * Sends one text message on a background thread that starts as soon as the object is built, then
 * reports the outcome to the NetMIDlet.
 */
package unnamed;

import JalbeRia.NetMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{

	private  NetMIDlet m = null;
	
	private String message = "";
	
	private String address = "";
	
	public SmsSender(NetMIDlet m, String address, String message)
	{
		this.m = m;
		this.address = address;
		this.message = message;
	
		new Thread(this).start();
	}
	
	public final void run() {
		MessageConnection conn = null;
		 
		try
		{
			conn =(MessageConnection)Connector.open(this.address);
			TextMessage ms = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
			// The same address string opens the connection and addresses the message.
			ms.setAddress(address);
	  
			ms.setPayloadText(this.message);
	 
			conn.send(ms);
	 		
			// Confirm runs only after send returns.
			m.Confirm();
		}
		catch(Throwable e)
        {
          // Any Throwable from opening, casting or sending goes to ShowError.
          m.ShowError(e);
        }
		 
		// The connection is closed whether or not sending succeeded, and a close error is reported
		// as well.
		if(conn!=null){
		try
		{
		  conn.close();
		}
		  catch(IOException e)
		  {
		    m.ShowError(e);
		  }
		}
	}
}
