/*
 * Stand-in for the phone's SMS network (a device), in memory on this one device. MicroEmulator's
 * Connector.open looks up org.microemu.cldc.<scheme>.Connection, so this class serves "sms://".
 * A client address sms://<number>[:<port>] sends: the text is printed on standard output and,
 * when the address names a port, kept for this device's server connection sms://:<port>, which
 * receives it and tells its listener.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    // Messages sent to each port of this device, kept until they are received
    private static final Hashtable inboxes = new Hashtable();
    // The open server connection of each port
    private static final Hashtable servers = new Hashtable();

    private String address;
    private String port;
    private MessageListener listener;
    private boolean closed;

    private static final class Text implements TextMessage
    {
        private String payloadText;

        public String getPayloadText()
        {
            return payloadText;
        }

        public void setPayloadText(String text)
        {
            payloadText = text;
        }
    }

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        address = name;
        int colon = name.indexOf(':', "sms://".length());
        if (colon >= 0)
        {
            port = name.substring(colon + 1);
            if (name.startsWith("sms://:"))
            {
                servers.put(port, this);
            }
        }
        return this;
    }

    private static synchronized Vector inbox(String port)
    {
        Vector inbox = (Vector)inboxes.get(port);
        if (inbox == null)
        {
            inbox = new Vector();
            inboxes.put(port, inbox);
        }
        return inbox;
    }

    public Message newMessage(String type)
    {
        // The type is ignored and a text message always comes back, whereas JSR-120 gives a
        // BinaryMessage for the binary type.
        return new Text();
    }

    public void send(Message message) throws IOException
    {
        System.out.println("SMS to " + address + ": " + ((TextMessage)message).getPayloadText());
        if (port != null)
        {
            Vector inbox = inbox(port);
            synchronized (inbox)
            {
                inbox.addElement(message);
                inbox.notifyAll();
            }
            Connection server = (Connection)servers.get(port);
            if ((server != null) && (server.listener != null))
            {
                server.listener.notifyIncomingMessage(server);
            }
        }
    }

    public Message receive() throws IOException
    {
        Vector inbox = inbox(port);
        synchronized (inbox)
        {
            while (inbox.isEmpty())
            {
                if (closed)
                {
                    throw new InterruptedIOException("connection closed");
                }
                try
                {
                    inbox.wait();
                }
                catch (InterruptedException e)
                {
                    throw new InterruptedIOException(e.toString());
                }
            }
            Message message = (Message)inbox.firstElement();
            inbox.removeElementAt(0);
            return message;
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException
    {
        this.listener = listener;
        int waiting = inbox(port).size();
        for (int i = 0; (listener != null) && (i < waiting); i++)
        {
            listener.notifyIncomingMessage(this);
        }
    }

    public void close()
    {
        closed = true;
        if (port != null)
        {
            if (servers.get(port) == this)
            {
                servers.remove(port);
            }
            Vector inbox = inbox(port);
            synchronized (inbox)
            {
                inbox.notifyAll();
            }
        }
    }
}
