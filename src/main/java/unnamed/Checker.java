/*
 * One board square with its position, a color bit and a status (0 empty, 2 king, other values
 * occupied), plus a turn value that all instances share through static methods. Setting the status
 * re-checks crowning against the current turn. encode and decode pack color and status into one
 * byte.
 */
package unnamed;

public final class Checker {
    public int column = -1;
    public int row = -1;
    public int color = 1;
    public int status = 0;
    /**
     * Starts at 1 until setTurn or switchTurn changes it.
     */
    private static int currentTurn = 1;

    public Checker(int column, int row, int status, int color) {
        this.column = column;
        this.row = row;
        this.color = color;
        this.status = status;
    }

    public static void setTurn(int turn) {
        currentTurn = turn;
    }

    public static int getTurn() {
        return currentTurn;
    }

    public static int oppositeTurn() {
        return getTurn() == 0 ? 1 : 0;
    }

    public static void switchTurn() {
        setTurn(oppositeTurn());
    }

    // A piece reaching the far row of its side gets status 2, a king
    private void crownOnLastRow() {
        // Empty squares are never crowned.
        if (this.status == 0) {
            return;
        }

        // Row 0 crowns pieces of the current turn's color; row 7 crowns those of the other color.
        if (this.row == 0) {
            if (this.color == getTurn() && this.status != 2) {
                this.setStatus(2);
            }
        } else if (this.row == 7 && this.color != getTurn() && this.status != 2) {
            this.setStatus(2);
        }

    }

    public final boolean isOccupied() {
        return this.status != 0;
    }

    public final boolean belongsToTurn() {
        return this.color == getTurn();
    }

    public final boolean isKing() {
        return this.status == 2;
    }

    public final void setStatus(int status) {
        this.status = status;
        this.crownOnLastRow();
    }

    // Bit 2 holds the color, bits 0-1 the status
    public final byte encode() {
        // Example: color 1 and status 2 give 6; decode(6) returns status 2 and color 1 without
        // running the crowning check.
        return (byte)((this.color << 2) + this.status);
    }

    public final void decode(byte code) {
        this.status = code & 3;
        this.color = code >> 2 & 1;
    }
}
