/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves: only the members that the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR-120's type constants, numberOfSegments and two-argument newMessage.
 */
public interface MessageConnection extends Connection
{
    public Message newMessage(String type);

    public void send(Message message) throws IOException;

    public Message receive() throws IOException;

    public void setMessageListener(MessageListener listener) throws IOException;
}
