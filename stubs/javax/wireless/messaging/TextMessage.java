/*
 * Stand-in for the WMA (JSR-120) interface, which MicroEmulator does not ship:
 * only what the game calls. Part of the SMS network stand-in (see README).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    public String getPayloadText();

    public void setPayloadText(String text);
}
