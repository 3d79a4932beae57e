/*
 * Settings form with three exclusive choices: font face, text size and default screen mode. The
 * choices map onto app.font and app.ratio as index plus one, and onto app.fullScreen as a boolean.
 * Save copies them into the app and into its preferences and writes those to storage. Cancel
 * resets the choices from the app's current values, and both commands return to the menu.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class Renderer extends Form implements CommandListener {
	
	private	Command saveCommand = new Command("שמור", Command.OK, 0);
	private	Command cancelCommand = new Command("ביטול", Command.CANCEL, 1);
	
	private ChoiceGroup fontChoice = new ChoiceGroup("גופן (פונט)", ChoiceGroup.EXCLUSIVE, new String[] { "System", "Tahoma" }, null);
	private	ChoiceGroup sizeChoice = new ChoiceGroup("גודל כתב", ChoiceGroup.EXCLUSIVE, new String[] { "קטן", "בינוני", "גדול" }, null);
	private	ChoiceGroup fullScreenChoice = new ChoiceGroup("מצב מסך ברירת מחדל", ChoiceGroup.EXCLUSIVE, new String[] { "רגיל", "מסך מלא" }, null);

	private HebrewText app;
	
	public Renderer(HebrewText app) {

		super("הגדרות");
		this.app = app;
		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);
		setCommandListener(this);
		
		append("ההגדרות הנוגעות לכתב ייכנסו לתוקף בפעם הבאה שתפעיל את התוכנה.\n");
		append(fontChoice);
		append(sizeChoice);
		append(fullScreenChoice);
		restoreSelections();
	}
	
	private void restoreSelections() {
		// Choice indexes start at 0 while font and ratio start at 1, so ratio 2 selects the middle
		// size.
		fontChoice.setSelectedIndex(app.font-1, true);
		sizeChoice.setSelectedIndex(app.ratio-1, true);
		fullScreenChoice.setSelectedIndex(app.fullScreen ? 1 : 0, true);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {

			app.font = fontChoice.getSelectedIndex() + 1;
			app.ratio = sizeChoice.getSelectedIndex() + 1;
			app.fullScreen = (fullScreenChoice.getSelectedIndex() != 0);
			
			try { 
				app.prefs.put("font", String.valueOf(app.font));
				app.prefs.put("ratio", String.valueOf(app.ratio));
				app.prefs.put("full", app.fullScreen ? "true" : "false");
				
				// If writing fails, the exception is ignored and the new values stay in effect for
				// this session only.
				app.prefs.save(); 
			} catch (Exception e) { }

			app.showMenu();
		}
		
		else { restoreSelections(); app.showMenu(); }
	}
}
