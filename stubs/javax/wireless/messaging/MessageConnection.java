// Stand-in for the JSR-120 Wireless Messaging API: only the members this game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** The connection that Connector.open("sms://ADDRESS") returns. */
public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
