package unnamed;

import ChequerNew.ChequerMidlet;

import JalbeRia.NetMIDlet;

public final class GamePacketHandler {
    public static void handleData(int[] data, ChequerMidlet midlet) {
        if (data[4] == 51)
            midlet.getCanva().turn.finished = false;
        else if (data[4] == 52) {
            GameState.setGameResult(NetMIDlet.GAME_RES_WIN);
            return;
        }

        midlet.getCanva().turn.onPlayerAction(data, midlet.getCanva().gameState);
        midlet.getCanva().repaint();

    }

}
