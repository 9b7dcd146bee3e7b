import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ChequerNew.ChequerMidlet;
import JalbeRia.NetMIDlet;
import unnamed.GameScreen;

/** The MIDlet in a windowless MicroEmulator, driven as a player would: keys, commands, form fields. */
public class Phone {
    public static ChequerMidlet midlet;

    public static ChequerMidlet start() throws Exception {
        // Runs the MIDlet in this JVM on the system class loader, so tests see the same static
        // state (GameState, Checker).
        Headless.main(new String[]{"--usesystemclassloader", "ChequerNew.ChequerMidlet"});
        midlet = (ChequerMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor("main menu", () -> current() instanceof GameScreen);
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static void waitForTitle(String prefix) throws Exception {
        waitFor(prefix, () -> {
            String title = current().getTitle();
            return title != null && title.startsWith(prefix);
        });
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 200 polls of 50 ms: a 10-second limit.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; screen: " + current());
    }

    /** A key press on the current canvas, by game action (Canvas.UP, FIRE...). */
    public static void key(int gameAction) {
        Canvas canvas = (Canvas) current();
        // Key codes come from the canvas's own mapping, so game actions stay portable.
        int code = canvas.getKeyCode(gameAction);
        // The menu acts on release, so it gets both events; the board gets only keyPressed.
        if (canvas instanceof GameScreen) {
            ((GameScreen) canvas).keyPressed(code);
            ((GameScreen) canvas).keyReleased(code);
        } else {
            ((unnamed.BoardCanvas) canvas).keyPressed(code);
        }
    }

    /** A command on the current screen, handed to that screen's own listener. */
    public static void command(Command c) throws Exception {
        Displayable d = current();
        // The screen's listener is read by reflection, so commands reach the listener the screen
        // registered.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        CommandListener l = (CommandListener) listener.invoke(d);
        CountDownLatch done = new CountDownLatch(1);
        // The latch blocks until the handler returns, so the next step sees its effects. finally
        // releases it even if the handler throws.
        Display.getDisplay(midlet).callSerially(() -> { // on the phone's event thread, as a key would
            try {
                l.commandAction(c, d);
            } finally {
                done.countDown();
            }
        });
        done.await();
    }

    /** The command of that label on the current screen, as the phone shows it. */
    public static void command(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // The first command with that label wins.
        for (Object c : (java.util.Vector) commands.invoke(current())) {
            if (((Command) c).getLabel().equals(label)) {
                command((Command) c);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    public static void type(int item, String text) {
        ((TextField) ((Form) current()).get(item)).setString(text);
    }

    /** Выбрать on the game choice: 60 a random opponent, 61 host a game, 62 join one. */
    public static void choose(int type, String name) throws Exception {
        ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(type - 60, true);
        type(1, name);
        command(NetMIDlet.selectCommand);
    }

    /** The MIDlet registers and hosts a game that a scripted player joins: the MIDlet moves first. */
    public static Peer seat(GameServer server, String name, String game) throws Exception {
        openLogin(server.port());
        register(name, "pw");
        choose(61, game);
        Peer peer = new Peer(server.port(), "peer_" + name);
        peer.send(62, game);
        peer.next(0x6d);
        // As host the MIDlet moves first, so the board must show it is this side's turn.
        waitFor("board", () -> current() instanceof unnamed.BoardScreen && midlet.IsMyTurn());
        return peer;
    }

    /** Старт from the main menu, through licence and settings, to the login form. */
    public static void openLogin(int port) throws Exception {
        key(Canvas.FIRE);
        waitFor("a form", () -> current() instanceof Form);
        // The licence form may not appear, so agreeing is conditional.
        if (current().getTitle().startsWith("Лицензионное")) {
            command(NetMIDlet.agreeCommand);
        }
        waitForTitle("Settings");
        // Field 0 of the settings form is the server address.
        type(0, "localhost:" + port);
        command(NetMIDlet.backCommand);
        waitForTitle("Вход");
    }

    /** Registers (or logs in) from the login form and waits for the game choice. */
    public static void register(String name, String password) throws Exception {
        type(0, name);
        type(1, password);
        command(NetMIDlet.registerCommand);
        waitForTitle("Выбор типа игры");
    }
}
