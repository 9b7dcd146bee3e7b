/*
 * Turns a key into a game action. Arrows become a one-cell step {dx, dy} passed to the
 * controller's onClick, while FIRE calls update and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInputHandler {
    public KeyInputHandler() {
    }

    public static void handleKeyAction(int keyCode, BoardScreen screen, MoveController controller, Board board) {
        int gameAction = screen.getGameAction(keyCode);
        int[] direction = new int[]{0, 0};
        int dx = 0;
        int dy = 0;
        if (Canvas.LEFT == gameAction) {
            dx = -1;
        } else if (Canvas.RIGHT == gameAction) {
            dx = 1;
        } else if (Canvas.UP == gameAction) {
            dy = -1;
        } else if (Canvas.DOWN == gameAction) {
            dy = 1;
        } else {
            // FIRE returns early; any other action falls through and passes {0, 0} to onClick.
            if (Canvas.FIRE == gameAction) {
                controller.update(board);
                screen.repaint();
                return;
            }

        }

        direction[0] = dx;
        direction[1] = dy;
        controller.onClick(direction, board);
    }
}
