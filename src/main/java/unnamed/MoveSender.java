/*
 * Sends the player's own moves to the game as four coordinates plus a code. Applies the opponent's
 * moves locally after mirroring them, first removing a captured piece and then moving.
 */
package unnamed;

import ChequerNew.ChequerMidlet;

public final class MoveSender {
    private ChequerMidlet game;

    public MoveSender(ChequerMidlet game) {
        this.game = game;
    }

    public final void sendStep(int[] move, boolean lastStep) {
        int code;
        if (lastStep) {
            // 51 marks the last step of a move, 50 any other step.
            code = 51;
        } else {
            code = 50;
        }

        this.game.Step(move[0], move[1], move[2], move[3], code);
    }

    // The opponent's move arrives in its own orientation and is mirrored first
    public final void applyOpponentMove(int[] move, Board board) {
        // Example: {2, 5, 3, 4} becomes from (5, 2) to (4, 3).
        int[] from = new int[]{7 - move[0], 7 - move[1]};
        int[] to = new int[]{7 - move[2], 7 - move[3]};
        removeCaptured(from, to, board);
        movePiece(from, to, board);
    }

    private static void removeCaptured(int[] from, int[] to, Board board) {
        int distance = Math.abs(to[0] - from[0]);
        // Dividing the distance by the signed difference gives a step of 1 or -1; column and row
        // must both change, or the division by zero throws.
        int stepColumn = distance / (to[0] - from[0]);
        int rowDistance = Math.abs(to[1] - from[1]);
        int stepRow = rowDistance / (to[1] - from[1]);
        int column = from[0];
        int row = from[1];

        Checker piece;
        for(int i = 0; i < distance; ++i) {
            column += stepColumn;
            row += stepRow;
            // Walks the diagonal up to the target and clears only the first occupied square of the
            // current turn's color.
            if ((piece = board.findPiece(column, row)).isOccupied() && piece.belongsToTurn()) {
                board.setStatusAt(board.indexOf(column, row), 0);
                return;
            }
        }

    }

    private static void movePiece(int[] from, int[] to, Board board) {
        board.movePiece(from, to);
    }
}
