/*
 * Builds a read-only about screen of fixed text, with the version read from the application
 * descriptor and spacers between sections. Its one back command hands control to the navigator,
 * which brings back the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;

public final class AboutForm extends Form implements CommandListener {
    private HebrewText navigator;

    public AboutForm(HebrewText navigator, MainMIDLet midlet) {
        super("אודות");
        this.navigator = navigator;
        this.append("מגילון\n");
        this.append(new Spacer(1, 10));
        // In MIDP, getAppProperty returns null when the attribute is not defined, and string
        // concatenation would then show the word null after the label.
        this.append("\nגרסה " + midlet.getAppProperty("MIDlet-Version") + "\n");
        this.append("© כל הזכויות שמורות לדני כהן \n");
        this.append("author@mail.example\n");
        this.append("http://software.example/megilon\n");
        this.append(new Spacer(1, 20));
        this.append("\nניתן להפיץ תוכנה זו באופן חופשי, כל עוד לא נגבית כל עמלה שהיא בעבורה. התוכנה היא חינמית ואיני דורש שום כסף עבורה. אם הרגשת שתוכנה זו הייתה שימושית, אתה יכול לשלוח לי סכום כסף שאתה מרגיש שהוא הוגן.\n");
        this.append(new Spacer(1, 20));
        this.append("\nתוכנה זו איננה מוגהת באופן מושלם. אינני לוקח שום אחריות על טעויות בכתיבת המילים או הניקוד של הפסוקים. הפסוקים כתובים לפי הקרי ולא לפי הכתיב. השימוש על אחריות המשתמש בלבד.\n");
        this.append(new Spacer(1, 20));
        this.append("\nתודות\n");
        this.append(new Spacer(1, 5));
        this.append("משה לוי\n");
        this.addCommand(new Command("חזור", Command.BACK, 0));
        // The form is its own listener, so commandAction below receives the back command.
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        // The command is not checked because back is the only command added, so any command leads
        // to the menu.
        navigator.showMenu();
    }
}
