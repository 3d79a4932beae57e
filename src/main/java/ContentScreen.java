import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Shows a decoded text resource, lays it out on a background thread while painting, and plays a
 * random sound on request.
 */
public final class ContentScreen extends Canvas implements Runnable, CommandListener, PlayerListener {

	private	Command backCommand = 			new Command("חזור", Command.BACK, 0);
	private	Command fullScreenCommand =		new Command("החלף מצב מסך (#)", Command.SCREEN, 100);	
	private	Command soundCommand = 			new Command("רעשן (*)", Command.SCREEN, 101);
	private	Command muteCommand =			new Command("השתק רעשן (0)", Command.SCREEN, 102);    			

	private HebrewText	app;
	private Vector		lines;
	private String		text;

	private Vector		highlights = new Vector();
	
	private boolean		layoutDone;
	private boolean		painting = false;
	private boolean		firstPaint; 
	private boolean		metricsStale;
	private boolean		fullScreen;

	private int			linesPerPage;
	private Thread		layoutThread = new Thread(this);
	private int			scrollPosition;
	private int			layoutIndex;
	private int			pointerY;	

	private Player		player = null;
	private boolean		soundFinished;
	private char[]		keyChars;
	
	private String[]	soundNames = new String[] {
			"baboon",
			"bear",
			"camel",
			"dog",
			"donkey",
			"eagle",
			"elephant",
			"hippopotamus",
			"kookabura",
			"lion",
			"rooster",
			"airhorn",
			"firework",
			"horse_exhale",
			"laser",
			"thunder"
	};
	
	/**
	 * Replacement table for decode: entry j here pairs with entry j of keyChars.
	 */
	private final static char[] letters = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bb?H".toCharArray();
	
	public ContentScreen(String resource, HebrewText app) {
		
		this.app = app;
		this.firstPaint = true;
		this.layoutIndex = 0;
		this.painting = false;
		this.layoutDone = false;
		this.scrollPosition = 0;
		this.metricsStale = true;
		this.soundFinished = true; 
		this.highlights = new Vector();
		// The key for decode must be loaded before the text is decoded below.
		this.keyChars = app.readResource("ab").toCharArray();
		
		this.addCommand(backCommand);
		this.addCommand(fullScreenCommand);
		this.addCommand(soundCommand);
		this.addCommand(muteCommand);
		this.setCommandListener(this);
		
		text = app.readResource(resource);
		text = decode(text);
		// A final line break so the last line ends like the others when split.
		text += "\r\n";

		// Jumps to line 0; section commands are added later, during layout.
		addCommand(new IndexedCommand("להתחלה", 0));
					
		fullScreen = app.fullScreen;
		setFullScreenMode(fullScreen);
	}

	public final void paint(Graphics g) {
		
		painting = true;
		System.gc();
		
		try {
			
			g.setColor(255, 255, 255); // white background when cleared
			g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			g.setColor(0, 0, 0); // default pen color is black
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)); 

			// Do we need to layout the text?
			if (firstPaint) {
				lines = splitLines(text);
				layoutDone = false;
				layoutThread.start();
				firstPaint = false;
			}

			// In case the specified font sizes have changed, recalculate the line count
			if (metricsStale) {
				// Calculate the line count
				linesPerPage = (int)(((float)g.getClipHeight() - (3 - app.font) * app.ratio) /
										((float)(app.letterHeight + (3 - app.font) * app.ratio)));
				metricsStale = false;
			}
			
			// Draw only once the first screens of the document have been laid out
			if (layoutDone) {
			
				// The top margin equals the gap between lines.
				int y = (3 - app.font)*app.ratio;
				
				// If the layout is done, draw the lines
				for (int i=scrollPosition; i < linesPerPage + scrollPosition && i < lines.size(); i++) {
					
					Bounds bounds = null;
					
					int r = 0;
					int gr = 0;
					int b = 0;

					// Draw the line only once the layout has reached it
					if (i<=layoutIndex) {
						
						// If there are no color specifiers, draw everything black and continue
						if (highlights.size() == 0) { g.setColor(0, 0, 0); }
						
						// Otherwise, find current color
						else {
							
							// Find out if we are within a set of bounds
							int j = 0;
							// Finds the first marker at or after line i. Markers arrive in
							// start/end pairs in line order.
							while (j < highlights.size()) {
								bounds = (Bounds)highlights.elementAt(j);
								if (bounds.line < i) j++;
								else break;
							}

							// If we aren't, set pen color to black and continue
							if (j == highlights.size()) { g.setColor(0, 0, 0); }
							
							// Otherwise...
							else {
								
								// ...if this a new color segment, or an end to one?
								if (j % 2 == 0) {
									// Waits until the layout thread has added the matching end
									// marker.
									while (j+1 == highlights.size()) { 
										try { Thread.sleep(10); }
										catch (InterruptedException e) { e.printStackTrace(); }
									}
									int firstLine = bounds.line;
									int lastLine = ((Bounds)highlights.elementAt(j+1)).line;
									
									// If we are exactly on this segment, paint it
									if (firstLine <= i && i <= lastLine) {
										g.setColor(bounds.red, bounds.green, bounds.blue);
										r = bounds.red; gr = bounds.green; b = bounds.blue;
									}
									
									// Otherwise, set pen color to black
									else { g.setColor(0, 0, 0); r = 0; gr = 0; b = 0;  }								
								}

								// Otherwise, it must be the end of it... is it the end of our current color segment
								else  {
									
									int firstLine = ((Bounds)highlights.elementAt(j-1)).line;
									int lastLine = bounds.line;
									
									// If we are exactly on this segment, paint it
									if (firstLine <= i && i <= lastLine) {
										g.setColor(bounds.red, bounds.green, bounds.blue);
										r = bounds.red; gr = bounds.green; b = bounds.blue;
									}
									
									// Otherwise, set pen color to black
									else { g.setColor(0, 0, 0); r = 0; gr = 0; b = 0; }
								}
							}
						}
						
						String s = (String)lines.elementAt(i);

						// The prefix runs through ')' plus one more character, at most to the line's
						// end, and is drawn green. The rest is drawn at the remaining width.
						if (s.startsWith("(")) {
							int prefixEnd = Math.min(s.indexOf(')') + 2, s.length());
							app.drawText(s.substring(0, prefixEnd), g, g.getClipWidth(), y, 0, 150, 0);
							app.drawText(s.substring(prefixEnd), g, g.getClipWidth() - app.measureText(s.substring(0, prefixEnd)), y, r, gr, b);
						}
						else app.drawText(s, g, g.getClipWidth(), y, r, gr, b);
					}

					// ...otherwise, wait for the layout procedure to catch up.
					// This will hang if the thread bails out of the layout loop 
					else while (layoutIndex < lines.size() && i > layoutIndex);
					
					// Advance the y pointer
					y += app.letterHeight + (3 - app.font) * app.ratio;
				}
			}

		} catch (Exception e) { e.printStackTrace(); }
		
		System.gc();
		Thread.yield();
		painting = false;
	}
	
	private void toggleFullScreen() {
		
		fullScreen = !fullScreen;
		setFullScreenMode(fullScreen);
		metricsStale = true;
		repaint();
	}
	
	protected final void keyPressed(int i) {
		
		super.keyPressed(i);
		
		if (getGameAction(i) == DOWN) { scroll(DOWN); repaint(); return; }
		else if (getGameAction(i) == UP) { scroll(UP); repaint(); return; }
		else if (getGameAction(i) == LEFT) {
			// No upper clamp on scrollPosition; past the end, the draw loop simply draws nothing.
			for (int j=0; j < linesPerPage; j++) { scroll(DOWN); } 
			repaint(); return;
		}
					
		else if (getGameAction(i) == RIGHT) {
			for (int j=0; j < linesPerPage; j++) { scroll(UP); } 
			repaint(); return;
		}
		
		else if (i == '#') { toggleFullScreen(); return; }
		else if (i == '*') { playSound(); return; }	
		else if (i == '0') { stopSound(); return; }
	}

	protected final void keyRepeated(int i) {
		super.keyRepeated(i);
		// Each repeat event counts as two presses, so holding a key scrolls twice as fast.
		keyPressed(i); keyPressed(i);
		try { Thread.sleep(1); }
		catch (InterruptedException e) { e.printStackTrace(); }
	}

	private void scroll(int direction) {
		
		if (direction == DOWN) { scrollPosition++; }
		else {
			if (scrollPosition > 0) scrollPosition--;
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
		
		if (c == backCommand) { stopSound(); app.show(app.currentScreen); }
		else if (c instanceof IndexedCommand) {
			scrollPosition = ((IndexedCommand)c).index;
			repaint();
		}
		else if (c == fullScreenCommand) { toggleFullScreen(); } 
		else if (c == soundCommand) { playSound(); }
		else if (c == muteCommand) { stopSound(); }
	}
	
	private void playSound() {

		try {				
			Random rand = new Random();
			// Picks one of the sixteen clips at random from the JAR root.
			InputStream is = this.getClass().getResourceAsStream("/" + soundNames[rand.nextInt(soundNames.length)] + ".mp3");

			if (player != null) {
				
				if (player.getState() == Player.STARTED) {
					// A clip still playing is left alone; a new one starts only after
					// END_OF_MEDIA.
					if (!soundFinished) { is.close(); return; }
					else player.stop();
				}
				
				// The old player steps down from STARTED through PREFETCHED to REALIZED, then is
				// closed.
				if (player.getState() == Player.PREFETCHED) {
					player.deallocate();
				}
				
				if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
					player.close();
				}
			}
			
			player = Manager.createPlayer(is, "audio/mpeg");
	        player.addPlayerListener(this);
			// Cleared here and set again by playerUpdate at END_OF_MEDIA.
			soundFinished = false;
			
			player.realize();

            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
            // A player may offer no VolumeControl, in which case getControl returns null.
            if (vc != null) vc.setLevel(100);
            
			player.prefetch();
			player.setLoopCount(1);
			player.start();
	
		} catch (Exception mex) { }

		return;
	}
	
	public final void playerUpdate(Player player, String event, Object eventdata) {
		if (event == PlayerListener.END_OF_MEDIA) soundFinished = true;
	}
	
	private void stopSound() {
		
		if (player != null) {
			if (player.getState() == Player.STARTED) {
				try { 
					player.stop();
				} catch (MediaException e) { e.printStackTrace(); }
			}
			if (player.getState() == Player.PREFETCHED) {
				player.deallocate();
			}
			if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
				player.close();
			}
		}
	}

	private String decode(String str) {
		
		char[] sc = str.toCharArray();
	
		for (int i=0; i<sc.length; i++) {
			// The inner loop keeps going after a match, so an already replaced character is tested
			// against the remaining keys as well.
			for (int j=0; j<keyChars.length; j++) {
				if (sc[i] == keyChars[j]) {
					sc[i] = letters[j];
				}
			}
		}

		return new String(sc);
	}
	
	/**
	 * Splits on "\n" only, so "\r" stays at line ends. Empty input gives no lines, and a trailing
	 * delimiter gives a final empty line.
	 */
	private static Vector splitLines(String str) {
		
		int i;
		Vector ret = new Vector();
		if (str.compareTo("")==0) return ret;
		
		String delim = "\n";
		while ((i = str.indexOf(delim)) >= 0) {
			ret.addElement(str.substring(0, i));
			str = str.substring(i + delim.length());
		}
		
		ret.addElement(str);
		return ret;
	}
	
	public final void pointerPressed(int x, int y) {
		pointerY = y;
	}
	
	public final void pointerDragged(int x, int y) {	
		// One line's height in pixels; dragging half of it scrolls one line. Dragging down scrolls
		// up.
		int dy = (app.letterHeight + 2*app.ratio);
			
		if (y > pointerY + dy/2) {
			scroll(UP);
			pointerY = y;
			repaint();
		}
		else if (y < pointerY - dy/2) {
			scroll(DOWN);
			pointerY = y;
			repaint();
		}
	}
	
	/**
	 * Expands markers and wraps lines in place in lines while paint reads it. layoutIndex marks
	 * the last wrapped line.
	 */
	public final void run() {
		
		String s;

		for (int i=0; i < lines.size(); i++) {

			// Have we rendered enough lines for the first screen already?
			if (!layoutDone && i >= linesPerPage*5) {
				layoutDone = true;
				repaint();
			}

			// Is it an include of another resource?
			if ((s = ((String)lines.elementAt(i)).trim()).startsWith("()")) { 
				s = decode(app.readResource(s.substring(2)));
			}

			// Is it a goto division?
			else if (s.startsWith("-----")) {
				// Marker lines are removed below, so this index ends up pointing at the line that
				// follows.
				addCommand(new IndexedCommand(s.substring(5), i));
				s = "";
			}
			
			// Is it a red color specifier?
			else if (s.startsWith("([")) {
				highlights.addElement(new Bounds(i, 255, 0, 0));
				s = "";
			}

			// Is it the end of the red color specifier?
			else if (s.startsWith("])")) {
				// The marker line is removed, so i-1 is the last line to be coloured. A start
				// marker's own index becomes its first content line.
				highlights.addElement(new Bounds(i-1, 255, 0, 0));
				s = "";
			}

			// Is it a blue color specifier?
			else if (s.startsWith("(:")) {
				highlights.addElement(new Bounds(i, 0, 0, 255));
				s = "";
			}

			// Is it the end of the blue color specifier?
			else if (s.startsWith(":)")) {
				highlights.addElement(new Bounds(i-1, 0, 0, 255));
				s = "";
			}
			
			// Otherwise, leave it intact
			else {
				s = null;
			}

			// If we found one such condition, insert its lines in place of the marker.
			if (s != null) {
				// An empty replacement splits to no lines, which removes the marker; i--
				// re-examines the line now in slot i. A lone "\r" becomes a space, so the blank
				// line survives.
				if (s.compareTo("\r")!=0) {
					Vector insert = splitLines(s);
					lines.removeElementAt(i);
					for (int j=0; j < insert.size(); j++) {
						lines.insertElementAt(insert.elementAt(j), i+j);
					}
					i--; // the loop should start from the re-layout index
				} else {
					lines.removeElementAt(i);
					lines.insertElementAt(" ", i);
				}
			}
			
			// Otherwise it is plain text we can wrap up
			else {
				s = (String)lines.elementAt(i);
				if (s.compareTo("\r")!=0) {
					// Leaves a 4-pixel margin in the wrap width.
					Vector insert = app.wrap(s, getWidth()-4);
					lines.removeElementAt(i);
					int j;
					for (j=0; j<insert.size(); j++) {
						lines.insertElementAt(insert.elementAt(j), i+j);
					}
					// An empty source line revisits this slot; otherwise i moves to the last
					// inserted piece.
					if (s.compareTo("")==0) { i--; } else { i+=(j-1); }
				}
				else {
					lines.removeElementAt(i);
					lines.insertElementAt(" ", i);
				}
				layoutIndex = i;
			}
		}
		
		// Set again in case the text was shorter than five pages.
		layoutDone = true;
		System.gc();
		repaint();
	}
}
