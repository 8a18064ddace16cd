/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface, which no registry serves.
 * Only the members that unnamed.SmsPayment calls. No connection implements it here:
 * MicroEmulator has no "sms:" protocol, so Connector.open("sms://...") fails and every
 * purchase stays unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    TextMessage newMessage(String type);

    void send(TextMessage msg) throws IOException, InterruptedIOException;
}
