/*
 * Tests the sound keys on the first text. '*' starts the screen's player, and the soundFinished
 * flag records that the clip played to its end. A second '*' keeps the same playing clip, and '0'
 * closes it.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class NoisemakerTest {

    static Player player(ContentScreen screen) {
        return (Player) Emulator.field(screen, "player");
    }

    static boolean finished(ContentScreen screen) {
        return (Boolean) Emulator.field(screen, "soundFinished");
    }

    @Test
    public void starPlaysAClipToItsEnd() {
        ContentScreen screen = ContentScreenTest.open(0);
        Emulator.key('*');
        Player clip = player(screen);
        // The player is already STARTED once the key event has been handled.
        assertEquals(Player.STARTED, clip.getState());
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the screen records that the clip played out.
        while (!finished(screen)) {
            assertTrue("no END_OF_MEDIA", System.currentTimeMillis() < end);
            Emulator.pause(20);
        }
        // At its end, the clip goes back to PREFETCHED, so it could be started again.
        assertEquals(Player.PREFETCHED, clip.getState());
    }

    @Test
    public void starWhilePlayingLeavesTheClipAloneAndZeroStopsIt() {
        ContentScreen screen = ContentScreenTest.open(0);
        Emulator.key('*');
        Player clip = player(screen);
        Emulator.key('*');
        // A '*' during playback must not replace the player or restart it.
        assertSame(clip, player(screen));
        assertEquals(Player.STARTED, clip.getState());

        Emulator.key('0');
        // '0' closes the player rather than only stopping it.
        assertEquals(Player.CLOSED, clip.getState());
        // The pause gives any late end event time to arrive, so the flag must stay false.
        Emulator.pause(1500);
        assertFalse("a stopped clip played to its end", finished(screen));
    }
}
