/*
 * Host plug-in for MicroEmulator 2.0.4, loaded with "--impl ShowOnStart" from target/stubs. The
 * emulator makes a MIDlet the one on display only after its constructor and startApp have run, so
 * a screen that the constructor shows (MainMIDLet's splash) is painted as the launcher's list and
 * stays unseen until the next repaint. When a MIDlet has started, this repaints its screen.
 */
import java.util.Map;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplementationInitialization;

public class ShowOnStart implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
	}

	public void notifyMIDletStart() {
		MIDletAccess started = MIDletBridge.getMIDletAccess();
		if (started != null && started.getDisplayAccess() != null) {
			started.getDisplayAccess().repaint();
		}
	}

	public void notifyMIDletDestroyed() {
	}
}
