/*
 * Runs the main menu canvas: it draws a background image and a menu image centred on a white
 * screen, with an animated 12x12 sprite placed beside the selected item. A key press records its
 * game action and plays a sound. The matching release then moves the selection with wrap-around
 * or, on FIRE, passes the chosen command to the listener. The `UpdateTask` engine is started by
 * `refresh` once both images are set, is stopped by `showBoardScreen`, and is paused after FIRE
 * when another screen has taken the display.
 */
package unnamed;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas
{
	private UpdateTask engine;
	private Image menuImage;
	private Image backgroundImage;
	/**
	 * Three pixel values: [0] is how far the first item sits above the screen centre, [1] is the
	 * vertical step per item, and [2] is how far left of centre the spinner sits. It starts as
	 * zeros so that `layoutMenu` works before `init`.
	 */
	private int[] menuLayout;
	private Sprite spinner;
	/**
	 * Game action of the last key press, or -1 when none is pending.
	 */
	private int pressedAction;
	/**
	 * The array order defines `menuIndex`: 0 is start, then options, help and exit.
	 */
	private static final Command[] menuCommands = new Command[]
	{
		CommandMenu.startCommand,
		CommandMenu.optionsCommand,
		CommandMenu.helpCommand,
		NetMIDlet.m_cmdExit
	};
	private CommandListener listener;
	private int menuIndex;
	private MIDlet midlet;

	public GameScreen(MIDlet midlet, CommandListener listener)
	{
		// Passing false keeps key events flowing, so `keyPressed` and `keyReleased` are still
		// called on this `GameCanvas`.
		super(false);
		this.midlet = midlet;
		this.menuLayout = new int[]
		{
			0,
			0,
			0
		};
		this.pressedAction = -1;
		this.menuIndex = 0;
		// The spinner stays null if its image fails to load.
		loadSprite();
		this.listener = listener;
		this.engine = new UpdateTask(this);
	}

	public final void refresh()
	{
		// Without both images the engine is not started, but the spinner is still repositioned.
		if (this.backgroundImage != null && this.menuImage != null) {
			this.engine.start();
		}
		layoutMenu();
	}

	public final void stopEngine()
	{
		this.engine.stop();
	}

	public final void init(Image background, Image menu, int[] layout)
	{
		setImages(background, menu, layout);
	}

	// Главное меню с анимацией
	public final void showIdleScreen()
	{
		Display.getDisplay(this.midlet).setCurrent(this);
		refresh();
	}

	// Игровое поле показывается вместо меню: анимация не нужна
	public final void showBoardScreen()
	{
		stopEngine();
	}

	private void positionSprite(int x, int y)
	{
		if (this.spinner != null) {
			// The reference pixel of a `Sprite` defaults to its top-left corner, so subtracting
			// half the height centres the spinner vertically on the item line.
			this.spinner.setRefPixelPosition(x, y - this.spinner.getHeight() / 2);
		}
	}

	public final void keyPressed(int keyCode)
	{
		this.pressedAction = super.getGameAction(keyCode);
		MGameBoardBase.playSound(SoundPlayer.keyMelody);
	}

	public final void keyReleased(int keyCode)
	{
		// A release of a different key than the last one pressed is ignored. The pending action is
		// cleared before dispatch, so one press triggers at most one action.
		if (super.getGameAction(keyCode) == this.pressedAction) {
			int action = this.pressedAction;
			this.pressedAction = -1;
			handleAction(action);
		}
	}

	private void handleAction(int action)
	{
		if (action == UP) {
			moveSelection(-1);
			layoutMenu();
		} else if (action == DOWN) {
			moveSelection(1);
			layoutMenu();
		} else if (action == FIRE) {
			this.listener.commandAction(menuCommands[this.menuIndex], this);
			// Pause the animation when another screen has replaced the menu.
			if (menuCommands[this.menuIndex] != CommandMenu.startCommand && menuCommands[this.menuIndex] != NetMIDlet.m_cmdExit) {
				if (!super.isShown()) {
					this.engine.pause();
				}
			}
		}
	}

	private void layoutMenu()
	{
		// Example: height 160, layout {40, 20, 30}, `menuIndex` 2 gives baseY = 80 - 40 + 40 = 80,
		// and x = width/2 - 30.
		int baseY = super.getHeight() / 2 - getFirstItemOffset() + getItemStep() * this.menuIndex;
		positionSprite(super.getWidth() / 2 - getSpinnerOffset(), baseY);
	}

	private void moveSelection(int step)
	{
		this.menuIndex += step;

		// With four commands, moving down from index 3 wraps to 0 and moving up from 0 wraps to 3.
		if (this.menuIndex > menuCommands.length - 1) {
			this.menuIndex = 0;
		} else if (this.menuIndex < 0) {
			this.menuIndex = menuCommands.length - 1;
		}
	}

	public final void paintFrame()
	{
		Graphics g = super.getGraphics();
		drawScene(g);
		// The sprite advances one frame per call, so the animation speed follows how often
		// `paintFrame` runs.
		this.spinner.nextFrame();
		this.spinner.paint(g);
		super.flushGraphics();
	}

	private void drawScene(Graphics g)
	{
		// The white fill clears everything outside the centred images on each frame; the menu
		// image is drawn over the background.
		drawBackground(g);
		g.drawImage(this.backgroundImage, super.getWidth() / 2, super.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(this.menuImage, super.getWidth() / 2, super.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawBackground(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
	}

	public final void setImages(Image background, Image menu, int[] layout)
	{
		// This only stores the images; `refresh` is what starts the animation.
		this.backgroundImage = background;
		this.menuImage = menu;
		this.menuLayout = layout;
	}

	private int getFirstItemOffset()
	{
		return this.menuLayout[0];
	}

	private int getItemStep()
	{
		return this.menuLayout[1];
	}

	private int getSpinnerOffset()
	{
		return this.menuLayout[2];
	}

	private void loadSprite()
	{
		// The sprite is loaded once. On IOException the spinner stays null and `positionSprite`
		// does nothing.
		if (this.spinner != null) {
			return;
		}
		try
		{
			Image img = Image.createImage("/res/Animation/Anim.png");
			this.spinner = new Sprite(img, 12, 12);
		}
		catch (IOException e)
		{
		}
	}
}
