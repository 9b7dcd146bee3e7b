package unnamed;

import JalbeRia.NetMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * <code>SocketClient</code> manages the socket connection for the MIDlet,
 * sending and receiving packets protected by an XOR checksum.
 *
 */

public final class SocketClient implements Runnable{
    /**
     * A non-null input is the connected flag used by isConnected.
     */
    private InputStream input;  // Connection input stream.
    public OutputStream output; // Connection output stream.
    public SocketConnection connection; // Connection.
    /**
     * Starts true so the first connect can start the reading thread.
     */
    private boolean stopped = true; // Should the connection be stoped ?

    public NetMIDlet midlet; // Midlet being used.

    private String url = "";

    // Keep-alive timer
    private Timer timer = new Timer();
    private TimeoutTask keepAlive = new TimeoutTask(this);

    private int reconnectCount = 0;

    // Thread that reads the current connection
    private Thread thread;

    private long lastSendTime = 0;
    private int sendCount = 0;

    /**
     * Constructor
     */
    public SocketClient(NetMIDlet midlet){
        this.midlet = midlet;
    }

    public static byte[] toUtf8Bytes(String value) {
        try {
            // Falls back to the platform default encoding if UTF-8 is unsupported.
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }

    public static String fromUtf8(byte[] value) {
        try {
            return new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(value);
        }
    }

    public final boolean isConnected() {
        if (input != null) {
            return true;
        }
        return false;
    }

    /**
     * The url is always replaced, but a new thread starts only when not connected. The connection
     * itself is opened on that thread, so this returns at once.
     */
    public final void connect(String host) {
        url = "socket://" + host;
        if (!isConnected()) {
            startThread();
        }
    }

    public final void sendPingIfIdle() {
        // Sends a "T" ping of kind -2 only after more than 5 s without a send.
        if (System.currentTimeMillis() - lastSendTime > 5000L) {
            sendText("T", (byte) -2);
        }
    }

    /*
     * sends message throws connection
     */
    public final void sendText(String msg, byte kind) {
        sendPacket(toUtf8Bytes(msg), kind);
    }

    /**
     * Layout is 72, payload length, kind, payload, then the XOR of the payload. Example: payload
     * "T" gives 5 bytes, [72, 1, -2, 'T', 'T']. The length lives in one signed byte, so payloads
     * must be at most 127 bytes.
     */
    public final void sendPacket(byte[] payload, byte kind) {
        // Without an open stream the packet is dropped without notice.
        if(output == null){
            return;
        }

        try{
            byte messageLength = (byte) payload.length;
            byte[] packet = new byte[messageLength + 4];
            packet[0] = 72;
            packet[1] = messageLength;
            packet[2] = kind;

            // Add message bytes
            for(int i = 0; i < packet[1]; i++){
                packet[i + 3] = payload[i];
            }

            // Add checksum
            packet[packet.length - 1] = checksum(payload);

            output.write(packet);
            output.flush();
            sendCount++;
            lastSendTime = System.currentTimeMillis();
        }catch(IOException e){
            cancelTimers();
            closeConnection();
        }catch(NullPointerException e){
        }

    }

    private void startThread(){
        if(stopped){
            thread = new Thread(this);
            stopped = false;
            thread.start();
        }
    }

    /**
     * Covers only the payload, not the header bytes.
     */
    private static byte checksum(byte[] buffer) {
        byte seed = 0;
        for (byte i = 0; i < buffer.length; i++) {
            seed ^= buffer[i];
        }
        return seed;
    }


    public final void run(){
        try{
            connection = (SocketConnection) Connector.open(url, Connector.READ_WRITE, true);
            input = connection.openDataInputStream();
            output = connection.openOutputStream();


            // Start timer for sending keep-alives
            try{
                // Every 5s.
                if(timer == null && keepAlive == null){
                    keepAlive = new TimeoutTask(this);
                    timer = new Timer();
                }
                timer.scheduleAtFixedRate(keepAlive, 5000, 5000);
            }catch(IllegalStateException e){
            }

            midlet.ShowDebug("");
            midlet.OnConnection(new ConnectionMessage("on line!"));

            int dataByte;

            Vector pendingBytes = new Vector();
            // Reads block until more data was seen waiting; after that the socket is polled.
            boolean polling = false;

            // Received checksum byte (not verified)
            byte checksum;
            // The first read blocks. Once more bytes are seen waiting, the loop switches to
            // checking available() and sleeping 10 ms, and never switches back. This lets it
            // notice stopped between bytes.
            while(!stopped){
                // Check for new server message
                if((input.available() > 0) || !polling){
                    // End of stream is turned into an IOException so the reconnect path runs.
                    if ((dataByte = input.read()) == -1) {
                        throw new IOException("Socket is closed!"); // Connection failure
                    }

                    if (input.available() > 0) polling = true;

                    pendingBytes.addElement(new Byte((byte) dataByte));

                    // Throw away bytes until we encounter a packet header.
                    while(!stopped && (pendingBytes.size() > 0)){
                        if(((Byte) pendingBytes.elementAt(0)).byteValue() == 72){

                            if(pendingBytes.size() >= 4){
                                // Second byte is the payload length, the packet adds
                                // three header bytes and one checksum byte.
                                if((((Byte) pendingBytes.elementAt(1)).byteValue() + 4) == pendingBytes.size()){
                                    // Checksum is the last byte
                                    checksum = ((Byte) pendingBytes.lastElement()).byteValue();

                                    byte[] messageBytes = new byte[pendingBytes.size() - 4];

                                    for (int i = 3; i < pendingBytes.size() - 1; i++) {
                                        messageBytes[i - 3] = ((Byte) pendingBytes.elementAt(i)).byteValue();
                                    }

                                    // Third byte is the packet type
                                    midlet.OnNewData(messageBytes, ((Byte) pendingBytes.elementAt(2)).byteValue());

                                    // Cleared after every complete packet, so the next packet
                                    // starts from an empty buffer.
                                    pendingBytes.removeAllElements();
                                }
                                else if((((Byte) pendingBytes.elementAt(1)).byteValue() + 4) > pendingBytes.size()){
                                    // We should expect for more future bytes to be delivered
                                    // with current message.
                                    break;
                                }
                                else{
                                    // Length does not fit: drop the header byte
                                    // and check further bytes.
                                    pendingBytes.removeElementAt(0);
                                }
                            }
                            else{
                                // We should expect for more future bytes to be delivered
                                // with current message.
                                break;
                            }
                        }
                        else{
                            // Throw away bytes that are not a packet header.
                            pendingBytes.removeElementAt(0);
                        }
                    }// while pendingBytes.size() > 0
                }
                else{
                    Thread.yield();
                    try{
                        Thread.sleep(10);
                    }catch(InterruptedException e){
                    }
                }
            }

            // A requested stop ends here. The streams are cleared so isConnected turns false.
            closeConnection();
            input = null;
            output = null;
            connection = null;
            return;
        }catch(IOException e){
            cancelTimers();

            closeConnection();

            input = null;
            output = null;
            connection = null;
            // Not intentionally stopped - reconnect.
            if(!stopped){
                // Try to reconnect.
                reconnect(e);
                return;
            }
        }
        catch(NullPointerException e){}
        cancelTimers();

        closeConnection();

        input = null;
        output = null;
        connection = null;
    }
    /*
     * Wait for 5s, then attempt to reconnect.
     */
    private void reconnect(IOException e){
        try{
            Thread.yield();
            Thread.sleep(2000);
        }catch(InterruptedException f){}

        reconnectCount++;
        midlet.ShowDebug(e.getMessage() + "r:" + reconnectCount);

        // Wait 3.0 sec
        for(int i = 0; i < 30; i++){
            try{
                Thread.yield();
                Thread.sleep(100);
            }catch(InterruptedException f){}
        }

        // Not intentionally stopped, try to reconnect.
        if(!stopped){
            // startThread acts only when stopped is true, so it is set first to let a new thread
            // start.
            stopped = true;
            startThread();
        }
    }

    /*
     * Stops the connection thread, sends exit and closes the connection
     */

    public final void disconnect(){

        // Set first so the read loop exits and the IOException path does not reconnect. Exit is
        // sent while the stream is still open, then close follows after about 3 s.
        stopped = true;

        // Removing timer
        cancelTimers();

        midlet.SendExit();

        waitAndClose();

        // The reading thread clears the shared streams when it ends: let it end before a new connection
        try{
            // Waits for the reading thread to finish clearing input and output before returning.
            if(thread != null) thread.join();
        }catch(InterruptedException e){}
    }

    /**
     * Both fields are nulled so the next run creates a new Timer and task.
     */
    private void cancelTimers() {
        if (keepAlive != null) {
            keepAlive.cancel();
        }
        keepAlive = null;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void waitAndClose() {
        // Wait 3.0 sec
        for(int i = 0; i < 30; i++){
            try{
                Thread.yield();
                Thread.sleep(100);
            }catch(InterruptedException e){}
        }


        closeConnection();
    }

    /**
     * Close errors are ignored. The fields are not cleared here, so callers null them afterwards.
     */
    private void closeConnection() {
        if (input != null) {
            try{
                input.close();
            }catch(IOException e){}
        }

        if (output != null) {
            try{
                output.close();
            }catch(IOException e){}
        }
        if (connection != null) {
            try{
                connection.close();
            }catch(IOException e){}
        }
    }

}
