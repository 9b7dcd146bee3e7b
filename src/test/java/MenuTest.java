/*
 * Drives the headless MIDlet through its main menu. The tests check that the animation runs, that
 * the cursor wraps and fire chooses, that option toggles are stored, that help opens and returns,
 * which image the loader picks, and that exit works. Tests run in name order on one shared MIDlet,
 * so each starts on the screen and cursor position the previous one left. For example, b ends on
 * the options list, c returns to the menu with the cursor on Опции, and d moves down from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.CommandMenu;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.OptionsScreen;
import unnamed.PrefStore;

/** The main menu, options, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Reads the private engine field of GameScreen and the running and paused fields of GameLoop
     * by reflection. The result is true only while the loop runs unpaused. Renaming any of these
     * fields breaks the tests at run time, not at compile time.
     */
    private static boolean animated() throws Exception {
        Field engine = GameScreen.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Object loop = engine.get(Phone.current());
        Field running = GameLoop.class.getDeclaredField("running");
        Field paused = GameLoop.class.getDeclaredField("paused");
        running.setAccessible(true);
        paused.setAccessible(true);
        return running.getBoolean(loop) && !paused.getBoolean(loop);
    }

    @Test
    public void a_startsOnTheAnimatedMainMenu() throws Exception {
        assertTrue(Phone.current() instanceof GameScreen);
        assertTrue(animated());
    }

    @Test
    public void b_upAndDownWrapRoundTheMenuAndFireChooses() throws Exception {
        // The menu order is Старт, Опции, Справка, Выход, and the cursor wraps at both ends.
        Phone.key(Canvas.UP);    // from Старт up to Выход
        Phone.key(Canvas.DOWN);  // back to Старт
        Phone.key(Canvas.DOWN);  // Опции
        Phone.key(Canvas.FIRE);
        Phone.waitFor("options", () -> Phone.current() instanceof OptionsScreen);
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("menu", () -> Phone.current() instanceof GameScreen);
        // Four downs make a full turn, so the cursor comes back to Опции.
        for (int i = 0; i < 4; i++) {
            Phone.key(Canvas.DOWN); // Справка, Выход, Старт, Опции
        }
        Phone.key(Canvas.FIRE);
        Phone.waitFor("options", () -> Phone.current() instanceof OptionsScreen);
    }

    @Test
    public void c_optionsSwitchByFireAndAreKept() throws Exception {
        // This relies on test b leaving the options list on screen.
        List options = (List) Phone.current();
        boolean sound = OptionsScreen.isSoundOn();
        // Index 0 toggles sound, index 1 the popup chat, and index 2 goes back. The stored check
        // uses the old value as its default, so it passes only if the new value was really written
        // under "Звук" in "COMMON_OPTIONS".
        options.setSelectedIndex(0, true);
        Phone.command(List.SELECT_COMMAND);
        assertEquals(!sound, OptionsScreen.isSoundOn());
        assertEquals(!sound, new PrefStore("COMMON_OPTIONS").getBoolean("Звук", sound));
        options.setSelectedIndex(1, true);
        Phone.command(List.SELECT_COMMAND);
        // One toggle must turn the popup chat on, so this assumes it starts off.
        assertTrue(OptionsScreen.isPopupChatOn());
        options.setSelectedIndex(2, true); // назад
        Phone.command(List.SELECT_COMMAND);
        Phone.waitFor("menu", () -> Phone.current() instanceof GameScreen);
        assertTrue(animated());
    }

    @Test
    public void d_helpShowsTheRulesAndBackReturnsToTheAnimatedMenu() throws Exception {
        // The cursor is still on Опции after returning, so one down reaches Справка.
        Phone.key(Canvas.DOWN);  // Справка (the spinner stayed at Опции)
        Phone.key(Canvas.FIRE);
        Phone.waitFor("help", () -> Phone.current() instanceof Form);
        Form help = (Form) Phone.current();
        assertEquals("Справка", help.getTitle());
        // The first help line becomes the form's first item.
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Русские шашки"));
        Phone.command(CommandMenu.backCommand);
        Phone.waitFor("menu", () -> Phone.current() instanceof GameScreen);
        assertTrue(animated());
    }

    @Test
    public void e_imageLoaderPicksTheLargestImageThatFitsTheScreen() {
        // Screens 150x300, 176x220 and 240x320 are expected to get images 100, 130 and 150 pixels
        // wide.
        String[] paths = {"/res/Brand/Brand_small.png", "/res/Brand/Brand_medium.png", "/res/Brand/Brand_large.png"};
        assertEquals(100, new ImageLoader(paths, ImageLoader.SIZES, screen(150, 300)).image.getWidth());
        assertEquals(130, new ImageLoader(paths, ImageLoader.SIZES, screen(176, 220)).image.getWidth());
        assertEquals(150, new ImageLoader(paths, ImageLoader.SIZES, screen(240, 320)).image.getWidth());
    }

    /**
     * This stub canvas only reports a size to the loader; it never paints anything.
     */
    private static Canvas screen(int width, int height) {
        return new Canvas() {
            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            protected void paint(Graphics g) {
            }
        };
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        // Test d left the cursor on Справка, so one down reaches Выход. Exit shows up as a change
        // of the current MIDlet.
        Phone.key(Canvas.DOWN);  // Выход
        Phone.key(Canvas.FIRE);
        Phone.waitFor("exit", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
