/*
 * Stand-in for the JSR-120 (Wireless Messaging API) that MicroEmulator lacks:
 * only the members that the MIDlet calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
