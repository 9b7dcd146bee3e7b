/*
 * Game-server stand-in (the real game server is not ours): a plain Java program
 * written from what the MIDlet needs. It listens on loopback on the port given
 * on its command line and speaks SocketClient's frame (0x48, payload length, type,
 * payload, XOR checksum) with NetMIDlet's own packet types.
 * Accounts live in memory (registration, login with a password check, a rating);
 * matchmaking for 60 (random opponent), 61 (host a named game) and 62 (join it);
 * seating as 0x6b to the first waiter and 0x6d to the other; 32 and 33 are relayed
 * to the table partner; 110 (the result) updates both ratings.
 * Names given after the port (comma separated) are asked for an SMS payment at login.
 *
 * Usage: java -cp target/classes GameServer PORT [name,name...]
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import JalbeRia.NetMIDlet;

public class GameServer {
    static final String DEFAULT_DEVICE = "00000000_0000_0000_0000_000000000000";

    private final ServerSocket socket;
    private final Set<String> billed = new HashSet<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Player> hosts = new HashMap<>();
    private final Map<String, Player> randomQueue = new HashMap<>();

    static class Account {
        String password;
        int rating = 1000;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("game server on 127.0.0.1:" + server.socket.getLocalPort());
        server.serve();
    }

    public GameServer(int port, String billedNames) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        for (String name : billedNames.split(",")) {
            if (!name.trim().isEmpty()) {
                billed.add(name.trim());
            }
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void serve() {
        while (!socket.isClosed()) {
            try {
                Player player = new Player(socket.accept());
                new Thread(player::read).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    class Player {
        final Socket connection;
        final OutputStream out;
        String name;
        String gameKey;
        Player partner;

        Player(Socket connection) throws IOException {
            this.connection = connection;
            this.out = connection.getOutputStream();
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(connection.getInputStream());
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0x48) {
                        continue; // not a header: skip
                    }
                    int length = in.read();
                    if (length < 0) {
                        break;
                    }
                    byte type = (byte) in.read();
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    int sum = in.read();
                    byte check = 0;
                    for (byte p : payload) {
                        check ^= p;
                    }
                    if ((byte) sum == check) {
                        synchronized (GameServer.this) {
                            handle(type, payload);
                        }
                    }
                }
            } catch (IOException e) {
                // dropped
            }
            synchronized (GameServer.this) {
                leave();
            }
        }

        void send(byte type, byte[] payload) {
            byte[] frame = new byte[payload.length + 4];
            frame[0] = 0x48;
            frame[1] = (byte) payload.length;
            frame[2] = type;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            for (byte p : payload) {
                frame[frame.length - 1] ^= p;
            }
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                // the reader notices the drop
            }
        }

        void send(byte type, String text) {
            send(type, text.getBytes(StandardCharsets.UTF_8));
        }

        void handle(byte type, byte[] payload) throws IOException {
            String[] f = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
            switch (type) {
                case NetMIDlet.PACKET_LOGIN:
                case NetMIDlet.PACKET_REGISTER:
                    login(type, f);
                    break;
                case 60:
                case 61:
                case 62:
                    choose(type, f[0]);
                    break;
                case 32:
                case 33:
                    if (partner != null) {
                        partner.send(type, payload);
                    }
                    break;
                case 110:
                    result(payload[0]);
                    break;
                case NetMIDlet.PACKET_EXIT:
                    leave();
                    connection.close();
                    break;
                default: // pings and the rest
            }
        }

        void login(byte type, String[] f) {
            gameKey = f[0];
            Account account = accounts.get(f[1]);
            String device = null;
            if (type == NetMIDlet.PACKET_REGISTER && account == null) {
                account = new Account();
                account.password = f[2];
                accounts.put(f[1], account);
                device = DEFAULT_DEVICE.equals(f[3]) ? UUID.randomUUID().toString().replace('-', '_') : f[3];
            }
            if (account == null) {
                send(NetMIDlet.PACKET_UNKNOWN_NAME, "");
            } else if (!account.password.equals(f[2])) {
                send(NetMIDlet.PACKET_WRONG_PASSWORD, "");
            } else if (billed.contains(f[1])) {
                send(NetMIDlet.PACKET_PAYMENT, "sms://+70000000000\nCHEQUER " + f[1]);
            } else {
                name = f[1];
                if (device != null) {
                    send(NetMIDlet.PACKET_REGISTER_OK, device + "\n" + account.rating);
                } else {
                    send(NetMIDlet.PACKET_LOGIN_OK, "" + account.rating);
                }
            }
        }

        void choose(byte type, String game) {
            if (name == null) {
                return;
            }
            String key = gameKey + "\n" + game;
            if (type == 60) {
                Player waiting = randomQueue.remove(gameKey);
                if (waiting != null && waiting != this) {
                    seat(waiting, this);
                } else {
                    randomQueue.put(gameKey, this);
                }
            } else if (type == 61) {
                hosts.put(key, this);
            } else {
                Player host = hosts.remove(key);
                if (host == null || host == this) {
                    send(NetMIDlet.PACKET_NO_GAME, "");
                } else {
                    seat(host, this);
                }
            }
        }

        void result(byte code) {
            if (partner == null || code != NetMIDlet.GAME_RES_LOSE + 1 && code != NetMIDlet.GAME_RES_DRAW + 1) {
                return;
            }
            if (code == NetMIDlet.GAME_RES_LOSE + 1) {
                accounts.get(name).rating -= 10;
                accounts.get(partner.name).rating += 10;
            }
            sendRatings();
            partner.sendRatings();
        }

        void sendRatings() {
            send(NetMIDlet.PACKET_RATINGS, accounts.get(name).rating + "\n" + accounts.get(partner.name).rating);
        }

        void leave() {
            hosts.values().removeAll(Arrays.asList(this));
            randomQueue.values().removeAll(Arrays.asList(this));
            if (partner != null && partner.partner == this) {
                partner.partner = null;
            }
            partner = null;
        }
    }

    void seat(Player first, Player second) {
        first.partner = second;
        second.partner = first;
        first.send(NetMIDlet.PACKET_OPPONENT, second.name + "\n" + accounts.get(second.name).rating);
        second.send(NetMIDlet.PACKET_OPPONENT, first.name + "\n" + accounts.get(first.name).rating);
        first.send((byte) 0x6b, new byte[0]);
        second.send((byte) 0x6d, new byte[0]);
    }
}
