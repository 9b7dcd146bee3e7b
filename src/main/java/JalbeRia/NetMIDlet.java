/*
 * Runs the network side of a game through a fixed sequence. Connect shows a license form when it
 * has items, then the settings form, then the login form, unless a login has already succeeded.
 * The login or register command records the credentials and connects through SocketClient, and
 * OnConnection then sends them. OnNewData reads replies as newline-separated fields and updates
 * ratings, the opponent and the current screen. It starts a payment thread for payment packets and
 * hands unknown packet types to the subclass through OnNewAppData.
 */
package JalbeRia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.CommandMenu;
import unnamed.ConnectionMessage;
import unnamed.GameCreateForm;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.LicenseForm;
import unnamed.LoginForm;
import unnamed.PaymentForm;
import unnamed.SettingsForm;
import unnamed.SmsSender;
import unnamed.SocketClient;

/**
 * Сетевой мидлет: лицензия, настройки, вход на игровой сервер,
 * выбор игры и ожидание соперника.
 */
public abstract class NetMIDlet extends MIDlet implements CommandListener, Runnable {

    /**
     * This class only defines the result and win-type codes and never reads them itself.
     */
    public static final int GAME_RES_WIN = 0;
    public static final int GAME_RES_LOSE = 1;
    public static final int GAME_RES_DRAW = 2;

    public static final int WIN_TYPE_NONE = 0;
    public static final int WIN_TYPE_SURRENDER = 1;
    public static final int WIN_TYPE_LEAVE = 2;

    // Пакеты самого NetMIDlet (сервер-заглушка пользуется ими же); поля разделены '\n'
    public static final byte PACKET_LOGIN = 1;          // тип игры, имя, пароль
    public static final byte PACKET_REGISTER = 2;       // тип игры, имя, пароль, о себе, id устройства
    public static final byte PACKET_LOGIN_OK = 3;       // рейтинг
    public static final byte PACKET_REGISTER_OK = 4;    // id устройства, рейтинг
    public static final byte PACKET_UNKNOWN_NAME = 5;
    public static final byte PACKET_WRONG_PASSWORD = 6;
    public static final byte PACKET_NO_GAME = 7;        // игры с таким именем нет
    public static final byte PACKET_OPPONENT = 8;       // имя соперника, его рейтинг
    public static final byte PACKET_RATINGS = 9;        // мой рейтинг, рейтинг соперника
    public static final byte PACKET_PAYMENT = 10;       // адрес SMS, текст SMS
    /**
     * SendExit sends this type with an empty payload.
     */
    public static final byte PACKET_EXIT = 11;

    /**
     * The commands are shared static instances, so commandAction matches them by identity with ==.
     */
    public static Command m_cmdExit = new Command("Выход", Command.EXIT, 0);
    public static Command m_cmdAbout = new Command("Справка", Command.HELP, 0);
    public static Command backCommand = new Command("Далее", Command.OK, 0);
    public static Command selectCommand = new Command("Выбрать", Command.OK, 0);
    public static Command loginCommand = new Command("Вход", Command.OK, 0);
    public static Command registerCommand = new Command("Регистрация", Command.OK, 0);
    public static Command agreeCommand = new Command("Согласен", Command.OK, 0);
    public static Command disagreeCommand = new Command("Не согласен", Command.EXIT, 0);
    public static Command payCommand = new Command("Оплатить", Command.OK, 0);
    public static Command cancelPayCommand = new Command("Отмена", Command.CANCEL, 0);

    /**
     * ShowStatus indexes this by the GameState status modulo its length, so a status of 5 shows
     * the same entry as status 1.
     */
    private static final String[] statusText = {"", "Поиск соперника...", "Подключение к игре...", "Ожидание соперника..."};

    /**
     * Sent as the first field of login and register packets, written as a decimal number.
     */
    private byte gameType;
    private SocketClient client = new SocketClient(this);

    private SettingsForm settingsForm = new SettingsForm();
    private LoginForm loginForm = new LoginForm(this);
    private GameCreateForm gameCreateForm = new GameCreateForm();

    private String login = "";
    private String password = "";
    /**
     * Makes sendLogin send PACKET_REGISTER instead of PACKET_LOGIN, and is cleared once the server
     * accepts.
     */
    private boolean registering = false;
    /**
     * Lets Connect skip the settings form and reconnect directly; this class never sets it back to
     * false.
     */
    private boolean loggedIn = false;
    private int myRating = 0;
    private String opName = "";
    private int opRating = 0;
    private String debugText = "";
    /**
     * The SMS address and text from PACKET_PAYMENT, which run reads on the payment thread.
     */
    private String[] payment;

    /**
     * The settings and game-creation forms report their commands here, while the login form
     * receives this midlet through its constructor.
     */
    public NetMIDlet(byte nType) {
        gameType = nType;
        settingsForm.setCommandListener(this);
        gameCreateForm.setCommandListener(this);
    }

    /**
     * Called after every status change so the subclass canvas redraws the status text.
     */
    public abstract void ShowGameCanvas();

    public abstract void showOpRating();

    public abstract void startNewRound();

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (isConnection()) {
            client.disconnect();
        }
    }

    public void commandAction(Command c, Displayable d) {

        if (c == m_cmdExit) {
            // Выход из главного меню закрывает мидлет, иначе - возврат в главное меню
            if (d instanceof GameScreen) {
                // Closes the socket before the midlet tells the system it is finished.
                destroyApp(true);
                notifyDestroyed();
            } else {
                ShowGameCanvas();
            }
        } else if (c == m_cmdAbout) {
            // Handles the help request again as if CommandMenu.helpCommand had been chosen on the
            // same screen.
            commandAction(CommandMenu.helpCommand, d);
        } else if (c == backCommand) {
            // Settings are saved before leaving the form, and connectServer later reads the server
            // address from this same form.
            settingsForm.saveSettings();
            Display.getDisplay(this).setCurrent(loginForm);
        } else if (c == loginCommand || c == registerCommand) {
            // Returns early on bad input, so login, password and registering keep their old values
            // and no connection is attempted.
            if (!loginForm.isValidInput()) {
                ShowMessage("Заполните имя и пароль латинскими буквами.", loginForm);
                return;
            }
            loginForm.saveSettings();
            login = loginForm.getName();
            password = loginForm.getPassword();
            registering = c == registerCommand;
            connectServer();
        } else if (c == selectCommand) {
            byte type = gameCreateForm.getGameType();
            // A game type of 60 sets the searching status, 61 sets hosting, and any other value
            // sets invited. The canvas is shown before sending, so it displays that status while
            // the reply is awaited.
            GameState.setStatus(type == 60 ? GameState.STATUS_SEARCHING
                    : type == 61 ? GameState.STATUS_HOSTING : GameState.STATUS_INVITED);
            ShowGameCanvas();
            // The chosen game type byte is used as the packet type, with the game name as the
            // payload.
            Send(gameCreateForm.getGameName(), type);
        }
    }

    public void Connect() {
        // The form is built anew on each call, and it is shown only if it holds at least one item.
        Form license = new LicenseForm(this);
        if (license.size() > 0) {
            Display.getDisplay(this).setCurrent(license);
        } else if (loggedIn) {
            connectServer();
        } else {
            Display.getDisplay(this).setCurrent(settingsForm);
        }
    }

    private void connectServer() {
        GameState.setStatus(GameState.STATUS_SEARCHING);
        ShowGameCanvas();
        // If a connection is already open, login is sent at once; otherwise it is sent later from
        // OnConnection after connect.
        if (isConnection()) {
            sendLogin();
        } else {
            client.connect(settingsForm.getServer());
        }
    }

    private void sendLogin() {
        // For example, game type 3, login bob and password pw give the text 3, bob and pw joined
        // by newlines.
        String text = gameType + "\n" + login + "\n" + password;
        if (registering) {
            // Registration adds the device id and then the user info as the fourth and fifth
            // fields.
            Send(text + "\n" + settingsForm.deviceId + "\n" + settingsForm.getUserInfo(), PACKET_REGISTER);
        } else {
            Send(text, PACKET_LOGIN);
        }
    }

    public void OnConnection(ConnectionMessage message) {
        // The connection message is ignored; a new connection always leads to sending the
        // credentials.
        sendLogin();
    }

    public void CloseConnection() {
        client.disconnect();
        // Resets the status to idle and redraws so the canvas stops showing a search or wait
        // message.
        GameState.setStatus(GameState.STATUS_IDLE);
        ShowGameCanvas();
    }

    public boolean isConnection() {
        return client.isConnected();
    }

    public void SendExit() {
        Send(new byte[0], PACKET_EXIT);
    }

    public void Send(byte[] data, byte type) {
        client.sendPacket(data, type);
    }

    // Пакет вмещает не больше 127 байт
    public void Send(String text, byte type) {
        // Text longer than 127 UTF-8 bytes is cut to its first 127 bytes, so a 200-byte text sends
        // bytes 0 to 126.
        byte[] data = SocketClient.toUtf8Bytes(text);
        if (data.length > 127) {
            byte[] cut = new byte[127];
            System.arraycopy(data, 0, cut, 0, cut.length);
            data = cut;
        }
        Send(data, type);
    }

    public void OnNewData(byte[] data, byte type) {
        // The whole payload is decoded once for the field parsing below, while OnNewAppData still
        // receives the raw bytes.
        String text = SocketClient.fromUtf8(data);

        if (type == PACKET_LOGIN_OK || type == PACKET_REGISTER_OK) {
            // A register reply puts the device id first, so dev42 followed by 1500 stores dev42
            // and leaves 1500 as the text to read the rating from.
            if (type == PACKET_REGISTER_OK) {
                settingsForm.setDeviceId(field(text, 0));
                text = field(text, 1);
            }
            myRating = Integer.parseInt(field(text, 0));
            loggedIn = true;
            // Cleared so that a later reconnect logs in instead of registering again.
            registering = false;
            ShowDebug("");
            // после команды, что начала вход: NewGame ещё меняет статус и экран
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    Display.getDisplay(NetMIDlet.this).setCurrent(gameCreateForm);
                }
            });
        } else if (type == PACKET_UNKNOWN_NAME) {
            // Switches the login form to register mode before the alert returns to it.
            loginForm.setRegisterMode(true);
            ShowMessage("Имя не найдено. Нажмите \"Регистрация\".", loginForm);
        } else if (type == PACKET_WRONG_PASSWORD) {
            ShowMessage("Неверный пароль.", loginForm);
        } else if (type == PACKET_NO_GAME) {
            ShowMessage("Игра с таким именем не найдена.", gameCreateForm);
        } else if (type == PACKET_OPPONENT || type == PACKET_RATINGS) {
            // Both packets carry the opponent rating in field 1, so an opponent packet of anna and
            // 1200 sets opName to anna and opRating to 1200.
            if (type == PACKET_OPPONENT) {
                opName = field(text, 0);
            } else {
                myRating = Integer.parseInt(field(text, 0));
            }
            opRating = Integer.parseInt(field(text, 1));
            showOpRating();
        } else if (type == PACKET_PAYMENT) {
            payment = new String[]{field(text, 0), field(text, 1)};
            // The polling loop runs on its own thread, so OnNewData returns without waiting for
            // the user's choice.
            new Thread(this).start();
        } else {
            OnNewAppData(data, type);
        }
    }

    // Ожидание выбора на форме оплаты
    public void run() {
        PaymentForm form = new PaymentForm(this);
        // Checks the form choice every 100 ms until it is nonzero; 2 sends the SMS and any other
        // value closes the connection.
        while (form.choice == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (form.choice == 2) {
            new SmsSender(this, payment[0], payment[1]);
        } else {
            CloseConnection();
        }
    }

    /**
     * Skips index newlines and then reads up to the next newline or to the end of the text. For
     * example, index 1 of a, b and c joined by newlines starts at 2, ends at 3 and gives b.
     */
    private static String field(String text, int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start = text.indexOf('\n', start) + 1;
        }
        int end = text.indexOf('\n', start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    public abstract void OnNewAppData(byte[] data, byte type);

    /**
     * Uses the name and rating from the latest opponent or ratings packet.
     */
    public void ShowOpRating(Form form) {
        form.append("Соперник: " + opName + "\n");
        form.append("Рейтинг соперника: " + opRating + "\n");
    }

    public String GetLogin() {
        return login;
    }

    public int GetMyRating() {
        return myRating;
    }

    public void ShowStatus(Canvas canvas, Graphics g) {
        g.setColor(0);
        // The debug text is drawn one font height below the status line.
        g.drawString(statusText[GameState.getStatus() % statusText.length], 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(debugText, 2, 2 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public void ShowDebug(String text) {
        debugText = text;
        // Only a Canvas is repainted, because the debug text is drawn by ShowStatus on canvases.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).repaint();
        }
    }

    private void ShowMessage(String text, Displayable next) {
        Alert alert = new Alert("Сообщение", text, null, AlertType.INFO);
        // With no timeout the user must dismiss the alert, after which next is shown.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, next);
    }

    public void Confirm() {
        ShowMessage("SMS отправлено. Войдите снова после оплаты.", loginForm);
    }

    public void ShowError(Throwable e) {
        // Falls back to toString when the exception carries no message, and then returns to the
        // login form.
        ShowMessage(e.getMessage() != null ? e.getMessage() : e.toString(), loginForm);
    }
}
