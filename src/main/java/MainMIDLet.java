import java.util.Timer;

import javax.microedition.midlet.MIDlet;

public class MainMIDLet extends MIDlet {

	public MainMIDLet () {
		HebrewText app = new HebrewText(this);
		// Show an image
		ScaledImageCanvas canvas = new ScaledImageCanvas(app); 
		app.show(canvas);

		// And show the actual menu after a two-second delay.
		Timer waiter = new Timer();
		// The task runs once, 2000 ms later, on the timer's own thread, so the image stays up
		// until then.
		waiter.schedule(new ShowMenuTask(this, app),2000);
	}
	
    protected void startApp() { }

    protected void pauseApp() { }
    
    protected void destroyApp(boolean unconditional) { }

}
