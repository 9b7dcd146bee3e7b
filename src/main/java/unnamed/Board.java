/*
 * Keeps one Checker entry per square of an 8x8 board and answers lookups by column and row by
 * scanning the list, so each lookup costs the length of the list. The static turn held by Checker
 * decides which occupied squares count as movable and whether toGrid and fromGrid rotate
 * coordinates by 180 degrees. fromGrid must reset every entry, then decode, then rebuild. This way
 * squares whose bytes are not decoded end empty, and list indexes follow row-major order.
 */
package unnamed;

import java.util.Vector;

public final class Board {
    /**
     * Empty squares stay in the list with status 0; only squares never added are absent.
     */
    private Vector pieces = new Vector();

    public final void addPiece(Checker piece) {
        this.pieces.addElement(piece);
    }

    public final void setStatusAt(int index, int status) {
        ((Checker)this.pieces.elementAt(index)).setStatus(status);
    }

    public final void setColorAt(int index, int color) {
        ((Checker)this.pieces.elementAt(index)).color = color;
    }

    public final Checker pieceAt(int index) {
        return (Checker)this.pieces.elementAt(index);
    }

    public final int pieceCount() {
        return this.pieces.size();
    }

    /**
     * Coordinates outside 0..7 return null without a scan; otherwise the first entry at that
     * square wins, or null if there is none.
     */
    public final Checker findPiece(int column, int row) {
        Checker piece = null;
        if (column >= 0 && row >= 0) {
            if (column <= 7 && row <= 7) {
                for(int i = 0; i < this.pieces.size(); ++i) {
                    piece = (Checker)this.pieces.elementAt(i);
                    if (piece.column == column && piece.row == row) {
                        return piece;
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike findPiece there is no range check; returns the first matching position or -1, and
     * this is the index that setStatusAt and setColorAt expect.
     */
    public final int indexOf(int column, int row) {
        Checker piece = null;
        int index = 0;

        while(true) {
            if (index < this.pieces.size()) {
                piece = (Checker)this.pieces.elementAt(index);
                if (piece.column != column || piece.row != row) {
                    ++index;
                    continue;
                }

                break;
            }

            index = -1;
            break;
        }

        return index;
    }

    /**
     * Visits rows 0..7 and the columns within each, so the result is in row-major order.
     */
    public final Vector findMovable() {
        Vector movable = new Vector();

        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                Checker piece;
                if ((piece = this.findPiece(column, row)) != null && piece.isOccupied() && piece.belongsToTurn()) {
                    movable.addElement(piece);
                }
            }
        }

        return movable;
    }

    public final boolean hasMovableAt(int[] cell) {
        Vector movable = this.findMovable();
        if (movable != null && movable.size() != 0) {
            for(int i = 0; i < movable.size(); ++i) {
                Checker piece = (Checker)movable.elementAt(i);
                if (cell[0] == piece.column && cell[1] == piece.row) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Color is copied before status because setStatus runs the crowning check with the
     * destination's color, so a piece of the turn's color landing on row 0 is crowned only if its
     * color is already in place. Both squares need entries, since findPiece returns null
     * otherwise.
     */
    public final void movePiece(int[] from, int[] to) {
        this.findPiece(to[0], to[1]).color = this.findPiece(from[0], from[1]).color;
        this.findPiece(to[0], to[1]).setStatus(this.findPiece(from[0], from[1]).status);
        this.findPiece(from[0], from[1]).setStatus(0);
    }

    // For turn 1 the grid is stored rotated by 180 degrees
    public final byte[][] toGrid() {
        byte[][] grid = new byte[8][8];

        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                if (this.indexOf(column, row) > -1) {
                    Checker piece = this.findPiece(column, row);
                    if (Checker.getTurn() == 1) {
                        // Example with turn 1: the piece at column 0, row 2 is written to
                        // grid[7][5].
                        grid[7 - column][7 - row] = piece.encode();
                    } else if (Checker.getTurn() == 0) {
                        grid[column][row] = piece.encode();
                    }
                } else {
                    // Squares with no list entry are written as 1 at their unrotated position.
                    grid[column][row] = 1;
                }
            }
        }

        return grid;
    }

    public final void fromGrid(byte[][] grid) {
        // Clears every entry first, so squares whose byte is not decoded end empty with color 1.
        this.resetStatus();

        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                if (this.indexOf(column, row) > -1) {
                    // With turn 1, the byte at grid[column][row] goes to the entry at the mirrored
                    // square, undoing the rotation of toGrid.
                    if (Checker.getTurn() == 1) {
                        ((Checker)this.pieces.elementAt(this.indexOf(7 - column, 7 - row))).decode(grid[column][row]);
                    } else if (Checker.getTurn() == 0) {
                        ((Checker)this.pieces.elementAt(this.indexOf(column, row))).decode(grid[column][row]);
                    }
                }
            }
        }

        this.rebuildPieces();
    }

    /**
     * Rebuilds the list in row-major order with one entry per in-range square; later duplicates
     * and entries outside 0..7 are dropped.
     */
    private void rebuildPieces() {
        Vector rebuilt = new Vector();

        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                if (this.indexOf(column, row) > -1) {
                    rebuilt.addElement(this.findPiece(column, row));
                }
            }
        }

        this.pieces = rebuilt;
    }

    /**
     * setStatus(0) skips crowning, so only status and color change.
     */
    private void resetStatus() {
        for(int row = 0; row < 8; ++row) {
            for(int column = 0; column < 8; ++column) {
                if (this.indexOf(column, row) > -1) {
                    Checker piece;
                    (piece = this.findPiece(column, row)).setStatus(0);
                    piece.color = 1;
                }
            }
        }

    }
}
