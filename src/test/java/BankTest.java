/*
 * Clears the bank through the menu twice: first from the state Host.start waits for (23), where
 * one confirming key sets the bank back to 150 at once, then during a dealt game, where selecting
 * the item first enters state 39 and a second key confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BankTest {
    @Test
    public void clearingTheBankResetsItAndAsksWhileAGameIsOn() {
        SolitaireCanvas canvas = Host.start();
        SolitaireCanvas.bank = 70;
        Host.menuTo("Bankni tozalash");
        Host.keyShows(-6, "Bank o'chirish $150");
        assertEquals(150, SolitaireCanvas.bank);
        assertEquals(23, canvas.gameState);

        Host.deal();
        Host.key(-6);
        Host.menuTo("Bankni tozalash");
        Host.key(-6);
        assertEquals(39, canvas.gameState);
        Host.keyShows(-6, "Bank o'chirish $150");
        assertEquals(150, SolitaireCanvas.bank);
        // Clearing in mid-game counts the game as a loss, ends the streak and records the bank of
        // 98 left after dealing from 150 among the scores.
        assertEquals(1, canvas.losses);
        assertEquals(0, canvas.streak);
        assertTrue(canvas.scoreValues.contains("98"));
    }
}
