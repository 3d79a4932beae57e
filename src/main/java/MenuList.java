/*
 * Shows the main menu as an implicit list and turns a selection into a screen switch through the
 * navigator, while the exit command quits. Entry positions are taken from append when the list is
 * built, so dispatch compares against them instead of fixed numbers.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuList extends List implements CommandListener {
    private HebrewText navigator;
    private Command selectCommand = new Command("בחר", Command.ITEM, 0);
    private Command exitCommand = new Command("יציאה", Command.EXIT, 0);
    /**
     * These hold the positions append returned for three of the entries, and commandAction
     * compares against them.
     */
    private int esterIndex;
    private int halachotIndex;
    private int settingsIndex;

    MenuList(HebrewText navigator) {
        super("תפריט ראשי", List.IMPLICIT);
        this.navigator = navigator;
        this.esterIndex = this.append("מגילת אסתר", null);
        this.halachotIndex = this.append("הלכות מקרא מגילה", null);
        this.settingsIndex = this.append("הגדרות", null);
        // The index of this last entry is not stored because it is reached through the final else
        // branch.
        this.append("אודות", null);

        // In an implicit list, setSelectCommand makes a selection deliver this command instead of
        // List.SELECT_COMMAND, which is what commandAction tests for.
        this.setSelectCommand(selectCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command com, Displayable s) {
        // The index is read before branching, and the exit path ignores it.
        int index = this.getSelectedIndex();
        if (com == selectCommand) {
            // The two content entries and the about entry each build a new screen on every
            // selection, while settings reuses the navigator's existing renderer object.
            if (index == esterIndex)
                navigator.show(new ContentScreen("ester", navigator));
            else if (index == halachotIndex)
                navigator.show(new ContentScreen("halachot", navigator));
            else if (index == settingsIndex)
                navigator.show(navigator.renderer);
            else
                navigator.show(new AboutForm(navigator, navigator.midlet));
        }
        else
            navigator.quit();
    }
}
