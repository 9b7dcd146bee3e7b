/*
 * Plays one game of draughts end to end: the MIDlet sits as white host against a scripted black
 * peer on a local GameServer. Keys drive white through Phone, while the peer sends black's moves
 * and reads white's. The tests run in name order and share one board, cursor and connection, so
 * each starts where the previous one stopped. In turn they cover a first move each, the move
 * record, refused targets on a loaded position, and then a double capture, a crowning and a
 * distant king capture ending in a win and new ratings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import JalbeRia.NetMIDlet;
import unnamed.Board;
import unnamed.BoardScreen;
import unnamed.CommandMenu;
import unnamed.GameState;
import unnamed.MoveHistoryForm;
import unnamed.RatingForm;

/** A game between the MIDlet (white, the host) and a scripted black player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * One server and one black peer serve all four tests; they live from seat() to stop().
     */
    static GameServer server;
    static Peer black;

    @BeforeClass
    public static void seat() throws Exception {
        // Port 0 lets the system pick a free port, and the empty name list puts nobody on the SMS
        // payment list at login.
        server = new GameServer(0, "");
        // serve() blocks in accept(), so it runs on its own thread while the test thread drives
        // the phone.
        new Thread(server::serve).start();
        Phone.start();
        black = Phone.seat(server, "white", "t");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Reads the live BoardScreen's board on every call, so assertions see the state after the
     * latest key or packet.
     */
    static Board board() {
        return Phone.midlet.getBoardScreen().board;
    }

    static void keys(int... actions) {
        for (int a : actions) {
            Phone.key(a);
        }
    }

    /** The scripted player hands a position to the MIDlet as a saved game (packet 33, kind 3). */
    static void position(boolean whiteMoves, int[][] pieces) throws Exception {
        // Three header bytes, then 64 squares indexed column*8+row; dark squares left at 0 count
        // as empty.
        byte[] data = new byte[67];
        data[0] = 3;
        // The second byte picks the side to move: 0 for white, 1 for black.
        data[1] = (byte) (whiteMoves ? 0 : 1);
        data[2] = 1;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                // Squares with an even column+row sum are the light ones and get 1; the rest stay
                // 0 until a piece is written.
                data[3 + col * 8 + row] = (byte) ((col + row) % 2 == 0 ? 1 : 0);
            }
        }
        for (int[] p : pieces) { // column, row, colour, status
            // A piece byte is colour*4 + status, e.g. the black man {3,4,1,1} becomes 4+1 = 5 at
            // index 3+3*8+4 = 31.
            data[3 + p[0] * 8 + p[1]] = (byte) ((p[2] << 2) + p[3]);
        }
        black.send(33, data);
        // The MIDlet applies the packet on its own thread, so the test polls until the number of
        // occupied squares equals the number of pieces sent.
        Phone.waitFor("position", () -> {
            int occupied = 0;
            for (int i = 0; i < board().pieceCount(); i++) {
                occupied += board().pieceAt(i).isOccupied() ? 1 : 0;
            }
            return occupied == pieces.length;
        });
    }

    @Test
    public void a_whiteMovesBlackSeesItMirroredAndAnswers() throws Exception {
        keys(Canvas.FIRE, Canvas.UP, Canvas.RIGHT, Canvas.FIRE); // a3-b4
        // The four middle bytes are white's move on its own board: from (0,5) to (1,4).
        assertArrayEquals(new byte[]{2, 0, 5, 1, 4, 51}, black.next(33));
        assertFalse(Phone.midlet.IsMyTurn());
        keys(Canvas.FIRE, Canvas.UP, Canvas.FIRE);               // not white's turn: nothing moves
        assertTrue(board().findPiece(1, 4).isOccupied() && !board().findPiece(2, 3).isOccupied());
        // The MIDlet mirrors each coordinate as 7 minus it, so black's (6,5)->(7,4) becomes
        // (1,2)->(0,3) on white's board, which the next lines check.
        black.step(6, 5, 7, 4, 51);                             // b6-a5, in black's own orientation
        Phone.waitFor("black's move", () -> board().findPiece(0, 3).isOccupied());
        assertFalse(board().findPiece(1, 2).isOccupied());
        assertTrue(Phone.midlet.IsMyTurn());
        // The first trail entry begins with that mirrored move, (1,2) to (0,3).
        assertArrayEquals(new int[]{1, 2, 0, 3, 1}, (int[]) Phone.midlet.getGameLogs().getTrail().firstElement());
    }

    @Test
    public void b_theMoveRecordListsBothPlayersInOrder() throws Exception {
        Phone.command(CommandMenu.partyMenuCommand);
        Phone.waitForTitle("меню игры");
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(2, true); // Ходы
        Phone.command(javax.microedition.lcdui.List.SELECT_COMMAND);
        Phone.waitForTitle("Record");
        Form record = (Form) Phone.current();
        // There is one StringItem per half-move: the first carries the move number before white's
        // a3-b4, the second black's reply.
        assertEquals("Ход1 б: a3-b4 ;", ((StringItem) record.get(0)).getText());
        assertEquals("ч: b6-a5 ;", ((StringItem) record.get(1)).getText());
        Phone.command("Назад");
        // Back on the BoardScreen, the next test's keys reach the board again.
        Phone.waitFor("board", () -> Phone.current() instanceof BoardScreen);
    }

    @Test
    public void c_targetsTheRulesForbidAreRefused() throws Exception {
        keys(Canvas.FIRE, Canvas.UP, Canvas.FIRE);                    // b4 straight up: off the diagonal
        keys(Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.FIRE);     // a3: backwards for a man
        assertTrue(board().findPiece(1, 4).isOccupied());
        assertFalse(board().findPiece(0, 5).isOccupied());
        // A white man on (2,5) faces black men on (3,4), (5,2) and (0,1), with white to move;
        // since (2,5) can jump (3,4), a capture is compulsory.
        position(true, new int[][]{{2, 5, 0, 1}, {3, 4, 1, 1}, {5, 2, 1, 1}, {0, 1, 1, 1}});
        keys(Canvas.FIRE, Canvas.UP, Canvas.LEFT, Canvas.FIRE);       // a plain move while a capture is compulsory
        // The man stays on (2,5) and (1,4) stays empty, so the plain move was refused.
        assertTrue(board().findPiece(2, 5).isOccupied() && !board().findPiece(1, 4).isOccupied());
        // This leaves the cursor on (2,5) with no piece chosen, which test d relies on when its
        // first FIRE selects that man.
        keys(Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE);                 // back to choosing a piece
    }

    @Test
    public void d_aDoubleCaptureACrownAndAKingAlongTheDiagonalToTheEnd() throws Exception {
        // Two up-right steps from (2,5) reach (4,3), jumping (3,4); the man must go on, because
        // (5,2) can be jumped next.
        keys(Canvas.FIRE, Canvas.UP, Canvas.RIGHT, Canvas.UP, Canvas.RIGHT, Canvas.FIRE);
        assertArrayEquals(new byte[]{2, 2, 5, 4, 3, 50}, black.next(33));
        // No FIRE on the piece is needed: the capturing man at (4,3) stays chosen, and two more
        // up-right steps reach (6,1).
        keys(Canvas.UP, Canvas.RIGHT, Canvas.UP, Canvas.RIGHT, Canvas.FIRE);
        assertArrayEquals(new byte[]{2, 4, 3, 6, 1, 51}, black.next(33));
        assertFalse(board().findPiece(3, 4).isOccupied() || board().findPiece(5, 2).isOccupied());
        black.step(7, 6, 6, 5, 51);                                   // (0,1) to (1,2) on white's board
        Phone.waitFor("white's turn", () -> Phone.midlet.IsMyTurn());
        // Row 0 is the far row for white, so the man reaching (5,0) is crowned.
        keys(Canvas.FIRE, Canvas.UP, Canvas.LEFT, Canvas.FIRE);       // (6,1) to (5,0): crowned
        assertTrue(board().findPiece(5, 0).isKing());
        black.step(6, 5, 5, 4, 51);                                   // (1,2) to (2,3)
        Phone.waitFor("white's turn", () -> Phone.midlet.IsMyTurn());
        // From (5,0), four down-left steps reach (1,4), passing empty (4,1) and (3,2), then
        // jumping black's man on (2,3).
        keys(Canvas.FIRE, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT,
                Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE); // the king takes from afar
        assertTrue(board().findPiece(1, 4).isKing());
        assertFalse(board().findPiece(2, 3).isOccupied());
        // Consumes the king's move frame, so the next read finds the ratings.
        black.next(33);
        black.send(110, new byte[]{NetMIDlet.GAME_RES_LOSE + 1});      // black has no move left: its result,
        black.step(0, 0, 0, 0, 52);                                   // then its step code
        // GameState is static, so the test reads the MIDlet's status and result directly.
        Phone.waitFor("the end", () -> GameState.getStatus() == GameState.STATUS_FINISHED);
        assertEquals(NetMIDlet.GAME_RES_WIN, GameState.getGameResult());
        // The server takes 10 from the loser and gives 10 to the winner, both starting at 1000;
        // black's frame lists its own rating first.
        assertEquals("990\n1010", black.nextText(NetMIDlet.PACKET_RATINGS));
        Phone.waitFor("new rating", () -> Phone.midlet.GetMyRating() == 1010);
        // opRatingForm is private in MGameBoardBase, so reflection reads it from the running
        // MIDlet.
        java.lang.reflect.Field form = JalbeRia.MGameBoardBase.class.getDeclaredField("opRatingForm");
        form.setAccessible(true);
        RatingForm rating = (RatingForm) form.get(Phone.midlet);
        assertTrue(((StringItem) rating.get(1)).getText().contains("1010"));
        assertTrue(((StringItem) rating.get(3)).getText().contains("990"));
    }
}
