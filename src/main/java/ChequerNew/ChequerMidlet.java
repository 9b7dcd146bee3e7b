/*
 * Runs the checkers game on top of the base board class: the constructor passes the help text up,
 * then builds the board screen, the move-history form and the menu, and adds a "Ходы" game
 * command. A round opens through notifyWhite, startNewRound or Restore. Each of these sets the
 * shared turn number in Checker and then rebuilds the board in setBoard. Own moves are logged in
 * Step before the base class handles them. The partner's moves arrive in notifyStep, are logged
 * under the opposite turn and go on to GamePacketHandler. IsMyTurn reads the inverse of the move
 * controller's finished flag.
 */
package ChequerNew;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.BoardScreen;
import unnamed.Checker;
import unnamed.GamePacketHandler;
import unnamed.GameState;
import unnamed.ImageStore;
import unnamed.MainMenu;
import unnamed.MoveHistoryForm;

/**
 * Шашки онлайн: мидлет, который запускает телефон.
 */
public class ChequerMidlet extends MGameBoardBase {

    /**
     * The lines are shown in order on the help form, and the tests expect its first item to start
     * with "Русские шашки".
     */
    private static final String[] helpText = {
            "Русские шашки по сети.",
            "Шашки ходят вперёд по диагонали на одно поле, бьют вперёд и назад.",
            "Бить обязательно; если можно бить дальше, бьёт та же шашка.",
            "Шашка на последнем ряду становится дамкой и ходит и бьёт по всей диагонали.",
            "Проигрывает тот, кому нечем ходить.",
            "Клавиши: влево/вправо - выбор шашки, вверх/вниз - шашка в другом ряду,",
            "огонь - взять шашку, стрелки - поле хода, огонь - ход."
    };

    /**
     * The same constant is registered in the constructor and matched in OnGameCommand, so the
     * label and the check always agree.
     */
    private static final String logsCommand = "Ходы";

    private ImageStore imageStore = new ImageStore();
    private BoardScreen boardScreen;
    private MoveHistoryForm gameLogs;
    private MainMenu graphMenu;

    public ChequerMidlet() {
        super(1, 8, 8, "Chequer", helpText);
        boardScreen = new BoardScreen(this, this);
        gameLogs = new MoveHistoryForm(this);
        // This comes after boardScreen is assigned, because the menu is built around that screen.
        graphMenu = new MainMenu(boardScreen, null, null);
        AddGameOptions(new String[]{logsCommand}, true);
    }

    public ImageStore getImageStore() {
        return imageStore;
    }

    public BoardScreen getBoardScreen() {
        return boardScreen;
    }

    public MoveHistoryForm getGameLogs() {
        return gameLogs;
    }

    public Displayable GetGameDisp() {
        return boardScreen;
    }

    public MainMenu GetGraphMenu() {
        return graphMenu;
    }

    public Image GetImageBackground() {
        return boardScreen.background;
    }

    public void notifyConnection() {
    }

    /**
     * Turn 0 is set before startNewRound reads the status. With STATUS_IN_GAME it stays 0 and this
     * side moves. With STATUS_FINISHED switchTurn flips it. With any other status it is replaced
     * by 1.
     */
    public void notifyWhite() {
        Checker.setTurn(0);
        startNewRound();
    }

    // Новая партия: за новым столом вторым - чёрные, за тем же столом цвета меняются
    public void startNewRound() {
        // After a finished game the colours swap: a side that had turn 0 gets 1 and waits. A game
        // in progress keeps its turn, and any other status, such as a fresh table, gives 1.
        if (GameState.getStatus() == GameState.STATUS_FINISHED) {
            Checker.switchTurn();
        } else if (GameState.getStatus() != GameState.STATUS_IN_GAME) {
            Checker.setTurn(1);
        }
        // Only turn 0 opens the board with this side to move.
        setBoard(Checker.getTurn() == 0, null);
    }

    /**
     * bHost alone decides whose move it is, while nPlayer only sets the turn number. A null mArray
     * leaves the starting position.
     */
    public void Restore(boolean bHost, int nPlayer, byte[][] mArray) {
        Checker.setTurn(nPlayer);
        setBoard(bHost, mArray);
    }

    private void setBoard(boolean myTurn, byte[][] grid) {
        // The board is reset first, so a given grid overwrites a fresh position rather than the
        // previous game's pieces.
        boardScreen.newBoard();
        if (grid != null) {
            boardScreen.board.fromGrid(grid);
        }
        // finished is the inverse of myTurn, and IsMyTurn reads it back. Moves are computed only
        // for the side that is to move.
        boardScreen.moveController.finished = !myTurn;
        if (myTurn) {
            boardScreen.moveController.refreshMoves(boardScreen.board);
        }
        // History is cleared on every new board, including a restored one.
        gameLogs.clearMoves();
        boardScreen.updateTurnIcon();
        boardScreen.repaint();
    }

    public void Step(int nSX, int nSY, int nEX, int nEY, int nResOp) {
        gameLogs.addMove(new int[]{nSX, nSY, nEX, nEY}, Checker.getTurn(), nResOp);
        super.Step(nSX, nSY, nEX, nEY, nResOp);
    }

    /**
     * The partner's move is logged under the opposite turn, and the same five values go to the
     * packet handler.
     */
    public void notifyStep(int X1, int Y1, int X2, int Y2, int mode) {
        int[] data = {X1, Y1, X2, Y2, mode};
        gameLogs.addMove(data, Checker.oppositeTurn(), mode);
        GamePacketHandler.handleData(data, this);
        boardScreen.pieceRenderer.logsVisible = true;
        boardScreen.updateTurnIcon();
        boardScreen.repaint();
    }

    public boolean OnGameCommand(String sCom) {
        if (sCom.equals(logsCommand)) {
            gameLogs.show(boardScreen);
        }
        // The method returns false in every case, including after showing the history.
        return false;
    }

    public boolean IsMyTurn() {
        return !boardScreen.moveController.finished;
    }

    public int GetPlayerNumber() {
        return Checker.getTurn();
    }

    public byte[][] GetField() {
        return boardScreen.board.toGrid();
    }
}
