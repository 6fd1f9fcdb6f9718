/*
 * Sends the owner's smsMessage as text messages on its own thread, to each non-null address slot
 * as many times as the owner's count for that slot, then either starts listening for a reply
 * through the owner or reports to the midlet.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
	private SmsController owner;

    public SmsSender(SmsController controller)
    {
    	this.owner = controller;
    }
    
    private static void closeQuietly(MessageConnection connection) 
    {
        if (connection != null) 
        {
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
    
    public final void run()
    {
        // Does nothing unless the message, port and address array exist and at least one slot is
        // set.
        if ((owner.smsMessage == null) || (owner.port == null) || (owner.addresses == null) || ((owner.addresses[0] == null) && (owner.addresses[1] == null)))
        {
            return;
        }
        // Restores the previous screen and closes any old listener before sending.
        owner.returnToScreen(true);
        int addrlen = owner.addresses.length;
        
        for (int addrIndex = 0; addrIndex < addrlen; addrIndex++)
        {
            if (owner.addresses[addrIndex] != null)
            {
                try
                {
                    switch (addrIndex)
                    {
	                    case 0:
	                        // A failed send ends the repeats for this slot, since the try wraps
	                        // the loop, but the next slot is still tried.
	                        for (int i = 0; i < owner.sendCountFirst; i++)
	                        	sendMessage(addrIndex);
	                        break;
	                    case 1:
	                        for (int i = 0; i < owner.sendCountSecond; i++)
	                        	sendMessage(addrIndex);
	                        break;
                    }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        }
        // Whether a reply is awaited depends on the midlet's c flag; a listener opened here stays
        // until returnToScreen closes it.
        if (owner.midlet.c)
        {
            System.out.println("Start Receive Waitint...");
            owner.openConnection();
        }
        else
        {
        	owner.midlet.c(0);
        }
    }
    
    public final void sendMessage(int index) throws Exception
    {
    	MessageConnection messageConnection = null;
        try
        {
        	TextMessage textMessage;
            messageConnection = (MessageConnection)Connector.open(owner.addresses[index]);
            textMessage = (TextMessage)messageConnection.newMessage("text");
            textMessage.setPayloadText(owner.smsMessage);
            messageConnection.send(textMessage);
            closeQuietly(messageConnection);
            System.out.println(new StringBuffer().append("openport=").append(owner.addresses[index]).append(" sendAddress=").append(owner.addresses[index]).append(" smsMsg=").append(owner.smsMessage).toString());
        }
        catch (Exception ex)
        {
            closeQuietly(messageConnection);
            // Rethrown as a new Exception carrying only the original's toString, after the
            // connection is closed.
            throw new Exception(ex.toString());
        }
    }
}
