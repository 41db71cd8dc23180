// Stand-in for the JSR-120 Wireless Messaging API: only the members this game calls.
package javax.wireless.messaging;

/** A text message. */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
