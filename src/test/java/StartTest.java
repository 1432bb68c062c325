/*
 * Checks the opening menu's eight items and full bank, that a pause there leaves the record store
 * empty, and how keys and taps move through the menu and open it.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheOpeningMenuWithTheFullBank() {
        SolitaireCanvas canvas = Host.start();
        assertEquals(Arrays.asList("Yangi o'yin", "Bankni tozalash", "Achkolar", "Statistika",
            "O'yin rangi", "Yordam", "Maqsad", "Haqida"), canvas.menuItems);
        assertEquals(150, SolitaireCanvas.bank);
    }

    @Test
    public void aPauseOnTheOpeningMenuSavesNothing() {
        SolitaireCanvas canvas = Host.start();
        Host.pause();
        assertEquals(0, Host.record().size());
        assertEquals(23, canvas.gameState);
    }

    @Test
    public void theOpeningMenuMovesAndOpensByKeysAndTaps() {
        SolitaireCanvas canvas = Host.start();
        Host.key(56, -2, 50);
        // From index 0: 56 moves to 1, -2 moves down to 2, and 50 moves back up to 1.
        assertEquals(1, Host.field("menuIndex"));
        Host.key(-1, -1);
        // -1 moves up and wraps, so from 1 it goes to 0 and then to 7.
        assertEquals(7, Host.field("menuIndex"));
        // Rows are 28 high and start at y 16, so y 114 is the middle of row 3, "Statistika", which
        // opens state 91.
        Host.tap(120, 16 + 3 * 28 + 14);
        assertEquals(91, canvas.gameState);
        Host.key(-7);
        assertEquals(23, canvas.gameState);
        // -5 opens the highlighted item, still row 3.
        Host.key(-5);
        assertEquals(91, canvas.gameState);
        Host.key(-7, 50, -6);
        assertEquals(90, canvas.gameState);
        Host.key(-7);
        assertEquals(23, canvas.gameState);
        Object index = Host.field("menuIndex");
        // A tap below the last row changes neither the index nor the state.
        Host.tap(120, 16 + canvas.menuItems.size() * 28 + 14);
        assertEquals(index, Host.field("menuIndex"));
        assertEquals(23, canvas.gameState);
    }
}
