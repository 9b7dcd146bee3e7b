/*
 * Drives the local player's draughts turn on an 8x8 board. It builds the pieces and keeps
 * `legalMoves`, the pieces allowed to move. Input runs in two phases: while `choosingPiece` is
 * true, clicks cycle the selection through `legalMoves`; otherwise they move a free destination
 * cursor. `update` confirms the current phase. A step accepted by `DraughtsRules` moves the piece,
 * records it in `pathSteps` and sends it through `MoveSender`, and the turn continues while
 * another capture is possible. `onPlayerAction` applies the opponent's move and recomputes the
 * legal moves, reporting a loss when none remain.
 */
package unnamed;

import ChequerNew.ChequerMidlet;

import JalbeRia.NetMIDlet;

import java.util.Vector;

public final class MoveController
{
	/**
	 * `executeMove` sets this to true and clears it only when the step is applied, so it stays
	 * true after a rejected step. While it is true, `clearCursor` leaves the cursor alone and the
	 * post-move branches of `updateTurn` are skipped.
	 */
	private boolean busy;

	/**
	 * While true, `refreshMoves` does not report a loss and `PieceRenderer.drawSelection` draws
	 * nothing. It is set again when a turn ends.
	 */
	public boolean finished;
	public int selectedCol;
	public int selectedRow;
	private int turnIndex;

	/**
	 * Destination cursor as [column, row], or {-1, -1} when cleared.
	 */
	public int[] cursor;
	private int[] dragOffset;
	/**
	 * Negated direction of the last capture jump, or {0, 0} when no capture chain is running. It
	 * is handed to `DraughtsRules` by `hasCaptures` and `canJumpAgain`.
	 */
	private int[] pendingDelta;

	/**
	 * Coordinates of the squares whose column + row is even; these squares get no piece.
	 */
	private Vector lightSquares;
	private DraughtsRules moveRules;
	private MoveSender moveSender;
	private ChequerMidlet midlet;
	private Vector legalMoves;

	public boolean choosingPiece;
	/**
	 * The last applied step as from-column, from-row, to-column, to-row, reset to -1 after each
	 * send.
	 */
	private int[] pathSteps;

	public MoveController(Board board, ChequerMidlet midlet)
	{
		this.busy = false;
		this.finished = true;
		this.selectedCol = -1;
		this.selectedRow = -1;
		this.turnIndex = 0;
		this.cursor = new int[]
		{
			-1,
			-1
		};
		this.dragOffset = new int[]
		{
			0,
			0
		};
		this.pendingDelta = new int[]
		{
			0,
			0
		};
		this.lightSquares = new Vector();
		this.legalMoves = new Vector();
		this.choosingPiece = true;
		this.pathSteps = new int[]
		{
			-1,
			-1,
			-1,
			-1
		};
		this.midlet = midlet;
		this.moveSender = new MoveSender(this.midlet);
		this.moveRules = new DraughtsRules();
		setupBoard(board);
		initPieces(board);
	}

	private void setupBoard(Board board)
	{
		for (int i = 0; i < 8; ++i)
		{
			for (int j = 0; j < 8; ++j)
			{
				// Each of the 32 squares with an odd column + row gets a piece object;
				// `initPieces` then activates those in the outer rows.
				if ((i + j) % 2 != 0) {
					int opponent = Checker.oppositeTurn();
					board.addPiece(new Checker(j, i, 0, opponent));
				} else {
					int[] coords = new int[]
					{
						j,
						i
					};
					this.lightSquares.addElement(coords);
				}
			}
		}
	}

	private static void initPieces(Board board)
	{
		for (int i = 0; i < board.pieceCount(); ++i)
		{
			Checker piece = board.pieceAt(i);

			// Rows 0-2 become active pieces of the opposite colour and rows 5-7 become the current
			// player's. Pieces in rows 3 and 4 keep the values they were created with.
			if (piece.row < 3)
			{
				board.setStatusAt(i, 1);
				int opponent = Checker.oppositeTurn();
				board.setColorAt(i, opponent);
			}
			else if (piece.row > 4)
			{
				board.setStatusAt(i, 1);
				int turn = Checker.getTurn();
				board.setColorAt(i, turn);

				if (piece.row == 7) {
					board.setStatusAt(i, 1);
					turn = Checker.getTurn();
					board.setColorAt(i, turn);
				}
			}
		}
	}

	public final void refreshMoves(Board board)
	{
		Vector moves = this.moveRules.getLegalMoves(board);
		setMoves(moves);

		// No legal move left while the game is running: the player has lost.
		if (this.legalMoves.size() == 0 && !this.finished)
		{
			GameState.setGameResult(NetMIDlet.GAME_RES_LOSE);
			this.midlet.Step(0, 0, 0, 0, 52);
			return;
		}

		// Otherwise the selection restarts at the first movable piece.
		this.turnIndex = 0;
		Checker firstPiece = (Checker)this.legalMoves.elementAt(this.turnIndex);
		this.selectedCol = firstPiece.column;
		this.selectedRow = firstPiece.row;
	}

	private void setMoves(Vector moves)
	{
		this.legalMoves.removeAllElements();
		this.legalMoves = moves;
	}

	private void moveCursor(int dx, int dy, Board board)
	{
		// The move list is recomputed lazily when it is empty.
		if (this.legalMoves.size() == 0) {
			Vector moves = this.moveRules.getLegalMoves(board);
			setMoves(moves);
		}

		Vector moves = this.legalMoves;
		int count = moves.size();

		if (count == 0) {
			return;
		}

		if (dx != 0)
		{
			// Adding count keeps the value non-negative when dx is -1. Example: count 3,
			// `turnIndex` 0, dx -1 gives (0 - 1 + 3) % 3 = 2, wrapping to the last piece.
			this.turnIndex = (this.turnIndex + dx + count) % count;
			Checker piece = (Checker)moves.elementAt(this.turnIndex);
			this.selectedCol = piece.column;
			this.selectedRow = piece.row;
		}
		else if (dy != 0)
		{
			// The result is read as {column, row, index}; -1 in the first slot means no piece was
			// found, and the selection stays as it is.
			int[] next = DraughtsRules.findNextPiece(moves, dy, this.selectedRow);

			if (next[0] != -1)
			{
				setSelected(next[0], next[1]);
				this.turnIndex = next[2];
			}
		}
	}

	private void finishTurn()
	{
		this.finished = true;
		sendPath(this.pathSteps, this.finished);
	}

	// Advances the selection / destination state machine for one confirm action.
	private void updateTurn(Board board)
	{
		// Confirming a selected piece switches to destination mode with the cursor on the piece
		// and no pending direction.
		if (this.choosingPiece)
		{
			resetDelta();
			this.choosingPiece = false;
			resetDrag();
			snapCursor();
		}
		else if (!this.choosingPiece && cursorAtOrigin())
		{
			if (this.moveRules.hasLastMove() && cursorAtOrigin()) {
				return;
			}
			this.choosingPiece = true;
		}
		else if (!this.choosingPiece && isDiagonalFree(board))
		{
			executeMove(board);

			// With no further jump, the turn ends and the step is sent with finished = true. If
			// another jump exists, the step is sent and destination mode continues from the new
			// square.
			if (!this.busy && !canJumpAgain(board))
			{
				resetDelta();
				resetDrag();
				this.choosingPiece = true;
				finishTurn();
			}
			else if (!this.busy && canJumpAgain(board))
			{
				sendPath(this.pathSteps, this.finished);
				this.choosingPiece = false;
			}
		}
		else if (!this.choosingPiece && !isDiagonalFree(board))
		{
			// If the target is not an empty diagonal square but holds another piece listed in
			// `legalMoves`, and no capture continuation exists, the selection switches to that
			// piece.
			if (board.hasMovableAt(this.cursor) && isLegalTarget(this.cursor) && !canJumpAgain(board))
			{
				this.choosingPiece = true;
				this.turnIndex = indexOfMove(this.cursor);
				setSelected(this.cursor[0], this.cursor[1]);
				resetDelta();
				resetDrag();
			}
		}
	}

	private boolean isLegalTarget(int[] target)
	{
		Vector moves = this.legalMoves;

		if (moves.size() == 0) {
			return false;
		}

		for (int i = 0; i < moves.size(); ++i)
		{
			Checker c = (Checker)moves.elementAt(i);
			boolean hitCol = c.column == target[0];
			boolean hitRow = c.row == target[1];

			if (hitCol && hitRow) {
				return true;
			}
		}

		return false;
	}

	private int indexOfMove(int[] target)
	{
		for (int i = 0; i < this.legalMoves.size(); ++i)
		{
			Checker c = (Checker)this.legalMoves.elementAt(i);
			boolean hitCol = c.column == target[0];
			boolean hitRow = c.row == target[1];

			if (hitCol && hitRow) {
				return i;
			}
		}

		// Returns 0 when the target is not in the list.
		return 0;
	}

	private boolean cursorAtOrigin()
	{
		int[] pos = selectedPos();
		boolean sameCol = this.cursor[0] == pos[0];
		boolean sameRow = this.cursor[1] == pos[1];

		if (sameCol && sameRow) {
			return true;
		}

		return false;
	}

	public final void update(Board board)
	{
		updateTurn(board);
	}

	public final void onClick(int[] click, Board board)
	{
		// In selection mode the click is a direction for cycling pieces; otherwise it is an offset
		// for the cursor.
		if (this.choosingPiece)
		{
			clearCursor();
			moveCursor(click[0], click[1], board);
		}
		else
		{
			setDrag(click[0], click[1]);
			moveCursorBy(this.dragOffset);
		}
	}

	private void clearCursor()
	{
		if (this.busy) {
			return;
		}
		this.cursor[0] = -1;
		this.cursor[1] = -1;
	}

	private void setDrag(int dx, int dy)
	{
		this.dragOffset[0] = dx;
		this.dragOffset[1] = dy;
	}

	private void resetDrag()
	{
		this.dragOffset[0] = 0;
		this.dragOffset[1] = 0;
	}

	private void moveCursorBy(int[] delta)
	{
		boolean inX = this.cursor[0] + delta[0] > 7;
		boolean inXNeg = this.cursor[0] + delta[0] < 0;

		// The cursor moves only if both new coordinates stay within 0..7; otherwise the whole step
		// is ignored. For example, {7, 3} + {1, 1} is rejected.
		if (!inX && !inXNeg)
		{
			boolean inY = this.cursor[1] + delta[1] > 7;
			boolean inYNeg = this.cursor[1] + delta[1] < 0;

			if (!inY && !inYNeg)
			{
				this.cursor[0] += delta[0];
				this.cursor[1] += delta[1];
			}
		}
	}

	private void snapCursor()
	{
		this.cursor[0] = selectedPos()[0];
		this.cursor[1] = selectedPos()[1];
	}

	private int[] selectedPos()
	{
		return new int[]
		{
			this.selectedCol,
			this.selectedRow
		};
	}

	private void setSelected(int col, int row)
	{
		this.selectedCol = col;
		this.selectedRow = row;
	}

	private boolean isDiagonalFree(Board board)
	{
		int[] sel = selectedPos();
		int[] cur = this.cursor;

		int dc = Math.abs(sel[0] - cur[0]);
		int dr = Math.abs(sel[1] - cur[1]);

		// The distances in column and row must be equal, and the target square must be unoccupied.
		boolean diagonal = dc == dr;

		if (diagonal && !board.findPiece(cur[0], cur[1]).isOccupied()) {
			return true;
		}
		return false;
	}

	// Unit step (-1 or 1 per axis) pointing from one cell towards another.
	private static int[] sign(int[] from, int[] to)
	{
		// Both coordinates must differ, or the division is by zero. Example: from {2, 5} to {4, 3}
		// gives {2/2, -2/2} = {1, -1}.
		int sx = (to[0] - from[0]) / Math.abs(to[0] - from[0]);
		int sy = (to[1] - from[1]) / Math.abs(to[1] - from[1]);
		return new int[]
		{
			sx,
			sy
		};
	}

	private void executeMove(Board board)
	{
		this.busy = true;
		boolean canCapture = this.moveRules.hasCaptures(this.pendingDelta, board);

		// The captured piece's index is looked up before `applyMove`, because `applyMove` moves
		// the selection onto the cursor. A jump from {2, 5} to {4, 3} leaves `pendingDelta` {-1,
		// 1}.
		if (canCapture)
		{
			boolean ok = this.moveRules.tryCapture(selectedPos(), this.cursor, board);

			if (ok)
			{
				int captured = this.moveRules.findCapturedPieceIndex(selectedPos(), this.cursor, board);
				removePiece(captured, board);
				int[] dir = sign(selectedPos(), this.cursor);
				setDelta(dir);
				applyMove(board);
				this.busy = false;
			}
		}
		else
		{
			// A plain move clears the rules' record of the last move and, once applied, clears
			// `pendingDelta`.
			this.moveRules.clearLastMove();
			boolean simple = this.moveRules.canSimpleMove(selectedPos(), this.cursor, board);

			if (simple)
			{
				applyMove(board);
				resetDelta();
				this.busy = false;
			}
		}
	}

	private void applyMove(Board board)
	{
		int fromC = this.selectedCol;
		int fromR = this.selectedRow;
		int toC = this.cursor[0];
		int toR = this.cursor[1];
		int[] step = new int[]
		{
			fromC,
			fromR,
			toC,
			toR
		};
		// The step is recorded while the selection still holds the origin; the selection then
		// follows the piece to its new square.
		recordPath(step);
		board.movePiece(selectedPos(), this.cursor);
		setSelected(this.cursor[0], this.cursor[1]);
	}

	private static void removePiece(int pieceIndex, Board board)
	{
		// Status 0 hides the piece, since `drawPieces` draws only status 1 and 2.
		board.setStatusAt(pieceIndex, 0);
	}

	private boolean canJumpAgain(Board board)
	{
		return this.moveRules.canContinueCapture(selectedPos(), this.pendingDelta, board);
	}

	private void setDelta(int[] dir)
	{
		this.pendingDelta[0] = -dir[0];
		this.pendingDelta[1] = -dir[1];
	}

	private void resetDelta()
	{
		this.pendingDelta[0] = 0;
		this.pendingDelta[1] = 0;
	}

	public final void onPlayerAction(int[] data, Board board)
	{
		this.moveSender.applyOpponentMove(data, board);
		refreshMoves(board);
	}

	private void sendPath(int[] path, boolean finished)
	{
		this.moveSender.sendStep(path, finished);
		// The buffer is reset to -1 after every send.
		clearPathBuffer();
	}

	private void recordPath(int[] segment)
	{
		for (int i = 0; i < 4; ++i)
		{
			this.pathSteps[i] = segment[i];
		}
	}

	private void clearPathBuffer()
	{
		for (int i = 0; i < 4; ++i)
		{
			this.pathSteps[i] = -1;
		}
	}
}
