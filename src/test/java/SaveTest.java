/*
 * Plays on a laid-out table, pauses so that the game saves to the record store, then wipes the
 * table and resumes. It checks that resuming restores every pile from the record, including a won
 * game, whose win is not counted twice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {
    static SolitaireCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Host.start();
    }

    /**
     * Calls resumeGame on the host thread, as the host would, then repaints and waits for state 2.
     */
    static void resume() {
        Host.onHost(() -> {
            Host.game.resumeGame();
            canvas.repaint();
        });
        Host.waitFor(() -> canvas.gameState == 2);
    }

    @Test
    public void aPausedGameComesBackPileForPileAfterMorePlayAndAnotherSave() {
        Host.deal();
        Host.clear();
        Host.column(1, "2clubs", "Ahearts");
        Host.column(2, "", "3spades");
        Host.column(3, "Kclubs Qclubs", "9diamonds");
        Host.foundation(2, "Aspades 2spades");
        canvas.stockPile.addAll(Host.cards("4hearts 5hearts 6hearts 7hearts"));
        // '9' turns three of the four stock cards, and '*' sends the Ahearts to foundation 0.
        Host.key(57, -4, -4, 42);
        assertEquals(Host.pile("Ahearts"), canvas.foundations[0]);
        Host.pause();
        // A pause saves the game but changes no pile.
        assertEquals(Host.pile("Aspades 2spades"), canvas.foundations[2]);

        Host.key(-4, 42);
        assertEquals(Host.pile("Aspades 2spades 3spades"), canvas.foundations[2]);
        String played = Host.table();
        int bank = SolitaireCanvas.bank;
        Host.pause();
        Vector record = Host.record();
        // Record field 20 holds the bank, and fields 33–36 hold the four statistics.
        assertEquals("" + bank, record.elementAt(20));
        assertEquals(canvas.wins + ":" + canvas.losses + ":" + canvas.streak + ":" + canvas.bestStreak,
            record.elementAt(33) + ":" + record.elementAt(34) + ":" + record.elementAt(35) + ":" + record.elementAt(36));

        // Cleared first, so the table compared after resume can only have come from the record.
        Host.clear();
        resume();
        assertEquals(played, Host.table());
        assertEquals(bank, SolitaireCanvas.bank);
        // One of the four stock cards was left, so the next turn shows only the 7hearts, which
        // proves the stock order survived.
        Host.key(57);
        assertEquals(Host.cards("7hearts"), canvas.drawnCards);
    }

    @Test
    public void aWonGameResumedIsNotCountedAgain() {
        Host.dealOneMoveFromAWin();
        Host.key(-4, -4, 42);
        assertTrue(canvas.won);
        int wins = canvas.wins;
        Host.pause();
        resume();
        assertTrue(canvas.won);
        Host.key(35);
        // The resumed game is still marked won, and a further key press does not add another win.
        assertEquals(wins, canvas.wins);
    }
}
