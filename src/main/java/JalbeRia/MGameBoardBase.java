/*
 * Base MIDlet for a networked two-player board game: a subclass supplies the board, the drawing
 * and the move logic through the abstract methods, while this class owns the screens, command
 * routing, sound, saved game and wire protocol. Local moves and control signals leave through Step
 * as a six-byte packet of type 33. Incoming data enters through OnNewAppData, which dispatches
 * first on packet type and then on the code in the packet's last byte. Game progress lives in the
 * shared static GameState; many handlers change its status and then call ShowGameCanvas. saveGame
 * writes the board to RecordStorage only while a game is in progress.
 */
package JalbeRia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.BoardCanvas;
import unnamed.ChatForm;
import unnamed.ChoiceValue;
import unnamed.CommandMenu;
import unnamed.GameMenu;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.GameTypeForm;
import unnamed.MainMenu;
import unnamed.MenuHandler;
import unnamed.OptionsScreen;
import unnamed.RatingForm;
import unnamed.RecordStorage;
import unnamed.SocketClient;
import unnamed.SoundPlayer;

public abstract class MGameBoardBase extends NetMIDlet {


    /**
     * Replaced by SetOptionsExt; each replacement must be registered with this listener again,
     * which createOpListener does.
     */
    public OptionsScreen m_Options = new OptionsScreen(null);

    /**
     * Null until showOpRating builds a RatingForm.
     */
    private Form opRatingForm;
    private boolean autoChat = false;

    private Form messageForm = new Form("Сообщение");
    private ChatForm chatForm = null;
    private BoardCanvas chatListener = null;

    private GameMenu partyMenu;

    /**
     * Offered on the message form shown when the opponent leaves; choosing it starts a new game
     * through startNewGame.
     */
    public static Command m_cmdNextOpExit = new Command("Далее", Command.EXIT,
            0);

    /**
     * Rematch-or-new-game choice. showGameSelection recreates it, and so does NotifyStatusChange
     * whenever status becomes in-game or ending, so its accept flags start fresh for each round.
     */
    private GameTypeForm gameType = new GameTypeForm(this);

    public CommandMenu commandSet = new CommandMenu();

    /**
     * Shown before leaving a game in progress; yes leaves, counted as a loss, and no returns to
     * the board.
     */
    private List confirmList = new List("Вы уверены?", List.IMPLICIT);

    /**
     * Keeps turn, player number and board between sessions; cleared once a result is set.
     */
    private RecordStorage savedGame;

    private GameScreen gameCanvas = new GameScreen(this, this);


    private MenuHandler menuHandler;
    /**
     * Set once the rating form has been shown; StartGame and NotifyGameResSet reset it, so
     * showOpRating displays the form once per game.
     */
    private boolean ratingShown = false;


    /**
     * Called on receiving code 6, the opponent's acceptance of a draw.
     */
    public static void drawGame() {
        GameState.setGameResult(GAME_RES_DRAW);
        GameState.setStatus(GameState.STATUS_FINISHED);
    }



    /**
     * nType is narrowed to a byte for NetMIDlet. nWidth, nHeight and sGameName size and name the
     * saved-game record, and saMenu feeds the handler used for helpCommand.
     */
    public MGameBoardBase(int nType, int nWidth, int nHeight,
                          String sGameName, String[] saMenu) {
        super((byte) nType);
        chatForm = new ChatForm(this);

        createOpListener();

        initPartyMenu();

        initConfirmList();
        GameState.setGameBoard(this);

        savedGame = new RecordStorage(nWidth, nHeight, sGameName);


        menuHandler = new MenuHandler(this, saMenu);
        initMessageForm();
    }

    private void initMessageForm() {
        messageForm.addCommand(m_cmdNextOpExit);
        messageForm.addCommand(CommandMenu.mainMenuLabelCommand);
        messageForm.append("Соперник покинул стол");
        messageForm.setCommandListener(this);
    }

    private void initConfirmList() {
        confirmList.addCommand(CommandMenu.yesCommand);
        confirmList.addCommand(CommandMenu.noCommand);
        confirmList.setCommandListener(this);
    }

    private void initPartyMenu() {
        partyMenu = new GameMenu(this, this, true);
        partyMenu.setCommandListener(this);
    }

    public void AddGameOptions(String[] sztxt, boolean bNew) {
    	
    	partyMenu.fillList(sztxt, bNew);
    }

    public int GetGameOptionsSelectedIndex() {
        return partyMenu.getSelectedIndex();
    }

    public void SetGameOptions(int nItem, String sText, Image imIcon) {
        partyMenu.set(nItem, sText, imIcon);
    }

    private void createOpListener() {
        m_Options.setCommandListener(this);
    }

    /**
     * Prepares the canvas with the subclass's background and menu art, shows the board or idle
     * screen, then plays the intro melody.
     */
    public final void startApp() {
        gameCanvas.init(GetImageBackground(),
                GetGraphMenu().image,
                GetGraphMenu().getLayout()
        );

        ShowGameCanvas();

        playSound(SoundPlayer.introMelody);
    }

    public void SetIChat(BoardCanvas ic) {
        chatListener = ic;
    }

    public void SetOptionsExt(ChoiceValue[] options) {
        m_Options = new OptionsScreen(options);
        createOpListener();
        OnChangeOptions();
    }

    /**
     * Nothing is sent or saved while no connection exists. Example: a move from (1,2) to (3,4)
     * with code 0 goes out as {2,1,2,3,4,0}, each value cast to a byte. Control signals reuse this
     * with zero coordinates and the codes that handleStepData tests for.
     */
    public void Step(int nSX, int nSY, int nEX, int nEY, int nResOp) {

        if (isConnection()) {

            playSound(SoundPlayer.moveMelody);

            // packet 2: move coordinates followed by the result/operation code
            Send(new byte[]{2, (byte) nSX, (byte) nSY, (byte) nEX, (byte) nEY,
                    (byte) nResOp}, (byte) 33);

            saveGame();
        }
    }

    /**
     * Copies the buffer one byte to the right behind marker 0x03, so {a,b} becomes {3,a,b}. The
     * receiver's restoreFromData reads byte 1 and byte 2 of the result.
     */
    public void SendRestore(byte[] bBuffer) {

        byte[] data = new byte[bBuffer.length + 1];
        data[0] = 0x03;

        for (int i = 1; i < bBuffer.length + 1; i++) {
            data[i] = bBuffer[i - 1];
        }

        Send(data, (byte) 33);
    }

    /**
     * Type 0x21 equals the 33 used by Step and SendRestore. The length checks drop step packets
     * shorter than six bytes and restore packets shorter than three; other types are ignored.
     */
    public final void OnNewAppData(byte[] data, byte type) {

        if (type == 0x21) {

            if (data.length >= 6 && data[0] == 0x02) {
                handleStepData(data);
            } else if (data.length >= 3 && data[0] == 0x03) {
                restoreFromData(data);
            }
        } else if (type == 0x6b) {

            // Type 0x6b begins a game, resuming from the saved record if one exists.
            startOrRestoreGame();
        } else if (type == 0x6d) {

            // Type 0x6d starts a fresh round.
            OnTableStarted();
        } else if (type == 0x20) {
            // Type 0x20 carries UTF-8 chat text.
            showChatMessage(SocketClient.fromUtf8(data));
        }
    }


    /**
     * Byte 1 equal to 0 makes this side host. Byte 2 equal to 1 gives player 0, and any other
     * value gives player 1. Example: {3,0,1,...} restores as host, player 0. The grid is decoded
     * from offset 1.
     */
    private void restoreFromData(byte[] data) {
        Restore(
                (data[1] == 0),
                (data[2] == 1) ? 0 : 1,
                savedGame.toGrid(data, 1)
        );
    }


    /**
     * Acknowledging the result here is what later lets NotifyGameResSet report a draw. Status
     * becomes in-game before saveGame, which stores only in that status. With no saved record the
     * subclass starts afresh through notifyWhite. Otherwise the board is restored locally and the
     * same saved buffer is sent, so the opponent's restoreFromData can rebuild it.
     */
    private void startOrRestoreGame() {
        playSound(SoundPlayer.alertMelody);
        GameState.acknowledgeResult();
        GameState.setStatus(GameState.STATUS_IN_GAME);

        if (savedGame.isEmpty()) {
            notifyWhite();

        } else {

            Restore(savedGame.readMyTurn(),
                    savedGame.readPlayer(), savedGame.loadGrid());

            SendRestore(savedGame.readBuffer());
        }

        saveGame();
    }

    /**
     * Codes 3, 4, 6, 7, 8, 9, 11 and 12 are control signals and return early without saving. Any
     * other code is a real move, passed to notifyStep and then saved.
     */
    private void handleStepData(byte[] data) {

        playSound(SoundPlayer.moveMelody);

        byte code = data[5];


        // 4: the opponent surrendered, so this side wins.
        if (code == 4) {

            setWinResult();
            return;
        }

        // 12: the opponent left the table.
        if (code == 12) {

            showMessageForm();
            return;
        }

        // 11: rematch offer.
        if (code == 11) {
            onRematchOffer();
            return;
        }

        // 3: draw offered; commandAction then takes this player's yes or no.
        if (code == 3) {
            setDrawOffered();
            return;
        }

        // 7: this side's draw offer was refused.
        if (code == 7) {
            onDrawRefused();
            return;
        }

        // 6: this side's draw offer was accepted.
        if (code == 6) {
            drawGame();
            return;
        }

        if (code == 8 || code == 9) {
            handleResult(code);
            return;
        }

        notifyStep(data[1], data[2], data[3], data[4], code);

        saveGame();

    }


    /**
     * Code 8 means the opponent left mid-game, a win by leave. Code 9 sets only the surrender win
     * type: NotifySurrender sends 4 before 9, and handling code 4 records the win.
     */
    private void handleResult(int code) {

        if (code == 8) {

            GameState.setGameResult(GAME_RES_WIN);
            GameState.setWinType(WIN_TYPE_LEAVE);
        } else {
            GameState.setWinType(NetMIDlet.WIN_TYPE_SURRENDER);
        }
        ShowGameCanvas();
    }

    public final void onDrawRefused() {
        GameState.setDrawRefused(true);
        GameState.setStatus(GameState.STATUS_IN_GAME);
        ShowGameCanvas();
    }

    /**
     * The opponent's acceptance is recorded. The round restarts at once when gameType reports it
     * ready; otherwise the choice form is shown so this player can answer.
     */
    private void onRematchOffer() {

        gameType.markOpponentAccepted();
        gameType.showOpponentOffer();

        if (!gameType.isReadyToStart()) {

            Display.getDisplay(this).setCurrent(gameType);
            return;
        }

        restartGame();
    }

    /**
     * Status is set after saveGame, so this save runs only if status was already in-game.
     */
    private void restartGame() {

        ReGame();
        saveGame();
        GameState.setStatus(GameState.STATUS_IN_GAME);
    }

    private void sendLeaveNotice() {
        Step(0, 0, 0, 0, 12);
    }

    /**
     * The offer packet goes out only when showWaitingOnce returns false.
     */
    private void sendRematchOffer() {

        if (!gameType.showWaitingOnce()) {
            Step(0, 0, 0, 0, 11);
        }
    }

    /**
     * Sound and the board's unread mark come first. The chat form opens only when popup chat is on
     * and the form is not read-only; the text is appended either way.
     */
    public final void showChatMessage(String txt) {

        playSound(SoundPlayer.alertMelody);

        if (chatListener != null) {
            chatListener.showMessage();
        }


        if (OptionsScreen.isPopupChatOn() && !ChatForm.isReadOnly()) {
            ShowChatForm();
        }

        chatForm.appendMessage(txt);
    }


    public void NotifyMesageIsRead() {

        if (chatListener != null) {
            chatListener.hideMessage();
        }
    }


    /**
     * Opening the form counts as reading, so the unread mark is cleared.
     */
    public void ShowChatForm() {

        if (chatListener != null) {
            chatListener.hideMessage();
        }

        Display.getDisplay(this).setCurrent(chatForm);
    }


    /**
     * NetMIDlet handles the command first. Tests run top to bottom and the first match returns, so
     * their order sets priority. startCommand does not return and may also match later tests.
     */
    public void commandAction(Command c, Displayable d) {

        super.commandAction(c, d);

        if (c == CommandMenu.startCommand)
            StartGame();

        if (c == CommandMenu.chatCommand) {
            ShowChatForm();
            return;
        }

        // Every command on the chat form other than chatCommand goes to the form.
        if (d == chatForm) {
            chatForm.handleCommand(c);
            return;
        }

        if (c == CommandMenu.ratingCommand) {
            showOpRatingForm();
            return;
        }

        if (d == opRatingForm && c == CommandMenu.backCommand) {
            ShowGameCanvas();
            return;
        }

        if (c == CommandMenu.optionsCommand) {
            Display.getDisplay(this).setCurrent(m_Options);
            return;
        }

        // Back is tested before the general options branch, which would otherwise apply the
        // selection.
        if (d == m_Options && c == CommandMenu.backCommand) {
            ShowGameCanvas();
            return;
        }

        if (d == m_Options) {
            applyOptions();
            return;
        }

        if (c == CommandMenu.partyMenuCommand) {
            showPartyMenu();
            return;
        }

        if (d == partyMenu && c == List.SELECT_COMMAND) {
            onPartyMenuSelected();
            return;
        }

        if (d == partyMenu && c == CommandMenu.backCommand) {
            ShowGameCanvas();
            return;
        }

        if (c == CommandMenu.restartCommand) {
            showGameSelection();
            return;
        }


        if (c == CommandMenu.mainMenuLabelCommand) {
            onMenuSelected();
            return;
        }

        if (d == gameType) {
            handleConfirm(c);
            return;
        }

        // These come after the gameType branch but before the confirmList ones, so while a draw
        // reply is awaited, yes or no from any other screen answers the draw offer.
        if (c == CommandMenu.yesCommand
                && GameState.getStatus() == GameState.STATUS_WAITING_REPLY) {
            answerDrawOffer(true);
            return;
        }

        if (c == CommandMenu.noCommand
                && GameState.getStatus() == GameState.STATUS_WAITING_REPLY) {
            answerDrawOffer(false);
            return;
        }


        if (d == confirmList && c == CommandMenu.yesCommand) {
            leaveGame();
            return;
        }

        if (d == confirmList && c == CommandMenu.noCommand) {
            returnToGame();
            return;
        }


        if (c == CommandMenu.helpCommand) {
            menuHandler.handle(d);
            return;
        }


        // Next on the opponent-left message starts a new game.
        if (d == messageForm && c == m_cmdNextOpExit) {
            startNewGame();
        }
    }


    /**
     * Leaving during play records a loss and sends code 8, which the opponent reads as a win by
     * leave; outside play it sends 12. Unless status is idle, the connection is closed and the
     * canvas shown; from idle the app exits through NetMIDlet's exit command.
     */
    private void leaveGame() {


        if (GameState.isInGameStatus()) {

            GameState.setGameResult(GAME_RES_LOSE);
            Step(0, 0, 0, 0, 8);
        } else {
            sendLeaveNotice();
        }


        if (GameState.getStatus() != GameState.STATUS_IDLE) {

            CloseConnection();
            ShowGameCanvas();
            return;
        }

        super.commandAction(NetMIDlet.m_cmdExit,

                GetGameDisp());

    }


    private void returnToGame() {

        Display.getDisplay(this).setCurrent(GetGameDisp());
    }


    /**
     * Only a game in progress needs confirmation.
     */
    private void onMenuSelected() {


        if (GameState.isInGameStatus()) {

            Display.getDisplay(this).setCurrent(confirmList);
            return;
        }

        leaveGame();
    }

    /**
     * Yes sends 6 and finishes as a draw; no sends 7 and resumes play, matching the opponent's
     * handling of those codes.
     */
    public final void answerDrawOffer(boolean agreed) {

        if (agreed) {
            Step(0, 0, 0, 0, 6);


            GameState.setGameResult(GAME_RES_DRAW);

            GameState.setStatus(GameState.STATUS_FINISHED);
        } else {
            Step(0, 0, 0, 0, 7);
            GameState.setStatus(GameState.STATUS_IN_GAME);
        }
    }

    /**
     * Only yes on the choice form acts. Without a rematch, this side sends 12 and reconnects for a
     * new table. With a rematch, it offers one and restarts only if gameType then reports it
     * ready.
     */
    private void handleConfirm(Command c) {

        if (c == CommandMenu.yesCommand) {

            if (!gameType.isRematchSelected()) {

                sendLeaveNotice();
                startNewGame();
            } else {

                sendRematchOffer();
                gameType.markInvitationSent();

                if (gameType.isReadyToStart()) {
                    restartGame();
                }
            }

        }
    }

    /**
     * gameType is reset so a pending rematch choice does not carry over.
     */
    public final void showMessageForm() {

        if (gameType != null) gameType.reset();

        Display.getDisplay(this).setCurrent(messageForm);
    }

    /**
     * NewGame drops and reopens the connection, then status becomes hosting.
     */
    private void startNewGame() {

        NewGame();
        GameState.setStatus(GameState.STATUS_HOSTING);
    }


    /**
     * After a win by leave the opponent is gone, so the choice form is skipped and a new game
     * starts directly.
     */
    private void showGameSelection() {


        if (GameState.getWinType() == WIN_TYPE_LEAVE) {
            startNewGame();
            return;
        }

        gameType = new GameTypeForm(this);
        Display.getDisplay(this).setCurrent(gameType);
    }


    /**
     * Returns to the board only when the menu reports the selection handled.
     */
    private void onPartyMenuSelected() {

        if (partyMenu.handleSelection()) {
            ShowGameCanvas();
        }
    }


    private void showPartyMenu() {

        Display.getDisplay(this).setCurrent(partyMenu);
    }

    private void applyOptions() {


        if (m_Options.activateSelected()) {
            OnChangeOptions();
            ShowGameCanvas();
        }
    }

    public void OnChangeOptions() {
        OptionsScreen.isSoundOn();
    }

    /**
     * The static player is shared by all callers. If a melody is still running, the call waits for
     * it to end and then drops the new melody instead of playing it.
     */
    public static void playSound(int[][] mel) {
        if (OptionsScreen.isSoundOn() == false) return;
        if (soundPlayer != null && soundPlayer.isRunning()) {
            soundPlayer.awaitFinish();
            return;
        }
        soundPlayer = new SoundPlayer(mel);
        soundPlayer.start();
    }

    public void SetAutoChat() {
        autoChat = !autoChat;
    }

    private static SoundPlayer soundPlayer;

    /**
     * ShowOpRating is handed the new form. It is displayed only the first time per game; later
     * calls leave it off screen until ratingCommand.
     */
    public final void showOpRating() {
        opRatingForm = new RatingForm(this);
        ShowOpRating(opRatingForm);
        if (!ratingShown) {
            showOpRatingForm();
        }
    }

    public final void showOpRatingForm() {
        ratingShown = true;
        Display.getDisplay(this).setCurrent(opRatingForm);
    }

    /**
     * Sends 4, records a loss, then sends 9; the opponent reads 4 as its win and 9 as the
     * surrender win type.
     */
    public void NotifySurrender() {
        sendSurrenderNotice();
        GameState.setGameResult(GAME_RES_LOSE);
        Step(0, 0, 0, 0, 9);
        GameState.setStatus(GameState.STATUS_FINISHED);
    }

    private void sendSurrenderNotice() {
        Step(0, 0, 0, 0, 4);
    }

    public static void setWinResult() {
        GameState.setGameResult(GAME_RES_WIN);
        GameState.setStatus(GameState.STATUS_FINISHED);
    }

    /**
     * In idle status only the idle screen is prepared and the display is left as it is. Otherwise
     * the board screen is set up and made current.
     */
    public final void ShowGameCanvas() {

        if (GameState.getStatus() == GameState.STATUS_IDLE) {
            gameCanvas.showIdleScreen();
        }

        else {

            gameCanvas.showBoardScreen();
            Display.getDisplay(this).setCurrent(GetGameDisp());
        }
    }

    /**
     * Commands come from the per-status table in CommandMenu, so changes made by AddCommand show
     * up here.
     */
    public void NotifyStatusChange() {

        commandSet.show(CommandMenu.getCommandsFor(GameState.getStatus()), GetGameDisp(), this);

        if (GameState.getStatus() == GameState.STATUS_IN_GAME ||
                GameState.getStatus() == GameState.STATUS_ENDING
                )
            gameType = new GameTypeForm(this);

        ShowGameCanvas();
    }


    /**
     * Inserts c at index nPos of the status's command list and shifts later entries by one.
     * Example: [A,B,C] with nPos 1 gives [A,c,B,C]; nPos 3 or more, or a negative nPos, appends to
     * give [A,B,C,c]. If the status has no list nothing is added, but the command bar is still
     * refreshed.
     */
    public void AddCommand(int nStatus, int nPos, Command c) {

        Command[] NewComm;
        Command[] LastComm;
        if ((LastComm = CommandMenu.getCommandsFor(nStatus)) != null) {

            NewComm = new Command[LastComm.length + 1];
            boolean MkNext = false;
            for (int i = 0; i < LastComm.length; i++)
                if (i == nPos) {
                    MkNext = true;
                    NewComm[i] = c;
                    NewComm[i + 1] = LastComm[i];
                } else {
                    if (MkNext) NewComm[i + 1] = LastComm[i];
                    else NewComm[i] = LastComm[i];
                }

            // position past the end: append the command last
            if (!MkNext) NewComm[LastComm.length] = c;

            CommandMenu.setCommandsFor(nStatus, NewComm);
        }

        NotifyStatusChange();
    }

    /**
     * Resets ratingShown, then connects only if no connection exists.
     */
    public void StartGame() {
        ratingShown = false;
        if (!isConnection()) {

            Connect();
        }
    }

    public abstract Displayable GetGameDisp();

    public void NewGame() {
        CloseConnection();
        Connect();
    }

    /**
     * Offers a draw with code 3 and waits in ending status.
     */
    public void NotifyDraw() {
        Step(0, 0, 0, 0, 3);
        GameState.setStatus(GameState.STATUS_ENDING);
    }

    public static void setDrawOffered() {
        GameState.setStatus(GameState.STATUS_WAITING_REPLY);
    }


    /**
     * saveGame follows the status change so the fresh board is stored.
     */
    public void OnTableStarted() {

        startNewRound();
        GameState.setStatus(GameState.STATUS_IN_GAME);
        saveGame();

    }

    public final void resetBoard() {
        savedGame.clearSaved();
    }

    public void ReGame() {

        startNewRound();
    }

    public abstract void notifyConnection();

    public abstract void notifyStep(int X1, int Y1, int X2, int Y2, int mode);

    public final void Restore(byte[] bBuffer) {

    }

    public abstract void Restore(boolean bHost, int nPlayer, byte[][] mArray);

    public abstract void notifyWhite();

    public abstract Image GetImageBackground();

    public abstract MainMenu GetGraphMenu();

    public abstract boolean OnGameCommand(String sCom);

    public abstract boolean IsMyTurn();

    public abstract int GetPlayerNumber();

    public abstract byte[][] GetField();


    /**
     * A loss is always reported. A draw is reported only once the result has been acknowledged at
     * game start, and a win is never sent. The saved game is cleared because the game is over.
     */
    public void NotifyGameResSet() {

        ratingShown = false;

        if (GameState.getGameResult() == GAME_RES_DRAW) {

            if (GameState.isResultAcknowledged())
                sendResult(GAME_RES_DRAW);

        } else if (GameState.getGameResult() == GAME_RES_LOSE) {
            sendResult(GAME_RES_LOSE);
        }

        savedGame.clearSaved();

        GameState.setStatus(GameState.STATUS_FINISHED);
    }

    /**
     * The value sent is result + 1, on packet type 110.
     */
    private void sendResult(int result) {
        Send(new byte[]{(byte) (result + 1)}, (byte) 110);
    }

    private void saveGame() {
        // a finished game is not kept: its result has cleared the saved game
        if (GameState.isInGameStatus())
        savedGame.saveState(IsMyTurn(), GetPlayerNumber(), GetField());
    }
}
