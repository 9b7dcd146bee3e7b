/*
 * Base canvas for a board screen that gates input and drawing on the shared GameState status.
 * Subclasses supply key handling and the in-game drawing layers. paint clears to white, then draws
 * either the scene (in game, finished, waiting for a reply, ending) or a centered background plus
 * the board's status text. It then layers the dialog, refusal and offer overlays on top. The
 * constructor registers the canvas with the board through SetIChat.
 */
package unnamed;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BoardCanvas extends Canvas {

    // Game board
    private MGameBoardBase board;

    /**
     * Captured once in the constructor, before setFullScreenMode runs, and used by clearBackground
     * as the fill size.
     */
    private int width;
    private int height;

    /**
     * Read on every paint whose status is outside the four scene states, where drawStatus centers
     * it; assign it before such a paint happens.
     */
    public Image background;

    private TextImageItem messageOverlay;

    public BoardCanvas(MGameBoardBase board) {
        this.board = board;
        width = getWidth();
        height = getHeight();
        board.SetIChat(this);

        setFullScreenMode(false);

    }

    public final void loadMessageOverlay(ResourceLoader loader) {
        messageOverlay = loader.loadItem("/res/Message/Message.png", 0);
        messageOverlay.visible = false;
    }


    public final void keyPressed(int keyCode) {
        // Any key clears the draw-refused flag, even outside a game, so the refusal overlay goes
        // away on the next key press; keys reach handleKey only in STATUS_IN_GAME.
        if (GameState.isDrawRefused()) {
            GameState.setDrawRefused(false);
        }

        if (GameState.getStatus() == GameState.STATUS_IN_GAME) {
            handleKey(keyCode);
        }
    }

    public abstract void handleKey(int keyCode);

    public final void clearBackground(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
    }

    public final void paint(Graphics g) {
        clearBackground(g);

        if ((GameState.getStatus() == GameState.STATUS_IN_GAME) ||
                (GameState.getStatus() == GameState.STATUS_FINISHED) ||
                (GameState.getStatus() == GameState.STATUS_WAITING_REPLY) ||
                (GameState.getStatus() == GameState.STATUS_ENDING)) {
            drawScene(g);

        } else {
            drawStatus(g);
        }

        // Overlays are drawn after the scene or status, so they sit on top of it; the result
        // dialog appears only once the game is finished.
        if (GameState.getStatus() == GameState.STATUS_FINISHED) {
            drawDialog(g);
        }

        if (GameState.isDrawRefused()) {
            drawDrawRefused(g);
        }

        if (GameState.getStatus() == GameState.STATUS_WAITING_REPLY || GameState.getStatus() == GameState.STATUS_ENDING) {
            drawDrawOffered(g);
        }
    }

    public abstract void drawScene(Graphics g);

    public abstract void drawDialog(Graphics g);

    public abstract void drawDrawRefused(Graphics g);

    public abstract void drawDrawOffered(Graphics g);

    private void drawStatus(Graphics g) {
        new CenteredImage(background, getHeight(), getWidth()).paint(g);
        board.ShowStatus(this, g);
    }

    /**
     * loadMessageOverlay must have run first, since before that messageOverlay is null.
     */
    public final void showMessage() {
        messageOverlay.visible = true;
        repaint();
    }

    public final void hideMessage() {
        messageOverlay.visible = false;
        repaint();
    }
}
