package unnamed;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Form;

public final class RatingForm extends Form {

    public RatingForm(MGameBoardBase board) {
        super("Рейтинг");

        addCommand(CommandMenu.backCommand);
        setCommandListener(board);
        append("Ваше имя: " + ((NetMIDlet) board).GetLogin() + "\n");
        append("Рейтинг: " + ((NetMIDlet) board).GetMyRating() + "\n");
    }
}
