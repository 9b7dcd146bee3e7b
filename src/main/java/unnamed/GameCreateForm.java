/*
 * Form where the player picks how to start a network game and may type a game name. The selected
 * choice maps to a numeric game type, and an empty name is replaced by a single space.
 */
package unnamed;

import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GameCreateForm extends Form {
    private final String[] gameTypes = {
            "случайный соперник",
            "создать игру",
            "присоединиться к игре"
    };

    private ChoiceGroup gameTypeChoice = new ChoiceGroup("Тип игры", Choice.EXCLUSIVE, gameTypes, null);
    private TextField gameNameField = new TextField("Имя игры:", "", 15, 0);

    public GameCreateForm() {
        super("Выбор типа игры");
        append(gameTypeChoice);
        append(gameNameField);
        addCommand(NetMIDlet.selectCommand);
        addCommand(CommandMenu.helpCommand);
        addCommand(CommandMenu.mainMenuLabelCommand);
    }

    public final String getGameName() {
        String name;
        if ((name = gameNameField.getString()).length() > 0) {
            return name;
        }
        // A blank field yields " " rather than an empty string, so callers always receive at least
        // one character.
        return " ";
    }

    public final byte getGameType() {
        // Codes follow the order of gameTypes: index 0 gives 60, 1 gives 61, 2 gives 62; for
        // example, "создать игру" gives 61, and 60 is the fallback if nothing is selected.
        byte[] result = {60, 61, 62};
        for (int i = 0; i < 3; i++) {
            if (gameTypeChoice.isSelected(i)) {
                return result[i];
            }
        }
        return 60;
    }
}
