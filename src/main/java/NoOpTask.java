/*
 * Timer task whose run does nothing; the screen argument is not stored.
 */
import java.util.TimerTask;

final class NoOpTask extends TimerTask {
    NoOpTask(ContentScreen screen) {
    }

    public final void run() {
    }
}
