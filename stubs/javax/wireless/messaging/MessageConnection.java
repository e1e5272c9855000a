/*
 * Stand-in for the WMA (JSR-120) interface, which MicroEmulator does not ship:
 * only what the game calls. Part of the SMS network stand-in (see README).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    public void send(Message message) throws IOException;

    public Message receive() throws IOException;
}
