import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScaledImageCanvas extends Canvas {
	
	ScaledImageCanvas(HebrewText app) { }	
	
	protected final void paint(Graphics g) {
		
		// Fill with a white background
		g.setColor(255, 255, 255);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		
		// Set pen to black
		g.setColor(0, 0, 0);		
		
		// Load the megillah image
		Image image = null;
		try {			
			image = Image.createImage(this.getClass().getResourceAsStream("megilon.png"));
		} catch (IOException e) { }

		// Scale down to fit our screen space. First, get the given m and n
		int m = g.getClipWidth();
		int n = g.getClipHeight();
		
		// then get the actual image sizes
		int w = image.getWidth();
		int h = image.getHeight();

		// if m is larger than w, set m to w
		if (m >= w) m = w;
		// p is the height that keeps the aspect ratio at width m. For example, w=200, h=300 and
		// m=100 give p=150.
		int p = m * h / w;
		
		// if p is larger than n, set p to n and set m accordingly
		if (p > n) { 
			p = n;
			// The width is recomputed from the clamped height so the ratio still holds. With n=120
			// above, p becomes 120 and m becomes 80.
			m = p * w / h;
		}
		
		// Retrieve the bitmap array
		int[] bits = new int[w*h];
		image.getRGB(bits, 0, w, 0, 0, w, h);
		
		// Create a new array for the scaled bitmap
		int[] small = new int[m*p];
		
		// Fill it one by one
		for (int i=0; i<p; i++) {

			// For each line in the new image, get the line in the old image
			int yOld = i * h / p * w; 
			int yNew = i * m;
			
			// For each pixel in the new image, get the corresponding pixel in the old image 
			for (int j=0; j<m; j++) small[yNew+j] = bits[yOld+(j*w/m)];
		}			

		// Generate image from the new array and draw it centered on screen
		image = Image.createRGBImage(small, m, p, true);
		g.drawImage(image, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
