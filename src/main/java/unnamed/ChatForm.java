/*
 * Chat screen with an input field for outgoing text and a text item for history; its commands go
 * to the game board as listener. Sending passes "login : text" to the board's Send with the byte
 * 32 and clears the field. Back marks messages as read and shows the game canvas. Incoming
 * messages are prepended, so the newest is on top.
 */
package unnamed;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatForm extends Form {
    public MGameBoardBase gameBoard;
    private TextField messageField;
    private StringItem chatItem;
    /**
     * Shared by all instances and added in array order.
     */
    public static Command[] commands = {CommandMenu.sendCommand, CommandMenu.backCommand};

    public ChatForm(MGameBoardBase gameBoard) {
        super("Чат");
        // Input is limited to 64 characters with no constraints.
        this.messageField = new TextField("Отправить:", "", 64, 0);
        this.chatItem = new StringItem("чат:", "");
        this.gameBoard = gameBoard;
        this.buildLayout();
        this.addCommands();
        this.setCommandListener(gameBoard);
    }

    private void buildLayout() {
        this.messageField.setInitialInputMode("UCB_CYRILLIC");
        this.append(this.messageField);
        this.append(this.chatItem);
    }

    private void addCommands() {
        int count = commands.length;

        for(int i = 0; i < count; ++i) {
            this.addCommand(commands[i]);
        }

    }

    private void sendMessage() {
        this.gameBoard.Send(this.gameBoard.GetLogin() + " : " + this.messageField.getString(), (byte)32);
        this.messageField.setString("");
    }

    public static boolean isReadOnly() {
        return false;
    }

    // Prepends the message and keeps at most 1024 characters of the previous history
    public final void appendMessage(String message) {
        // Since the newest text comes first, trimming to the first 1024 characters drops the
        // oldest; for example, a 2000-character history keeps 1024 characters plus the new message
        // and a newline.
        this.chatItem.setText(message + "\n" + this.chatItem.getText().substring(0, Math.min(this.chatItem.getText().length(), 1024)));
    }

    public final void handleCommand(Command command) {
        if (command == CommandMenu.backCommand) {
            this.gameBoard.NotifyMesageIsRead();
            this.gameBoard.ShowGameCanvas();
        } else if (command == CommandMenu.sendCommand) {
            this.sendMessage();
        }

    }
}
