package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInputHandler {
    public KeyInputHandler() {
        int[] direction = new int[]{0, 0};
    }

    // Game actions: 1 up, 2 left, 5 right, 6 down, 8 fire
    public static void handleKeyAction(int keyCode, BoardScreen screen, MoveController controller, Board board) {
        int gameAction = ((Canvas)screen).getGameAction(keyCode);
        int[] direction = new int[]{0, 0};
        int dx = 0;
        int dy = 0;
        if (2 == gameAction) {
            dx = -1;
        } else if (5 == gameAction) {
            dx = 1;
        } else if (1 == gameAction) {
            dy = -1;
        } else if (6 == gameAction) {
            dy = 1;
        } else {
            if (8 == gameAction) {
                controller.update(board);
                ((Canvas)screen).repaint();
                return;
            }

        }

        direction[0] = dx;
        direction[1] = dy;
        controller.onClick(direction, board);
    }
}
