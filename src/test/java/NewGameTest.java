/*
 * Checks the cost of dealing: the first deal from 150 leaves 98 (150 − 52). A second deal during a
 * game asks first (state 29), counts a loss and leaves 46 (98 − 52). Since 46 cannot pay 52, the
 * third deal clears the bank to 150 and shows a message, and the game is dealt at 98 again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameDealsAtOnceThenAsksWhileAGameIsOn() {
        SolitaireCanvas canvas = Host.start();
        Host.key(-6);
        assertEquals(2, canvas.gameState);
        assertEquals(98, SolitaireCanvas.bank);
        assertEquals(24, canvas.stockPile.size());
        // The hint stays up after a deal until a key such as '*' dismisses it.
        assertTrue((Boolean) Host.field("hintShowing"));
        Host.key(42);
        assertFalse((Boolean) Host.field("hintShowing"));

        Host.key(-6, -6);
        assertEquals(29, canvas.gameState);
        Host.key(-7);
        assertEquals(24, canvas.gameState);
        Vector stock = new Vector(canvas.stockPile);
        Host.key(-6, -6);
        assertEquals(2, canvas.gameState);
        assertNotEquals(stock, canvas.stockPile);
        assertEquals(1, canvas.losses);
        assertEquals(0, canvas.streak);
        assertTrue(canvas.scoreValues.contains("98"));
        assertEquals(46, SolitaireCanvas.bank);

        Host.key(-6, -6);
        Host.keyShows(-6, "Sizning! Bank tozalandi...");
        assertEquals(98, SolitaireCanvas.bank);
        assertEquals(2, canvas.losses);
    }
}
