/*
 * Plays whole parties against a scripted Peer on a local GameServer. Setup seats the MIDlet as
 * host with its first move. The ordered tests then go through chat, a declined and then an
 * accepted draw, another round, surrender, leaving, a new opponent, and resuming a saved board
 * after the connection drops. The last three tests call GameState, RecordStorage and ChatForm
 * directly. Each test starts from the status, turn and screen the previous one left. The partner
 * acts through packet 33 steps whose code the MIDlet reads from the payload's sixth byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;
import unnamed.BoardCanvas;
import unnamed.BoardScreen;
import unnamed.ChatForm;
import unnamed.Checker;
import unnamed.CommandMenu;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.GameTypeForm;
import unnamed.RecordStorage;
import unnamed.SocketClient;
import unnamed.TextImageItem;

/** Chat, draw, surrender, leaving, another round, a new opponent, a saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyTest {
    /**
     * Port 0 lets the system pick a free port, and the tests read it back through server.port().
     */
    static GameServer server;
    static Peer peer;

    @BeforeClass
    public static void seat() throws Exception {
        server = new GameServer(0, "");
        // The server is served on its own thread so that setup can go on to start the phone.
        new Thread(server::serve).start();
        Phone.start();
        peer = Phone.seat(server, "alice", "p");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Reads a private field by reflection, for state no public accessor exposes.
     */
    static Object field(Class<?> owner, String name, Object of) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /**
     * Opens the party menu and selects the entry with exactly this label. If no label matches, the
     * selection stays as it was and SELECT is still sent.
     */
    static void gameMenu(String item) throws Exception {
        Phone.command(CommandMenu.partyMenuCommand);
        Phone.waitForTitle("меню игры");
        List menu = (List) Phone.current();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(item)) {
                menu.setSelectedIndex(i, true);
            }
        }
        Phone.command(List.SELECT_COMMAND);
    }

    /**
     * Coordinates are all zero, because for these steps only the code is checked.
     */
    static void step(int code) throws Exception {
        peer.step(0, 0, 0, 0, code);
    }

    static void status(int status) throws Exception {
        Phone.waitFor("status " + status, () -> GameState.getStatus() == status);
    }

    /** From the game choice, a new table: the MIDlet hosts, a new scripted player joins. */
    static void newTable(String game) throws Exception {
        peer.close();
        Phone.choose(61, game);
        peer = new Peer(server.port(), "peer_" + game);
        peer.send(62, game);
        status(GameState.STATUS_IN_GAME);
    }

    /** The new ratings come after a result and show on the rating form. */
    static void ratingsShown() throws Exception {
        // After each result the rating form appears, and back returns to the board.
        Phone.waitFor("ratings", () -> Phone.current() instanceof unnamed.RatingForm);
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
    }

    /** Both ask for another round at the same table. */
    static void anotherRound() throws Exception {
        // Both sides must ask: the MIDlet's request must carry code 11 in its sixth byte, then the
        // peer answers with 11.
        Phone.command(CommandMenu.restartCommand);
        Phone.waitFor("next", () -> Phone.current() instanceof GameTypeForm);
        Phone.command(CommandMenu.yesCommand);   // "еще партию" is chosen first
        assertEquals(11, peer.next(33)[5]);
        step(11);
        status(GameState.STATUS_IN_GAME);
    }

    @Test
    public void a_chatBothWaysWithTheAutomaticChatOffThenOn() throws Exception {
        // Packet 32 carries chat text. The message icon is read from BoardCanvas by reflection,
        // and opening the chat must hide it.
        peer.send(32, "peer : привет");
        TextImageItem icon = (TextImageItem) field(BoardCanvas.class, "messageOverlay", Phone.midlet.getBoardScreen());
        Phone.waitFor("message icon", () -> icon.visible);
        assertTrue(Phone.current() instanceof BoardScreen);
        Phone.command(CommandMenu.chatCommand);
        Phone.waitFor("chat", () -> Phone.current() instanceof ChatForm);
        assertFalse(icon.visible);
        ChatForm chat = (ChatForm) Phone.current();
        assertTrue(((StringItem) chat.get(1)).getText().startsWith("peer : привет\n"));
        Phone.type(0, "hi");
        Phone.command(CommandMenu.sendCommand);
        assertEquals("alice : hi", peer.nextText(32));
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
        Phone.command(CommandMenu.optionsCommand);
        Phone.waitForTitle("Опции");
        ((List) Phone.current()).setSelectedIndex(1, true);  // Всплывающий чат
        Phone.command(List.SELECT_COMMAND);
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
        peer.send(32, "peer : again");
        Phone.waitFor("chat opens by itself", () -> Phone.current() instanceof ChatForm);
        assertTrue(((StringItem) chat.get(1)).getText().startsWith("peer : again\npeer : привет\n"));
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
    }

    @Test
    public void b_aDrawDeclinedThenOneAccepted() throws Exception {
        // Offering a draw sends code 3 and holds the status at ENDING. The peer's 7 returns the
        // game to play with the refusal flag set. The peer's own 3 moves the status to
        // WAITING_REPLY, and yes sends 6 and finishes with a draw.
        gameMenu("Ничья");
        assertEquals(3, peer.next(33)[5]);
        assertEquals(GameState.STATUS_ENDING, GameState.getStatus());
        step(7);
        status(GameState.STATUS_IN_GAME);
        assertTrue(GameState.isDrawRefused()); // the "no" panel
        step(3);
        status(GameState.STATUS_WAITING_REPLY);
        Phone.command(CommandMenu.yesCommand);
        assertEquals(6, peer.next(33)[5]);
        assertEquals(GameState.STATUS_FINISHED, GameState.getStatus());
        assertEquals(NetMIDlet.GAME_RES_DRAW, GameState.getGameResult());
        // The ratings text is two lines, here 1000 and 1000.
        assertEquals("1000\n1000", peer.nextText(NetMIDlet.PACKET_RATINGS)); // the first mover reported the draw
        ratingsShown();
    }

    @Test
    public void c_anotherRoundAtTheTableChangesTheColours() throws Exception {
        anotherRound();
        // After the colour swap this side has turn 1, does not move, and the piece found at (0, 7)
        // has colour 1.
        assertEquals(1, Checker.getTurn());
        assertFalse(Phone.midlet.IsMyTurn());
        assertEquals(1, Phone.midlet.getBoardScreen().board.findPiece(0, 7).color);
    }

    @Test
    public void d_aSurrenderLosesAndTheSurrenderOfThePartnerWins() throws Exception {
        // The first confirmation is declined to check that it returns to the game menu. The second
        // is accepted, sends code 4, then the ratings 1010 and 990, then code 9, and the result is
        // a loss.
        gameMenu("Сдаться");
        Phone.waitForTitle("Подтверждение");
        Phone.command(CommandMenu.noCommand);
        Phone.waitForTitle("меню игры");
        gameMenu("Сдаться");
        Phone.waitForTitle("Подтверждение");
        Phone.command(CommandMenu.yesCommand);
        assertEquals(4, peer.next(33)[5]);
        assertEquals("1010\n990", peer.nextText(NetMIDlet.PACKET_RATINGS)); // the loser reported it
        assertEquals(9, peer.next(33)[5]);
        assertEquals(NetMIDlet.GAME_RES_LOSE, GameState.getGameResult());
        ratingsShown();
        // The next round swaps the colours back to turn 0. The peer then sends 4 and 9, and this
        // side wins by surrender.
        anotherRound();
        assertEquals(0, Checker.getTurn());
        step(4);
        step(9);
        Phone.waitFor("surrender notice", () -> GameState.getWinType() == NetMIDlet.WIN_TYPE_SURRENDER);
        assertEquals(NetMIDlet.GAME_RES_WIN, GameState.getGameResult());
    }

    @Test
    public void e_leavingAGameLosesItAndThePartnerWinsWithTheNotice() throws Exception {
        // The peer's code 8 gives this side a win with the leave win type. Restart then goes
        // straight to the game choice instead of offering another round.
        anotherRound();
        step(8);
        Phone.waitFor("left notice", () -> GameState.getWinType() == NetMIDlet.WIN_TYPE_LEAVE);
        assertEquals(NetMIDlet.GAME_RES_WIN, GameState.getGameResult());
        Phone.command(CommandMenu.restartCommand);          // straight to a new opponent
        Phone.waitForTitle("Выбор типа игры");
        newTable("q");
        // Leaving by the main-menu command asks for confirmation. No returns to the board; yes
        // sends code 8, shows the main menu and sets the status to IDLE.
        Phone.command(CommandMenu.mainMenuLabelCommand);
        Phone.waitForTitle("Вы уверены?");
        Phone.command(CommandMenu.noCommand);
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
        Phone.command(CommandMenu.mainMenuLabelCommand);
        Phone.waitForTitle("Вы уверены?");
        Phone.command(CommandMenu.yesCommand);
        assertEquals(8, peer.next(33)[5]);
        Phone.waitFor("main menu", () -> Phone.current() instanceof GameScreen);
        assertEquals(GameState.STATUS_IDLE, GameState.getStatus());
    }

    @Test
    public void f_aNewOpponentWhenThePartnerLeavesTheTable() throws Exception {
        // Fire on the main menu leads straight to the game choice, because the session is already
        // logged in.
        Phone.key(Canvas.FIRE);
        Phone.waitForTitle("Выбор типа игры");
        newTable("r");
        // The peer's code 12 brings up a message screen, and its next-opponent command returns to
        // the game choice.
        step(12);
        Phone.waitForTitle("Сообщение");
        Phone.command(MGameBoardBase.m_cmdNextOpExit);
        Phone.waitForTitle("Выбор типа игры");
    }

    @Test
    public void g_aGameBrokenOffIsTakenUpAgainFromTheSavedBoard() throws Exception {
        // Fire, up, right and fire pick a piece and move it. The peer then waits for that move
        // packet before the position is captured.
        newTable("s");
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        peer.next(33);
        byte[][] position = Phone.midlet.GetField();
        SocketClient client = (SocketClient) field(NetMIDlet.class, "client", Phone.midlet);
        // Closing the socket inside the client reproduces a dropped line in the middle of the
        // game.
        client.connection.close();                          // the line drops in the middle of the game
        peer.close();
        Phone.waitForTitle("Выбор типа игры");            // SocketClient reconnects and logs in again
        Phone.choose(61, "u");
        peer = new Peer(server.port(), "peer5");
        peer.send(62, "u");
        // In the restore packet, byte 0 is 3 and byte 1 is the turn flag. The grid starts at byte
        // 3 and runs row by row, eight cells to a row, so cell [1][4] sits at 3 + 8 + 4 = 15.
        byte[] restore = peer.next(33);
        assertEquals(3, restore[0]);
        assertEquals(0, restore[1]);                        // it was the partner's turn
        assertEquals(position[1][4], restore[3 + 1 * 8 + 4]);
        assertArrayEquals(position[0], Phone.midlet.GetField()[0]);
        assertFalse(Phone.midlet.IsMyTurn());
    }

    @Test
    public void h_gameStateNotifiesOneResultAGameAndClearsItsFlagsWithTheStatus() {
        // A null board lets GameState be driven without a screen. The second result resets the win
        // type to NONE. ENDING still counts as in game. The acknowledged flag survives into
        // FINISHED and is cleared only on IDLE.
        GameState.setGameBoard(null);
        GameState.setStatus(GameState.STATUS_IN_GAME);
        GameState.setGameResult(NetMIDlet.GAME_RES_WIN);
        GameState.setWinType(NetMIDlet.WIN_TYPE_LEAVE);
        GameState.setGameResult(NetMIDlet.GAME_RES_LOSE);   // a second result replaces the first, not the win type
        assertEquals(NetMIDlet.WIN_TYPE_NONE, GameState.getWinType());
        assertTrue(GameState.isInGameStatus());
        GameState.setStatus(GameState.STATUS_ENDING);
        assertTrue(GameState.isInGameStatus());
        GameState.acknowledgeResult();
        GameState.setStatus(GameState.STATUS_FINISHED);
        assertFalse(GameState.isInGameStatus());
        assertTrue(GameState.isResultAcknowledged());
        GameState.setStatus(GameState.STATUS_IDLE);
        assertFalse(GameState.isResultAcknowledged());
    }

    @Test
    public void i_recordStorageSavesReadsAndClearsTheBoard() {
        // A second store opened under the same name reads the grid back, which shows it was
        // written to record storage and not only kept in the object.
        RecordStorage store = new RecordStorage(8, 8, "PartyTestBoard");
        byte[][] grid = new byte[8][8];
        grid[2][5] = 5;
        store.saveState(true, 1, grid);
        assertFalse(store.isEmpty());
        assertTrue(store.readMyTurn());
        assertEquals(1, store.readPlayer());
        assertEquals(5, store.loadGrid()[2][5]);
        assertEquals(5, new RecordStorage(8, 8, "PartyTestBoard").loadGrid()[2][5]);
        store.clearSaved();
        assertTrue(store.isEmpty());
    }

    @Test
    public void j_chatHistoryPutsTheNewestFirstAndKeepsItShort() {
        // After 1100 characters and then "new", the history is "new\n" (4 characters) followed by
        // 1024 more, so the older text is cut.
        ChatForm chat = new ChatForm(Phone.midlet);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 1100; i++) {
            longText.append('x');
        }
        chat.appendMessage(longText.toString());
        chat.appendMessage("new");
        String history = ((StringItem) chat.get(1)).getText();
        assertTrue(history.startsWith("new\n"));
        assertEquals(4 + 1024, history.length());
    }
}
