/*
 * Stand-in for the operator's SMS network and the billing server behind the
 * short code; not a real network. MicroEmulator opens it for "sms://" URLs.
 * Every message sent is printed with its address and body, and nothing ever
 * answers a purchase (unpaid). Only a test's own call to deliver() puts a
 * message on a port, where a server connection ("sms://:PORT") receives it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
    /** Messages waiting on each port. */
    private static final Hashtable inboxes = new Hashtable();

    private String address;
    private String port;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection connection = new Connection();
        String target = name.substring("sms://".length());
        if (target.length() == 0)
        {
            throw new IOException("no address or port in " + name);
        }
        if (target.startsWith(":"))
        {
            connection.port = target.substring(1);
        }
        else
        {
            connection.address = name;
        }
        return connection;
    }

    /** Puts a text message on a port, as the network would. */
    public static void deliver(String port, String text)
    {
        TextMessage message = new Text();
        message.setPayloadText(text);
        synchronized (inboxes)
        {
            inbox(port).addElement(message);
            inboxes.notifyAll();
        }
    }

    private static Vector inbox(String port)
    {
        Vector inbox = (Vector) inboxes.get(port);
        if (inbox == null)
        {
            inbox = new Vector();
            inboxes.put(port, inbox);
        }
        return inbox;
    }

    public Message newMessage(String type)
    {
        return new Text();
    }

    public void send(Message message) throws IOException
    {
        if (address == null)
        {
            throw new IOException("no address to send to");
        }
        System.out.println("SMS stand-in: to " + address + ": " + ((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException
    {
        if (port == null)
        {
            throw new IOException("not a server connection");
        }
        synchronized (inboxes)
        {
            Vector inbox = inbox(port);
            while (inbox.isEmpty())
            {
                if (closed)
                {
                    throw new IOException("connection closed");
                }
                try
                {
                    inboxes.wait();
                }
                catch (InterruptedException e)
                {
                    throw new IOException("interrupted");
                }
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }
    }

    public void close()
    {
        synchronized (inboxes)
        {
            closed = true;
            inboxes.notifyAll();
        }
    }

    private static class Text implements TextMessage
    {
        private String text;

        public String getPayloadText()
        {
            return text;
        }

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
