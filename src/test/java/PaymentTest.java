/*
 * Logs in with the name the server bills and checks the payment form. Cancel returns to an idle
 * main menu. A refused payment shows a message, returns to the login form and sends no SMS. After
 * Connection.setPaid(true), the SMS goes to the server's number with the game text and name. The
 * tests run in name order, and c starts on the login form that b left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import JalbeRia.NetMIDlet;
import unnamed.GameScreen;
import unnamed.GameState;

/** A name the server bills is asked for an SMS payment at login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(0, "payer");
        new Thread(server::serve).start();
        Phone.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * For this name, the register command leads to the payment form instead of the game choice.
     */
    static void logIn() throws Exception {
        Phone.openLogin(server.port());
        Phone.type(0, "payer");
        Phone.type(1, "pw");
        Phone.command(NetMIDlet.registerCommand);
        Phone.waitForTitle("Оплата услуг");
    }

    static void messageThenLoginForm(String text) throws Exception {
        Phone.waitFor("message", () -> Phone.current() instanceof Alert);
        // The alert text doubles as the failure message, so a wrong text shows up in the report.
        assertTrue(((Alert) Phone.current()).getString(), ((Alert) Phone.current()).getString().contains(text));
        Phone.command(Alert.DISMISS_COMMAND);
        Phone.waitForTitle("Вход");
    }

    @Test
    public void a_theBilledNameGetsThePaymentFormAndCancelReturnsToTheMainMenu() throws Exception {
        logIn();
        Phone.command(NetMIDlet.cancelPayCommand);
        Phone.waitFor("main menu", () -> Phone.current() instanceof GameScreen);
        assertEquals(GameState.STATUS_IDLE, GameState.getStatus());
    }

    @Test
    public void b_payingIsRefusedByTheBillingAndTheLoginFormComesBack() throws Exception {
        logIn();
        Phone.command(NetMIDlet.payCommand);
        messageThenLoginForm("Оплата не прошла");
        // Connection is the emulator's SMS stub and records what was sent.
        assertTrue(Connection.sent().isEmpty());
    }

    @Test
    public void c_aPaidSmsGoesToTheServersAddressWithItsText() throws Exception {
        Connection.setPaid(true);
        Phone.command(NetMIDlet.loginCommand);
        Phone.waitForTitle("Оплата услуг");
        Phone.command(NetMIDlet.payCommand);
        messageThenLoginForm("SMS отправлено");
        // The record is the destination URL, a newline, then the message text.
        assertEquals("sms://+70000000000\nCHEQUER payer", Connection.sent().firstElement());
    }
}
