/*
 * Lays out a columns×rows board centered on the canvas above a reserved strip, tiling it with
 * square cell images cropped to fit. setImages crops the images and computes the origin. Every
 * coordinate helper reads that origin and cellImages[0], so setImages must run before any painting
 * or coordinate query. paintBoard recomputes the origin on each paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This board manages a grid-aligned game board,
 * centered on the canvas and tiled with cell images.
 */

public class GridBoard {

    // Grid size
    public int columns;
    public int rows;

    // Cell images
    private Image[] cellImages;

    private int originX;
    private int originY;
    /**
     * Subtracted from the canvas height both when sizing cells and when centering the board
     * vertically.
     */
    public static final int reservedHeight = ResourceLoader.getReservedHeight();
    private Canvas canvas;

    private boolean showGrid = false;
    /**
     * Rewritten by scaleImage for each image, so the last image's value is kept; the right, bottom
     * and center helpers use it, while cellX and cellY step by the first image's size.
     */
    private int cellSize;

    public GridBoard(Canvas canvas, int columns, int rows, boolean showGrid) {
        this.columns = columns;
        this.rows = rows;
        this.canvas = canvas;
        this.showGrid = showGrid;
    }

    public final int getCellWidth() {
        return cellImages[0].getWidth();
    }

    public final int getCellHeight() {
        return cellImages[0].getHeight();
    }

    public final void setImages(Image[] images) {
        cellImages = new Image[images.length];
        for (int i = 0; i < cellImages.length; i++) {
            cellImages[i] = scaleImage(images[i]);
        }
        layoutBoard();
    }

    private Image scaleImage(Image image) {
        int min;
        int max;
        int wScreen;
        int hScreen;
        // Example: a 240×320 canvas with reservedHeight 40 and an 8×8 board gives wScreen 30 and
        // hScreen 35, so the limit is 30; a 40×40 image is cropped to 30×30 from (5,5). The limit
        // never drops below 10, and an image smaller than the limit keeps its own shorter side.
        wScreen = canvas.getWidth() / Math.max(columns, rows);
        hScreen = (canvas.getHeight() - reservedHeight) / Math.max(columns, rows);
        min = Math.min(wScreen, hScreen);
        max = Math.max(min, 10);
        cellSize = Math.min(Math.min(image.getWidth(), image.getHeight()), max);
        image = Image.createImage(image, (image.getWidth() - cellSize) / 2, (image.getHeight() - cellSize) / 2, cellSize, cellSize, 0);

        return image;
    }

    private void drawCell(Graphics g, int col, int row) {
        // Images cycle by (col + row) modulo the image count, so two images give a checkerboard
        // and one image fills every cell.
        int rest = (col + row) % cellImages.length;
        g.drawImage(cellImages[rest], cellX(col), cellY(row), Graphics.LEFT | Graphics.TOP);
    }

    public final int cellX(int col) {
        return originX + col * getCellWidth();
    }

    public final int cellY(int row) {
        return originY + row * getCellHeight();
    }

    public final int cellRight(int col) {
        return originX + col * getCellWidth() + cellSize;
    }

    public final int cellBottom(int row) {
        return originY + row * getCellHeight() + cellSize;
    }

    private int cellCenterX(int col) {
        return originX + col * getCellWidth() + cellSize / 2;
    }

    private int cellCenterY(int row) {
        return originY + row * getCellHeight() + cellSize / 2;
    }

    /**
     * Draws game board with tiles
     * and grid lines if enabled.
     */

    public final void paintBoard(Graphics g) {
        layoutBoard();
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                drawCell(g, col, row);
            }
        }
        if (showGrid) {
            drawGrid(g);
        }
    }

    private void drawGrid(Graphics g) {
        g.setColor(0);
        // Both loops run one past the last index so the outer right and bottom edges are drawn
        // too; cellX(columns) is the board's right edge.
        for (int col = 0; col < columns + 1; col++) {
            g.drawLine(cellX(col), cellY(0), cellX(col), cellY(rows));
        }
        for (int row = 0; row < rows + 1; row++) {
            g.drawLine(cellX(0), cellY(row), cellX(columns), cellY(row));
        }
    }

    private void layoutBoard() {
        // Integer division centers the board; a board larger than the canvas gets a negative
        // origin.
        originX = (canvas.getWidth() - columns * getCellWidth()) / 2;
        originY = (canvas.getHeight() - reservedHeight - rows * getCellHeight()) / 2;
    }

    /**
     * Draw specified image at position (column, row)
     * of the board and align it to specified edge of the cell.
     */

    public final void drawAligned(Image image, int column, int row, Graphics g, int alignment) {
        int dx = cellX(column);
        // RIGHT wins over HCENTER and BOTTOM over VCENTER, and the default is the left or top
        // edge; the same flags then anchor drawImage, so HCENTER|VCENTER centers the image in the
        // cell.
        if ((alignment & Graphics.RIGHT) > 0) {
            dx = cellRight(column);
        } else if ((alignment & Graphics.HCENTER) > 0) {
            dx = cellCenterX(column);
        }

        int dy = cellY(row);
        if ((alignment & Graphics.BOTTOM) > 0) {
            dy = cellBottom(row);
        } else if ((alignment & Graphics.VCENTER) > 0) {
            dy = cellCenterY(row);
        }

        g.drawImage(image, dx, dy, alignment);
    }

    /**
     * Get the center position of the cell as an array of two items.
     */
    public final int[] cellCenter(int col, int row) {
        return new int[]{
                cellCenterX(col), cellCenterY(row),
        };
    }

}
