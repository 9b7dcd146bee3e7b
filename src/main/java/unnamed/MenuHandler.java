package unnamed;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Экран справки, вызываемый командой "Справка" с любого экрана.
 */
public final class MenuHandler implements CommandListener
{
    private MGameBoardBase board;
    private Form helpForm = new Form("Справка");

    //экран, с которого была вызвана справка
    private Displayable returnScreen;

    public MenuHandler(MGameBoardBase board, String[] lines)
    {
        this.board = board;

        for(int i = 0; i < lines.length; i++)
        {
            helpForm.append(lines[i] + "\n");
        }

        helpForm.addCommand(CommandMenu.backCommand);
        helpForm.setCommandListener(this);
    }

    /**
     * Показать справку.
     * @param d Экран, на который вернёт "Назад".
     */
    public final void handle(Displayable d)
    {
        returnScreen = d;
        Display.getDisplay(board).setCurrent(helpForm);
    }

    public final void commandAction(Command c, Displayable d)
    {
        //главное меню показывается вновь с анимацией
        if(returnScreen instanceof GameScreen)
        {
            board.ShowGameCanvas();
        }
        else
        {
            Display.getDisplay(board).setCurrent(returnScreen);
        }
    }
}
