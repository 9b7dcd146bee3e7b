/*
 * Holds the game's status, result, win type and flags in static fields shared by the whole
 * program, and notifies a registered board of changes. setStatus notifies only when the value
 * actually changes. Leaving the in-game status re-arms the one-time result notice, and returning
 * to idle clears the acknowledgment. Because setGameResult resets the win type, setWinType must be
 * called after it. Until setGameBoard is called, changes are stored without any notice.
 */
package unnamed;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;

public final class GameState {
    public static int STATUS_IDLE = 0;
    public static int STATUS_SEARCHING = 1;
    public static int STATUS_INVITED = 2;
    public static int STATUS_HOSTING = 3;
    public static int STATUS_IN_GAME = 4;
    public static int STATUS_FINISHED = 5;
    public static int STATUS_WAITING_REPLY = 6;
    public static int STATUS_ENDING = 7;
    private static int status;
    private static int gameResult;
    private static int winType;
    private static boolean gameResultSet;
    private static MGameBoardBase gameBoard;
    private static boolean resultAcknowledged;
    private static boolean drawRefused;

    static {
        status = STATUS_IDLE;
        gameResult = NetMIDlet.GAME_RES_WIN;
        winType = NetMIDlet.WIN_TYPE_NONE;
        gameResultSet = false;
        resultAcknowledged = false;
        drawRefused = false;
    }

    public static void setGameResult(int result) {
        winType = NetMIDlet.WIN_TYPE_NONE;
        gameResult = result;
        // Only the first result after re-arming notifies the board; later calls update the value
        // silently.
        if (!gameResultSet) {
            gameResultSet = true;
            if (gameBoard != null) {
                gameBoard.NotifyGameResSet();
            }
        }

    }

    public static void setWinType(int type) {
        winType = type;
    }

    public static int getWinType() {
        return winType;
    }

    public static int getGameResult() {
        return gameResult;
    }

    public static void acknowledgeResult() {
        resultAcknowledged = true;
    }

    public static boolean isResultAcknowledged() {
        return resultAcknowledged;
    }

    public static void setStatus(int newStatus) {
        if (status != newStatus) {
            status = newStatus;
            // Any status other than in-game re-arms the notice; for example, after moving to
            // finished, setting a result notifies again.
            if (status != STATUS_IN_GAME) {
                gameResultSet = false;
            }

            if (status == STATUS_IDLE) {
                resultAcknowledged = false;
            }

            if (gameBoard != null) {
                gameBoard.NotifyStatusChange();
            }
        }

    }

    public static int getStatus() {
        return status;
    }

    public static boolean isInGameStatus() {
        // Waiting for a reply and ending still count as being in game.
        int[] inGameStatuses = new int[]{STATUS_IN_GAME, STATUS_WAITING_REPLY, STATUS_ENDING};

        for(int i = 0; i < inGameStatuses.length; ++i) {
            if (getStatus() == inGameStatuses[i]) {
                return true;
            }
        }

        return false;
    }

    public static void setGameBoard(MGameBoardBase board) {
        gameBoard = board;
    }

    public static void setDrawRefused(boolean value) {
        drawRefused = value;
    }

    public static boolean isDrawRefused() {
        return drawRefused;
    }
}
