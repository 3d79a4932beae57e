/*
 * Menu command carrying a line index; choosing it scrolls there.
 */
import javax.microedition.lcdui.Command;

public final class IndexedCommand extends Command {

	public int index;
	
	public IndexedCommand(String label, int i) {
		super(label, Command.SCREEN, 5);
		index = i;
	}
}
