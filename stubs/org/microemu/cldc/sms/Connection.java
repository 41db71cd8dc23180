// Billing stand-in for the sms:// connection (MicroEmulator's Connector loads the class
// org.microemu.cldc.<protocol>.Connection): it refuses every send, as for an unpaid order,
// unless a test's own call to allowSends(true) lets it record the message instead.
// It shadows the no-op class of the same name in microemu-jsr-120, which comes later on the classpath.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	/** Messages sent while allowed, each {address, text}. */
	public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

	private static volatile boolean allowed;

	private String address;

	/** For tests only: nothing else turns sending on. */
	public static void allowSends(boolean allow) {
		allowed = allow;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name.substring("sms://".length());
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	/**
	 * Type ignored: always a text message, where JSR 120 also makes binary ones.
	 */
	public Message newMessage(String type, String to) {
		Text text = new Text();
		text.setAddress(to);
		return text;
	}

	/**
	 * Fixed at 1; JSR 120 counts the segments the text needs.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		if (!allowed) {
			throw new IOException("SMS billing stand-in: send refused (unpaid)");
		}
		Text text = (Text) message;
		sent.add(new String[] {text.getAddress(), text.getPayloadText()});
	}

	public Message receive() throws IOException {
		throw new IOException("SMS billing stand-in: no messages arrive");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("SMS billing stand-in: no messages arrive");
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
