import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Solitaire once per JVM in MicroEmulator's headless host, and sends it keys and pointer
 * events through the host's own input path, waiting for the host to run them and paint.
 */
final class Host {
    static Solitaire game;
    static SolitaireCanvas canvas;

    static synchronized SolitaireCanvas start() {
        if (game == null) {
            new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", "Solitaire.jad", "--resizableDevice", "240", "320", "Solitaire"})).start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Solitaire);
            game = (Solitaire) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> game.gameCanvas.gameState == 23);
            canvas = game.gameCanvas;
        }
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    static void key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            settle();
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    static void drag(int fromX, int fromY, int toX, int toY) {
        display().pointerPressed(fromX, fromY);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        settle();
    }

    /** Waits for the queued events and the paint after them, and for a blink thread to settle. */
    static void settle() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(game).callSerially(done::countDown);
            try {
                if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("the host did not answer");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        waitFor(() -> field("animThread") == null ? !(Boolean) field("animating") : (Integer) field("animFromX") != 0);
    }

    static Object field(String name) {
        try {
            Field f = SolitaireCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
