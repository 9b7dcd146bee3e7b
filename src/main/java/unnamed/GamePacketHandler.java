/*
 * Routes incoming game data to the board screen by the type at data[4]: 52 records a win and
 * stops, 51 resets moveController.finished before the move is applied, and every other value goes
 * straight to onPlayerAction and a repaint.
 */
package unnamed;

import ChequerNew.ChequerMidlet;

import JalbeRia.NetMIDlet;

public final class GamePacketHandler {
    public static void handleData(int[] data, ChequerMidlet midlet) {
        if (data[4] == 51)
            midlet.getBoardScreen().moveController.finished = false;
        else if (data[4] == 52) {
            GameState.setGameResult(NetMIDlet.GAME_RES_WIN);
            return;
        }

        midlet.getBoardScreen().moveController.onPlayerAction(data, midlet.getBoardScreen().board);
        midlet.getBoardScreen().repaint();

    }

}
