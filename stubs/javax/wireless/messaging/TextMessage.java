/*
 * Stand-in for the JSR-120 (Wireless Messaging API) text message, which no registry serves.
 * Only the members that unnamed.SmsPayment calls.
 */
package javax.wireless.messaging;

public interface TextMessage {

    void setAddress(String addr);

    void setPayloadText(String data);
}
