/*
 * Checks the draughts rules directly on hand-built boards, with no MIDlet or network. It covers
 * simple moves of men and kings, compulsory and long captures, how a capture may continue, grid
 * conversion between orientations and the mirroring of an opponent's move. Every board comes from
 * board(), which sets the static side to move, fills the 32 playable squares and then overwrites
 * the given pieces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.Board;
import unnamed.Checker;
import unnamed.DraughtsRules;
import unnamed.MoveSender;

/** The board rules that play rests on: DraughtsRules, Board's grid, MoveSender's mirroring. */
public class RulesTest {

    /** A board for white (own men move up); pieces as column, row, colour, status (1 man, 2 king). */
    static Board board(int turn, int[]... pieces) {
        // Checker's turn is static and shared by all boards, so each board sets it afresh before
        // it is built; the grid test relies on this to make one white and one black board.
        Checker.setTurn(turn);
        Board board = new Board();
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Only squares with an odd column+row sum are playable; each gets a Checker, 32 in
                // all, added row by row.
                if ((col + row) % 2 != 0) {
                    board.addPiece(new Checker(col, row, 0, 1));
                }
            }
        }
        for (int[] p : pieces) {
            // findPiece looks up one of those 32 checkers, so each given square needs an odd
            // column+row sum; colour and status are overwritten in place.
            Checker c = board.findPiece(p[0], p[1]);
            c.color = p[2];
            c.status = p[3];
        }
        return board;
    }

    static int[] at(int col, int row) {
        return new int[]{col, row};
    }

    @Test
    public void menMoveOneSquareForwardOnlyAndKingsAlongTheWholeDiagonal() {
        // A white man is on (2,5), a white king on (5,4) and a white man on (3,2); white men move
        // towards row 0.
        Board b = board(0, new int[]{2, 5, 0, 1}, new int[]{5, 4, 0, 2}, new int[]{3, 2, 0, 1});
        DraughtsRules rules = new DraughtsRules();
        assertTrue(rules.canSimpleMove(at(2, 5), at(3, 4), b));
        assertFalse(rules.canSimpleMove(at(2, 5), at(3, 6), b)); // backwards
        assertFalse(rules.canSimpleMove(at(2, 5), at(4, 3), b)); // two squares
        assertTrue(rules.canSimpleMove(at(5, 4), at(2, 7), b));  // a king, backwards and far
        assertFalse(rules.canSimpleMove(at(5, 4), at(1, 0), b)); // blocked by the own man on (3,2)
    }

    @Test
    public void aCaptureIsCompulsoryAndOnlyCapturingPiecesMayMove() {
        // Only the man on (2,5) touches the black man on (3,4) with (4,3) free beyond it; (6,5)
        // has no capture, so the compulsory capture leaves a single legal mover.
        Board b = board(0, new int[]{2, 5, 0, 1}, new int[]{6, 5, 0, 1}, new int[]{3, 4, 1, 1});
        DraughtsRules rules = new DraughtsRules();
        Vector moves = rules.getLegalMoves(b);
        assertEquals(1, moves.size());
        assertEquals(2, ((Checker) moves.elementAt(0)).column);
        assertTrue(rules.hasCaptures(new int[]{0, 0}, b));
        assertFalse(rules.tryCapture(at(2, 5), at(3, 4), b)); // onto the enemy itself
        assertTrue(rules.tryCapture(at(2, 5), at(4, 3), b));
        // The captured piece is reported as an index into the board's list, here the index of
        // (3,4).
        assertEquals(b.indexOf(3, 4), rules.findCapturedPieceIndex(at(2, 5), at(4, 3), b));
    }

    @Test
    public void aCaptureGoesOnButNotBackOverTheWayItCame() {
        DraughtsRules rules = new DraughtsRules();
        // tryCapture stores the last move in the rules object and canContinueCapture reads it, so
        // a capture must come first.
        assertTrue(rules.tryCapture(at(2, 5), at(4, 3), board(0, new int[]{2, 5, 0, 1}, new int[]{3, 4, 1, 1})));
        // This is the direction back the way the man came: one column left and one row down from
        // (4,3), towards (3,4).
        int[] cameFrom = {-1, 1};
        assertTrue(rules.canContinueCapture(at(4, 3), cameFrom, board(0, new int[]{4, 3, 0, 1}, new int[]{5, 2, 1, 1})));
        assertFalse(rules.canContinueCapture(at(4, 3), cameFrom, board(0, new int[]{4, 3, 0, 1}, new int[]{3, 4, 1, 1})));
        rules.clearLastMove();
        // With the last move cleared, even the forward jump over (5,2) is refused.
        assertFalse(rules.canContinueCapture(at(4, 3), cameFrom, board(0, new int[]{4, 3, 0, 1}, new int[]{5, 2, 1, 1})));
    }

    @Test
    public void pathsBlockedByOwnPiecesOrTwoEnemiesCannotBeTaken() {
        DraughtsRules rules = new DraughtsRules();
        // The king on (0,7) looks along the diagonal to (4,3); each case below changes what stands
        // on (2,5) and (3,4).
        Board b = board(0, new int[]{0, 7, 0, 2}, new int[]{2, 5, 0, 1}, new int[]{3, 4, 1, 1});
        assertFalse(rules.tryCapture(at(0, 7), at(4, 3), b));     // own man in the way
        b = board(0, new int[]{0, 7, 0, 2}, new int[]{2, 5, 1, 1}, new int[]{3, 4, 1, 1});
        assertFalse(rules.tryCapture(at(0, 7), at(4, 3), b));     // two enemies
        // With the two black men adjacent, hasCaptures finds no capture on this board.
        assertFalse(rules.hasCaptures(new int[]{0, 0}, b));
        b = board(0, new int[]{0, 7, 0, 2}, new int[]{3, 4, 1, 1});
        assertTrue(rules.tryCapture(at(0, 7), at(5, 2), b));      // a king takes from afar
        assertFalse(rules.tryCapture(at(0, 7), at(4, 3), board(0, new int[]{0, 7, 0, 1}, new int[]{3, 4, 1, 1}))); // a man does not
    }

    @Test
    public void theGridIsKeptInWhitesOrientationForBothColours() {
        // A white board with a white man on (0,5) and a black king on (3,2).
        Board white = board(0, new int[]{0, 5, 0, 1}, new int[]{3, 2, 1, 2});
        byte[][] grid = white.toGrid();
        assertEquals(1, grid[0][5]);          // white man: colour 0, status 1
        assertEquals(4 + 2, grid[3][2]);      // black king: colour 1, status 2
        assertEquals(1, grid[0][0]);          // a light square
        Board black = board(1);
        // Read into a black board, each square (c,r) lands on (7-c,7-r): (0,5) becomes (7,2) and
        // (3,2) becomes (4,5).
        black.fromGrid(grid);
        assertTrue(black.findPiece(7, 2).isOccupied() && black.findPiece(7, 2).color == 0);
        assertTrue(black.findPiece(4, 5).isKing() && black.findPiece(4, 5).color == 1);
        // toGrid on the black board mirrors back to the same values, so the grid stays in white's
        // orientation whichever side built it.
        assertEquals(grid[3][2], black.toGrid()[3][2]);
        assertEquals(grid[0][5], black.toGrid()[0][5]);
    }

    @Test
    public void theOpponentsMoveIsMirroredAndTheTakenPieceRemoved() {
        Board b = board(0, new int[]{2, 5, 0, 1}, new int[]{3, 4, 1, 1});
        // The move comes in black's coordinates: (4,3)->(6,1) mirrors to (3,4)->(1,6), passing
        // over the white man on (2,5).
        new MoveSender(null).applyOpponentMove(new int[]{4, 3, 6, 1}, b); // black takes (2,5) from (3,4) to (1,6)
        assertFalse(b.findPiece(2, 5).isOccupied());
        assertFalse(b.findPiece(3, 4).isOccupied());
        assertEquals(1, b.findPiece(1, 6).color);
    }
}
