/*
 * Acts as a second player over TCP. The constructor connects, starts a daemon reader, registers
 * and waits for the confirmation. The reader splits incoming bytes into frames and queues them.
 * next takes them off the queue by type, and send builds frames the same way. A frame is 0x48, a
 * length byte, a type byte, the payload, and a checksum byte that XORs the payload bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import JalbeRia.NetMIDlet;

/** A scripted second player on the server stand-in, speaking SocketClient's frame. */
public class Peer {
    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    public Peer(int port, String name) throws Exception {
        socket = new Socket("127.0.0.1", port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        // The registration payload is "1", the name, "pw" and the device, one per line. The
        // constructor then blocks until REGISTER_OK arrives or throws after a 10-second wait.
        send(NetMIDlet.PACKET_REGISTER, "1\n" + name + "\npw\n" + GameServer.DEFAULT_DEVICE + "\n");
        next(NetMIDlet.PACKET_REGISTER_OK);
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The loop stops at end of stream (-1) or at the first byte that is not 0x48. A frame
            // holds the type followed by 0 to 255 payload bytes. The trailing checksum is read and
            // discarded without being checked.
            while (in.read() == 0x48) {
                byte[] frame = new byte[in.read() + 1];
                frame[0] = in.readByte();
                in.readFully(frame, 1, frame.length - 1);
                in.read();
                frames.add(frame);
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void send(int type, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x48;
        // The length must fit in one byte, so a payload must stay within 255 bytes.
        frame[1] = (byte) payload.length;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        // The checksum covers only the payload. For example, payload {2, 0, 0, 0, 0, 11} gives 2 ^
        // 11 = 9.
        for (byte b : payload) {
            frame[frame.length - 1] ^= b;
        }
        out.write(frame);
        out.flush();
    }

    public void send(int type, String text) throws IOException {
        send(type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A step of this player in its own orientation (packet 33, kind 2). */
    public void step(int x1, int y1, int x2, int y2, int code) throws IOException {
        send(33, new byte[]{2, (byte) x1, (byte) y1, (byte) x2, (byte) y2, (byte) code});
    }

    /** The payload of the next frame of that type; frames of other types are passed over. */
    public byte[] next(int type) throws InterruptedException {
        // Frames of other types are dropped for good, so a later next cannot find them. Each poll
        // waits up to 10 seconds, so a steady stream of other frames can stretch the total wait
        // beyond that.
        while (true) {
            byte[] frame = frames.poll(10, TimeUnit.SECONDS);
            if (frame == null) {
                throw new AssertionError("no packet of type " + type);
            }
            if (frame[0] == (byte) type) {
                byte[] payload = new byte[frame.length - 1];
                System.arraycopy(frame, 1, payload, 0, payload.length);
                return payload;
            }
        }
    }

    public String nextText(int type) throws InterruptedException {
        return new String(next(type), StandardCharsets.UTF_8);
    }

    public void close() throws IOException {
        socket.close();
    }
}
