/*
 * Walks the MIDlet from its first start to a seat at a table against a GameServer on a free
 * loopback port. It covers licence and settings, a failed connection, login errors and
 * registration, hosting and joining a named game, a refused join and random pairing, and finally
 * the client's frame parser on raw bytes. The tests run in name order and share one MIDlet, server
 * and stored settings, so each begins on the screen and login the previous one left. Several of
 * them return to the main menu through leaveToMainMenu().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import JalbeRia.NetMIDlet;
import unnamed.BoardScreen;
import unnamed.ChatForm;
import unnamed.Checker;
import unnamed.CommandMenu;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.RatingForm;
import unnamed.SettingsForm;
import unnamed.SocketClient;

/** From Старт to a seat at a table, against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(0, "");
        new Thread(server::serve).start();
        Phone.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    static void alertSays(String text) throws Exception {
        // Alerts come up on the MIDlet's own thread, so the helper polls for one before reading
        // its text.
        Phone.waitFor("message", () -> Phone.current() instanceof Alert);
        assertTrue(((Alert) Phone.current()).getString().contains(text));
        Phone.command(Alert.DISMISS_COMMAND);
        // Waits until the alert is gone, so the next Phone.type lands on the form and not the
        // alert.
        Phone.waitFor("the form again", () -> !(Phone.current() instanceof Alert));
    }

    static void leaveToMainMenu() throws Exception {
        Phone.command(CommandMenu.mainMenuLabelCommand);
        // Only a player in a game is asked to confirm with Вы уверены?; from other states the menu
        // command leaves at once.
        if (GameState.isInGameStatus()) {
            Phone.waitForTitle("Вы уверены?");
            Phone.command(CommandMenu.yesCommand);
        }
        Phone.waitFor("main menu", () -> Phone.current() instanceof GameScreen);
        // Leaving also resets the static game status to idle.
        assertEquals(GameState.STATUS_IDLE, GameState.getStatus());
    }

    @Test
    public void a_licenceThenSettingsThenLoginAndTheNextStartSkipsTheLicence() throws Exception {
        // On the very first start FIRE leads to the licence, so this test has to run first.
        Phone.key(Canvas.FIRE);
        Phone.waitForTitle("Лицензионное");
        Phone.command(NetMIDlet.agreeCommand);
        Phone.waitForTitle("Settings");
        // Field 2 of the settings form holds the user info; leaving with back stores it.
        Phone.type(2, "Игрок из Твери");
        Phone.command(NetMIDlet.backCommand);
        Phone.waitForTitle("Вход");
        // A fresh SettingsForm reads the stored value, showing that it was saved and not only kept
        // on screen.
        assertEquals("Игрок из Твери", new SettingsForm().getUserInfo()); // as the next start reads it
        leaveToMainMenu();
        // With the licence already accepted, the next start goes straight to Settings, where test
        // b continues.
        Phone.key(Canvas.FIRE);
        Phone.waitForTitle("Settings");
    }

    @Test
    public void b_aServerThatCannotBeReachedShowsItsErrorAndMainMenuLeaves() throws Exception {
        // Points the MIDlet at port 1 on localhost, where the login that follows fails.
        Phone.type(0, "localhost:1");
        Phone.command(NetMIDlet.backCommand);
        Phone.waitForTitle("Вход");
        Phone.type(0, "alice");
        Phone.type(1, "pw");
        Phone.command(NetMIDlet.loginCommand);
        // debugText is private, so reflection reads the error the MIDlet records there; the test
        // waits until it contains r:1.
        Field debug = NetMIDlet.class.getDeclaredField("debugText");
        debug.setAccessible(true);
        Phone.waitFor("error", () -> ((String) debug.get(Phone.midlet)).contains("r:1"));
        // The failed login still ends on the BoardScreen, from which the main menu is left.
        assertTrue(Phone.current() instanceof BoardScreen);
        leaveToMainMenu();
        assertFalse(Phone.midlet.isConnection());
    }

    @Test
    public void c_emptyFieldAndWrongPasswordAreRefusedAndANewNameIsRegistered() throws Exception {
        // Opens and closes a peer named bob, so that name exists on the server before the MIDlet
        // tries a wrong password for it.
        new Peer(server.port(), "bob").close();
        Phone.openLogin(server.port());
        Phone.type(0, "");
        Phone.command(NetMIDlet.loginCommand);
        alertSays("латинскими");
        Phone.type(0, "bob");
        Phone.type(1, "wrong");
        Phone.command(NetMIDlet.loginCommand);
        alertSays("Неверный пароль");
        Phone.type(0, "alice");
        Phone.type(1, "pw");
        Phone.command(NetMIDlet.loginCommand);
        // An unknown name draws the server's unknown-name reply, which the MIDlet turns into a
        // registration offer.
        alertSays("Регистрация");
        Phone.register("alice", "pw");
        assertEquals("alice", Phone.midlet.GetLogin());
        // Every new account on this server starts at 1000.
        assertEquals(1000, Phone.midlet.GetMyRating());
    }

    @Test
    public void d_aHostAndAJoinerAreSeatedWithTheHostWhite() throws Exception {
        // Hosts a game named x; the server keeps the host under its login key plus that name until
        // someone joins.
        Phone.choose(61, "x");
        assertEquals(GameState.STATUS_HOSTING, GameState.getStatus());
        Peer bob = new Peer(server.port(), "bob2");
        bob.send(62, "x");
        // The server seats the host first: bob2 gets the host's name and rating and then 0x6d,
        // while the MIDlet gets 0x6b and plays white.
        assertEquals("alice\n1000", bob.nextText(NetMIDlet.PACKET_OPPONENT));
        bob.next(0x6d);
        Phone.waitFor("board", () -> GameState.getStatus() == GameState.STATUS_IN_GAME && Phone.midlet.IsMyTurn());
        // Turn 0 means white, with its own pieces at the bottom.
        assertEquals(0, Checker.getTurn());
        assertEquals(0, Phone.midlet.getBoardScreen().board.findPiece(0, 7).color); // own pieces at the bottom
        // The cursor starts on row 5, the front row of white's men.
        assertEquals(5, Phone.midlet.getBoardScreen().moveController.selectedRow);
        Phone.command(CommandMenu.ratingCommand);
        Phone.waitFor("rating", () -> Phone.current() instanceof RatingForm);
        Form rating = (Form) Phone.current();
        // Item 2 of the rating form names the opponent, and item 3 shows 1000.
        assertTrue(((StringItem) rating.get(2)).getText().contains("bob2"));
        assertTrue(((StringItem) rating.get(3)).getText().contains("1000"));
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
        leaveToMainMenu();
        bob.close();
    }

    @Test
    public void e_joiningNobodyIsRefusedAndTwoRandomPlayersAreSeated() throws Exception {
        Phone.key(Canvas.FIRE); // the name and password of this run log in again
        Phone.waitForTitle("Выбор типа игры");
        // Nobody hosts a game called nobody, so the server answers no-game and the MIDlet shows an
        // alert.
        Phone.choose(62, "nobody");
        alertSays("не найдена");
        Peer carol = new Peer(server.port(), "carol");
        // carol asks for a random opponent first and waits in the queue under her login key.
        carol.send(60, " ");
        // The pause lets carol's request reach the server before the MIDlet's; otherwise the
        // MIDlet would queue first, be seated as white, and the turn check would fail.
        Thread.sleep(200);
        Phone.waitForTitle("Выбор типа игры");
        // The waiting carol is seated first, so she gets 0x6b and the MIDlet gets 0x6d, which
        // makes it black (turn 1).
        Phone.choose(60, "");
        carol.next(0x6b);
        Phone.waitFor("seated", () -> GameState.getStatus() == GameState.STATUS_IN_GAME);
        assertEquals(1, Checker.getTurn());
        assertFalse(Phone.midlet.IsMyTurn());
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
        Phone.key(Canvas.FIRE); // black waits: keys do nothing
        // The MIDlet is still choosing a piece: FIRE while it is not its turn changed nothing.
        assertTrue(Phone.midlet.getBoardScreen().moveController.choosingPiece);
        carol.close();
    }

    @Test
    public void f_framesAreFoundAfterNoiseSplitsAndWrongLengths() throws Exception {
        // A bare ServerSocket lets the test write raw bytes to SocketClient without the game
        // server.
        ServerSocket fake = new ServerSocket(0);
        new SocketClient(Phone.midlet).connect("localhost:" + fake.getLocalPort());
        Socket s = fake.accept();
        OutputStream out = s.getOutputStream();
        // A frame is 0x48, payload length, type, payload and an XOR of the payload bytes. The
        // bytes 1 and 2 must be skipped, and the header with length 0xf0 (240) must be dropped
        // rather than waited on, or the real frame after it would be read as its payload.
        out.write(new byte[]{1, 2, 0x48, (byte) 0xf0, 5}); // noise, then a header with a length that cannot be
        // Type 32 with payload "ok"; the 200 ms pause makes the client see this frame in two
        // reads.
        out.write(new byte[]{0x48, 2, 32, 'o'});           // a packet split across two reads
        out.flush();
        Thread.sleep(200);
        // The checksum covers only the payload bytes, so it is 'o' XOR 'k'.
        out.write(new byte[]{'k', 'o' ^ 'k'});
        out.flush();
        Thread.sleep(300);
        Phone.midlet.ShowChatForm();
        // Item 1 of the chat form starting with "ok" and a newline shows the split frame was
        // rebuilt and delivered as a chat message.
        Phone.waitFor("chat message", () -> Phone.current() instanceof ChatForm
                && ((StringItem) ((Form) Phone.current()).get(1)).getText().startsWith("ok\n"));
        s.close();
        fake.close();
    }
}
