/*
 * Draws the draughts layer on a `GridBoard`: pieces by status and colour, a frame showing
 * `MoveController`'s current phase, and the move log as coloured lines. Piece images are cut from
 * one sheet chosen by cell width, and each frame set is four rotated copies of one strip cropped
 * to the cell width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PieceRenderer extends GridBoard
{
	private BoardScreen game;

	/**
	 * Indexed by piece colour, 0 or 1, as is `kingFrames`.
	 */
	private Image[] pieceFrames = new Image[]
	{
		null,
		null
	};

	private Image[] kingFrames = new Image[]
	{
		null,
		null
	};

	/**
	 * Frame drawn around the destination cursor; `selectFrames` frames the selected piece. In both
	 * arrays, [0] is rotated 270°, [1] rotated 90°, [2] unrotated and [3] rotated 180°.
	 */
	private Image[] fieldFrames = new Image[]
	{
		null,
		null,
		null,
		null
	};

	private Image[] selectFrames = new Image[]
	{
		null,
		null,
		null,
		null
	};

	public boolean logsVisible;

	public PieceRenderer(Canvas display, BoardScreen game, int width, int height, boolean showGrid)
	{
		super(display, width, height, showGrid);
		this.logsVisible = true;
		this.game = game;
	}

	public final void setFrames(Image[] frames)
	{
		super.setImages(frames);
	}

	public final void loadPieceImages()
	{
		// Cells narrower than 15 pixels use the small sheet.
		if (super.getCellWidth() < 15) {
			loadFrameSet(BoardScreen.smallChequerId, this.game.midlet.getImageStore());
		} else {
			loadFrameSet(BoardScreen.largeChequerId, this.game.midlet.getImageStore());
		}
	}

	private void loadFrameSet(int imageId, ImageStore store)
	{
		Image sheet = store.getImage(imageId);
		splitImage(sheet);
	}

	// The sheet holds a 2x2 grid: top row for normal pieces, bottom row for kings.
	private void splitImage(Image sheet)
	{
		// Example: a 40x40 sheet yields four 20x20 images, with colour 0 at x 0 and colour 1 at x
		// 20.
		int halfWidth = sheet.getWidth() / 2;
		int halfHeight = sheet.getHeight() / 2;

		for (int i = 0; i < this.pieceFrames.length; ++i)
		{
			this.pieceFrames[i] = Image.createImage(sheet, i * halfWidth, 0, halfWidth, halfHeight, 0);
			this.kingFrames[i] = Image.createImage(sheet, i * halfWidth, halfHeight, halfWidth, halfHeight, 0);
		}
	}

	public final void drawPieces(Graphics g, Board board)
	{
		for (int i = 0; i < board.pieceCount(); ++i)
		{
			Checker piece = board.pieceAt(i);
			int col = piece.column;
			int row = piece.row;

			// Status 1 draws a normal piece and status 2 a king; any other status, such as 0 for a
			// captured piece, is not drawn.
			if (piece.status == 1) {
				if (piece.color == 0) {
					super.drawAligned(this.pieceFrames[0], col, row, g, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					super.drawAligned(this.pieceFrames[1], col, row, g, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else if (piece.status == 2) {
				if (piece.color == 0) {
					super.drawAligned(this.kingFrames[0], col, row, g, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					super.drawAligned(this.kingFrames[1], col, row, g, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	public final void setFieldImage(Image source)
	{
		// Crops the source to one cell's width and keeps its full height.
		Image scaled = Image.createImage(source, 0, 0, super.getCellWidth(), source.getHeight(), 0);
		setFieldFrames(scaled);
	}

	public final void setSelectImage(Image source)
	{
		Image scaled = Image.createImage(source, 0, 0, super.getCellWidth(), source.getHeight(), 0);
		buildFrames(scaled, this.selectFrames);
	}

	private void setFieldFrames(Image source)
	{
		buildFrames(source, this.fieldFrames);
	}

	// Builds the four rotated/mirrored copies used for the sides of the cell frame.
	private static void buildFrames(Image source, Image[] dest)
	{
		dest[0] = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT270);
		dest[1] = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT90);
		dest[2] = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_NONE);
		dest[3] = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT180);
	}

	public final void drawSelection(Graphics g)
	{
		// Nothing is drawn once the turn is finished.
		if (this.game.moveController.finished) {
			return;
		}

		if (this.game.moveController.choosingPiece)
		{
			int[] pos = new int[]
			{
				this.game.moveController.selectedCol,
				this.game.moveController.selectedRow
			};

			drawFrames(g, this.selectFrames, pos);
		}
		else
		{
			drawFrames(g, this.fieldFrames, this.game.moveController.cursor);
		}
	}

	private void drawFrames(Graphics g, Image[] frames, int[] pos)
	{
		// The four copies use different anchors. The last one is drawn at row + 1, so it is placed
		// relative to the cell below.
		super.drawAligned(frames[0], pos[0], pos[1], g, Graphics.RIGHT | Graphics.TOP);
		super.drawAligned(frames[1], pos[0], pos[1], g, Graphics.LEFT | Graphics.TOP);
		super.drawAligned(frames[2], pos[0], pos[1], g, Graphics.LEFT | Graphics.TOP);
		super.drawAligned(frames[3], pos[0], pos[1] + 1, g, Graphics.LEFT | Graphics.TOP);
	}

	private void drawSegment(int[] fromCell, int[] toCell, int moveColor, Graphics g)
	{
		int[] start = super.cellCenter(fromCell[0], fromCell[1]);
		int[] end = super.cellCenter(toCell[0], toCell[1]);

		// Segments in the current player's colour are skipped; the others are drawn white for
		// colour 0 and black otherwise.
		if (moveColor == Checker.getTurn()) {
			return;
		}

		if (moveColor == 0) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(0, 0, 0);
		}

		g.drawLine(start[0], start[1], end[0], end[1]);
	}

	public final void drawLogs(Graphics g)
	{
		if (!this.logsVisible) {
			return;
		}

		Vector trail = this.game.midlet.getGameLogs().getTrail();

		if (trail != null)
		{
			for (int i = 0; i < trail.size(); ++i)
			{
				// Each trail entry holds from-column, from-row, to-column, to-row and colour.
				int[] entry = (int[])trail.elementAt(i);
				drawSegment(
					new int[]
					{
						entry[0],
						entry[1]
					},
					new int[]
					{
						entry[2],
						entry[3]
					},
					entry[4],
					g);
			}
		}
	}
}
