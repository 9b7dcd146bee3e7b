/*
 * Billing stand-in: the "sms://" connection that MicroEmulator's Connector.open
 * hands to the MIDlet (it looks up org.microemu.cldc.<protocol>.Connection).
 * The SMS billing is not ours: this stand-in answers unpaid, every send fails,
 * unless a test's own call to setPaid(true) lets it go through; a sent message
 * is then kept in sent() as "address\ntext".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static boolean paid = false;
    private static final Vector sent = new Vector();

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static Vector sent() {
        return sent;
    }

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("Оплата не прошла: SMS не отправлено");
        }
        Text text = (Text) message;
        sent.addElement(text.address + "\n" + text.payload);
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
