/*
 * When the timer fires, this task shows the menu of the stored HebrewText.
 */
import java.util.TimerTask;

final class ShowMenuTask extends TimerTask {
    private final HebrewText main;

    ShowMenuTask(MainMIDLet midlet, HebrewText main) {
        this.main = main;
    }

    public final void run() {
        this.main.showMenu();
    }
}
