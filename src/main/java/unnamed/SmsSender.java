package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase text message and waits on the wrapper's port for the
 * reply that carries the unlock code. Reports to DemoWrapper.onStateChange:
 * 1 sending, 2 sent, 3 failed, 4 code received, 5 no reply in time.
 */
public final class SmsSender implements Runnable
{
    /** How long to wait for the reply, in milliseconds. */
    public static long replyTimeout = 120000;

    public String enteredCode;

    private DemoWrapper wrapper;
    private String address;
    private String body;
    private boolean sending;
    private boolean listening;

    public SmsSender(DemoWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public final boolean isReady()
    {
        return !sending;
    }

    /**
     * Sends the body to the short code on a thread of its own.
     */
    public final void send(String shortCode, String body)
    {
        sending = true;
        this.address = "sms://" + shortCode;
        this.body = body;
        new Thread(this).start();
    }

    public final void run()
    {
        wrapper.onStateChange((byte) 1);
        try
        {
            MessageConnection out = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) out.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(body);
            out.send(message);
            out.close();
        }
        catch (Exception e)
        {
            sending = false;
            wrapper.onStateChange((byte) 3);
            return;
        }
        sending = false;
        wrapper.onStateChange((byte) 2);
        if (!listening)
        {
            listen(replyTimeout, true);
        }
    }

    /**
     * Waits on a thread of its own for the reply with the unlock code.
     */
    public final void activate()
    {
        listening = true;
        new Thread()
        {
            public final void run()
            {
                listen(replyTimeout, true);
            }
        }.start();
    }

    /**
     * Picks up a reply that arrived while the game was closed.
     */
    public final void refresh()
    {
        if (wrapper.smsRemaining > 0)
        {
            listen(0, false);
        }
    }

    private void listen(long timeout, boolean reportTimeout)
    {
        listening = true;
        Timer timer = new Timer();
        try
        {
            final MessageConnection inbox = (MessageConnection) Connector.open("sms://:" + wrapper.port);
            timer.schedule(new TimerTask()
            {
                public final void run()
                {
                    try
                    {
                        inbox.close();
                    }
                    catch (IOException e)
                    {
                        // already closed
                    }
                }
            }, timeout);
            TextMessage reply = (TextMessage) inbox.receive();
            inbox.close();
            enteredCode = reply.getPayloadText().trim();
            listening = false;
            wrapper.onStateChange((byte) 4);
        }
        catch (Exception e)
        {
            listening = false;
            if (reportTimeout)
            {
                wrapper.onStateChange((byte) 5);
            }
        }
        timer.cancel();
    }
}
