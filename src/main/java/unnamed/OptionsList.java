/*
 * Implicit list that shows each boolean entry of a PrefStore with an on or off icon, followed by a
 * fixed "назад" row. setStore rebuilds the rows from store.entries. activateSelected flips the
 * chosen entry in the store and updates only that row.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Represents a list which shows on-screen user
 * options stored in a <code>PrefStore</code>.
 *
 * Supports selecting and switching options and rendering them in on-screen list
 *
 */

public class OptionsList extends List {
    private PrefStore store;
    private Image onIcon;
    private Image offIcon;


    public OptionsList(String name) {
        super(name, List.IMPLICIT);
        addCommand(CommandMenu.backCommand);
        loadIcons();
    }

    public final void setStore(PrefStore store) {
        this.store = store;
        refresh();
    }

    /**
     * If loading fails the IOException is ignored and the icon fields stay null, so rows are
     * appended without an image.
     */
    private void loadIcons() {
        try {
            onIcon = Image.createImage("/res/Options/OptionOn_15x15.png");
            offIcon = Image.createImage("/res/Options/OptionOff_15x15.png");
        } catch (IOException e) {
        }
    }

    public final boolean activateSelected() {
        int index = getSelectedIndex();
        String name = getString(index);
        // Rows are matched by their displayed text: "назад" returns true so the caller can leave
        // the list, and every other row returns false after toggling.
        if (name.equals("назад")) {
            return true;
        }
        // The flip reads with a default of true; for example, a stored false becomes true and the
        // row switches to onIcon.
        boolean newValue = !store.getBoolean(name, true);
        store.putBoolean(name, newValue);
        set(index, name, newValue ? onIcon : offIcon);

        return false;
    }

    private void refresh() {
        // Does nothing until a store is set; the constructor does not call it.
        if (store == null) {
            return;
        }
        deleteAll();
        Vector options = store.entries;
        Enumeration items = options.elements();
        while (items.hasMoreElements()) {
            ChoiceValue option = (ChoiceValue) items.nextElement();
            addOption(option.name, option.isValueTrue());
        }
        append("назад", null);
    }

    private void addOption(String name, boolean on) {
        append(name, on ? onIcon : offIcon);
    }

}
