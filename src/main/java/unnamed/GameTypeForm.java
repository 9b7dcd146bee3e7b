/*
 * Post-game form for choosing between two game types, with Yes and main-menu commands routed to
 * the given listener. Two flags record that an invitation was sent and that the opponent accepted.
 * Start is ready only when both are set, in either order. reset removes appended messages, puts
 * the choice back and clears all flags.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

public final class GameTypeForm extends Form {
    private ChoiceGroup gameTypeChoice;
    private final String[] gameTypeLabels;
    private boolean invitationSent;
    private boolean opponentAccepted;
    private boolean waitingShown;

    public GameTypeForm(CommandListener listener) {
        super("Далее...");
        this.gameTypeLabels = new String[]{"еще партию", "новый соперник"};
        this.invitationSent = false;
        this.opponentAccepted = false;
        this.waitingShown = false;
        this.gameTypeChoice = new ChoiceGroup("Тип игры", Choice.EXCLUSIVE, this.gameTypeLabels, null);
        this.append(this.gameTypeChoice);
        this.addCommand(CommandMenu.yesCommand);
        this.addCommand(CommandMenu.mainMenuLabelCommand);
        this.setCommandListener(listener);
    }

    public final boolean isRematchSelected() {
        // Index 0 is the first label in gameTypeLabels.
        return this.gameTypeChoice.isSelected(0);
    }

    public final void showOpponentOffer() {
        // Unlike the waiting message, each call appends another line.
        this.append("Предложение соперника...");
    }

    public final void markInvitationSent() {
        this.invitationSent = true;
    }

    public final void markOpponentAccepted() {
        this.opponentAccepted = true;
    }

    public final boolean isReadyToStart() {
        return this.invitationSent && this.opponentAccepted;
    }

    public final void reset() {
        // deleteAll also removes the choice group, so it is appended again.
        this.deleteAll();
        this.append(this.gameTypeChoice);
        this.opponentAccepted = this.invitationSent = this.waitingShown = false;
    }

    // Returns whether the waiting message had already been shown
    public final boolean showWaitingOnce() {
        // The first call appends the message and returns false; later calls return true and append
        // nothing until reset.
        boolean alreadyShown = this.waitingShown;
        if (!this.waitingShown) {
            this.append("Ожидание решения соперника...");
        }

        this.waitingShown = true;
        return alreadyShown;
    }
}
