/*
 * Walks the exit confirmation from the opening menu (-7 enters 28, a second -7 returns to 23) and
 * from a game (back to 24). It checks that a pause stores the drawn cards, joined by ';', as
 * record field 16. After the confirming key it waits until the emulator no longer has this MIDlet
 * as current.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndYesEndsTheGame() {
        SolitaireCanvas canvas = Host.start();
        Host.key(-7);
        assertEquals(28, canvas.gameState);
        Host.key(-7);
        assertEquals(23, canvas.gameState);
        Host.menuTo("O'yin rangi");
        Host.key(-6, -6);
        Host.deal();
        Host.key(57);
        Host.pause();
        assertEquals(Host.names(canvas.drawnCards).trim().replace(' ', ';'), Host.record().elementAt(16));
        Host.key(-6);
        Host.menuTo("Chiqish");
        Host.key(-6);
        assertEquals(28, canvas.gameState);
        Host.key(-7);
        assertEquals(24, canvas.gameState);
        Host.key(-6);
        Host.display().keyPressed(-6);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Host.game);
    }
}
