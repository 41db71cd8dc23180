// Stand-in for the JSR-120 Wireless Messaging API: only the members this game calls.
package javax.wireless.messaging;

/** A message made by a MessageConnection. */
public interface Message {
}
