/*
 * Stand-in for the sampled-audio player of the host, MicroEmulator 2.0.4. Its Manager.createPlayer
 * makes a "javax.microedition.media.SampledAudioPlayer" for audio/mpeg; compiled to target/stubs,
 * which the start command and the tests put on the classpath before the emulator's jar, this one
 * is made instead. The host's own player always reports state 0, so a screen cannot tell that a
 * clip is playing and cannot stop it; this one keeps the Player states. Decoding and playing are
 * Java Sound's (MP3 through mp3spi).
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.microemu.MIDletBridge;

class SampledAudioPlayer implements Player, LineListener {

	private String type;
	private AudioFormat format;
	private byte[] samples;
	private Clip clip;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private Vector listeners = new Vector();

	/** Called by the host's Manager: decodes the whole stream to 16-bit PCM. */
	boolean open(InputStream stream, String type) {
		this.type = type;
		try {
			AudioInputStream source = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
			AudioFormat f = source.getFormat();
			format = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
			AudioInputStream pcm = AudioSystem.getAudioInputStream(format, source);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = pcm.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			samples = out.toByteArray();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A closed player just returns here and in prefetch, start and stop; a JSR-135 Player throws
	 * IllegalStateException.
	 */
	public synchronized void realize() throws MediaException {
		if (state == UNREALIZED) {
			if (samples == null) {
				throw new MediaException("cannot decode " + type);
			}
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			try {
				clip = AudioSystem.getClip();
				clip.addLineListener(this);
				clip.open(format, samples, 0, samples.length);
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		synchronized (this) {
			prefetch();
			if (state != PREFETCHED) {
				return;
			}
			state = STARTED;
			clip.setFramePosition(0);
			clip.loop(loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
		}
		fire(PlayerListener.STARTED);
	}

	public void stop() throws MediaException {
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			state = PREFETCHED;
			clip.stop();
		}
		fire(PlayerListener.STOPPED);
	}

	/** Java Sound's STOP while still STARTED means the clip reached its end. */
	public void update(LineEvent event) {
		synchronized (this) {
			if (event.getType() != LineEvent.Type.STOP || state != STARTED) {
				return;
			}
			state = PREFETCHED;
		}
		fire(PlayerListener.END_OF_MEDIA);
	}

	/**
	 * Ignored while STARTED; a JSR-135 Player stops first, then deallocates.
	 */
	public synchronized void deallocate() {
		if (state == PREFETCHED) {
			clip.close();
			clip = null;
			state = REALIZED;
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			if (clip != null) {
				clip.close();
			}
			state = CLOSED;
		}
		MIDletBridge.removeMediaPlayer(this);
		fire(PlayerListener.CLOSED);
	}

	private void fire(String event) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
		}
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Takes 0, or a call while started; JSR-135 throws there.
	 */
	public void setLoopCount(int count) {
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener playerListener) {
		listeners.addElement(playerListener);
	}

	public void removePlayerListener(PlayerListener playerListener) {
		listeners.removeElement(playerListener);
	}

	/** No controls: a caller that asks for one gets null. */
	public Control getControl(String controlType) {
		return null;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public String getContentType() {
		return type;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("not supported");
	}
}
