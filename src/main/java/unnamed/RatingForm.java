/*
 * Read-only form listing the board's login and rating; the board is the command listener, so the
 * back command is handled there.
 */
package unnamed;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Form;

public final class RatingForm extends Form {

    public RatingForm(MGameBoardBase board) {
        super("Рейтинг");

        addCommand(CommandMenu.backCommand);
        setCommandListener(board);
        append("Ваше имя: " + board.GetLogin() + "\n");
        append("Рейтинг: " + board.GetMyRating() + "\n");
    }
}
