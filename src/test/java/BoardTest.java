/*
 * Drives one shared canvas through table play by keys, taps and drags, then checks the outcome by
 * comparing card vectors. Each test starts with a fresh deal through the menu. Most then empty the
 * table with Host.clear and lay out only the columns, foundations and stock they need, so the
 * random deal cannot change the result. Key 42 is the star key and 35 the pound key; the effect of
 * the negative codes is shown only by the assertions. Taps use Host's columnX, rowY and slotX
 * points.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    /**
     * Shared by every test; Host.start launches the game only once per JVM, so the tests share one
     * canvas and its state carries over between them.
     */
    static SolitaireCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Host.start();
    }

    @Test
    public void stockTurnsThreeAtATimeAndGoesBackInItsOrder() {
        Host.deal();
        // Copied before any draw, because drawing moves elements out of stockPile; comparing
        // against the live vector would then compare it with itself.
        Vector original = new Vector(canvas.stockPile);
        Host.key(57);
        assertEquals(original.subList(0, 3), canvas.drawnCards);
        Host.key(35);
        assertEquals(original.subList(3, 6), canvas.drawnCards);
        assertEquals(original.subList(0, 3), canvas.discardPile);
        // The stock holds 24 cards after a deal and the two turns above took 6, so six more
        // three-card turns by '*' take the remaining 18 (6 × 3) and empty it.
        for (int i = 0; i < 6; i++) Host.key(42);
        assertEquals(0, canvas.stockPile.size());
        // With the stock empty, this key gathers the drawn and discarded cards back into the stock
        // in their first order.
        Host.key(-5);
        assertEquals(original, canvas.stockPile);
        assertEquals(0, canvas.drawnCards.size() + canvas.discardPile.size());
        // A tap near the top left corner turns the stock just as the keys do, showing the same
        // first three cards again.
        Host.tap(15, 20);
        assertEquals(original.subList(0, 3), canvas.drawnCards);
    }

    @Test
    public void keysSelectAndMoveRunsAndKings() {
        Host.deal();
        Host.clear();
        Host.column(1, "", "Jclubs");
        Host.column(2, "", "10hearts 9clubs");
        Host.column(3, "5spades", "Kdiamonds");
        // This key sequence picks the run 10hearts 9clubs from column 2 and drops it on the
        // Jclubs. The whole run moves together, and column 2 is left empty.
        Host.key(54, -4, 35, 52, 35);
        assertArrayEquals(Host.faceUp("Jclubs 10hearts 9clubs"), Host.visible(1));
        assertEquals(0, Host.visible(2).length);

        // These keys leave both columns as they were, so the Kdiamonds stays on column 3 rather
        // than joining column 1.
        Host.key(-1, 35, -4, 35);
        assertArrayEquals(Host.faceUp("Jclubs 10hearts 9clubs"), Host.visible(1));
        assertArrayEquals(Host.faceUp("Kdiamonds"), Host.visible(3));
        // Key 53 must not leave an animation thread running; settle would otherwise wait on its
        // fields.
        Host.key(53);
        assertNull(Host.field("animThread"));

        // The king goes to the empty column 4. The 5spades that was face down under it in column 3
        // turns face up, and its hidden cell is cleared to null.
        Host.key(35, 54, 35);
        assertArrayEquals(Host.faceUp("Kdiamonds"), Host.visible(4));
        assertArrayEquals(Host.faceUp("5spades"), Host.visible(3));
        assertNull(canvas.hiddenCards[2][0]);
    }

    @Test
    public void pointerMovesByTapsAndByDrags() {
        Host.deal();
        Host.clear();
        Host.column(1, "", "Jclubs");
        Host.column(2, "", "10hearts 9clubs");
        Host.column(4, "2clubs", "Qdiamonds");
        // rowY(0, 0) is y 63, the first face-up row of a column with no hidden cards; columnX(2)
        // is x 49. Tapping the run in column 2 and then column 1 moves the run.
        Host.tap(Host.columnX(2), Host.rowY(0, 0));
        Host.tap(Host.columnX(1), Host.rowY(0, 0));
        assertArrayEquals(Host.faceUp("Jclubs 10hearts 9clubs"), Host.visible(1));
        // A drag from column 1 to column 4 carries the whole three-card run onto the Qdiamonds.
        Host.drag(Host.columnX(1), Host.rowY(0, 0), Host.columnX(4), Host.rowY(0, 0));
        assertArrayEquals(Host.faceUp("Qdiamonds Jclubs 10hearts 9clubs"), Host.visible(4));
        assertEquals(0, Host.visible(1).length);
    }

    @Test
    public void foundationsTakeAcesThenTheirSuitInOrderAndPayTheBank() {
        Host.deal();
        Host.clear();
        Host.column(1, "", "Ahearts");
        Host.column(3, "2clubs", "9clubs");
        Host.column(4, "", "10diamonds");
        Host.column(5, "", "Aspades");
        canvas.drawnCards.addElement(Host.card("2hearts"));
        int bank = SolitaireCanvas.bank;
        // These presses send the Ahearts from column 1 to foundation 0, then the 2hearts from the
        // drawn pile on top of it.
        Host.key(-4, -4, 42);
        Host.key(-3, 42);
        assertEquals(Host.pile("Ahearts 2hearts"), canvas.foundations[0]);
        Host.tap(Host.columnX(5), Host.rowY(0, 0));
        // slotX(3) is x 223. The Aspades lands in the tapped slot 3, not the first free one, so
        // slot 1 stays null.
        Host.tap(Host.slotX(3), 20);
        assertEquals(Host.pile("Aspades"), canvas.foundations[3]);
        assertNull(canvas.foundations[1]);
        // Three cards reached the foundations, and the bank grows by 5 for each card: 3 × 5 = 15.
        assertEquals(bank + 15, SolitaireCanvas.bank);
        // The 9clubs then moves onto the 10diamonds in column 4.
        Host.key(-4, 42);
        assertArrayEquals(Host.faceUp("10diamonds 9clubs"), Host.visible(4));
    }

    @Test
    public void theLastCardWinsAndPaysForTheCardsLeft() {
        Host.dealOneMoveFromAWin();
        int bank = SolitaireCanvas.bank;
        int wins = canvas.wins;
        int streak = canvas.streak;
        Host.key(-4, -4, 42);
        // State 30 follows the winning move. The bank's +10 matches 5 each for the Qhearts and the
        // Khearts, the two cards that finish the hearts foundation.
        assertEquals(30, canvas.gameState);
        assertEquals(bank + 10, SolitaireCanvas.bank);
        assertEquals(wins + 1, canvas.wins);
        assertEquals(streak + 1, canvas.streak);
        assertTrue(canvas.scoreValues.contains("" + SolitaireCanvas.bank));
    }

    @Test
    public void aFoundationTapDropsOnlyTheTappedCardAndOnlyWhereItFits() {
        Host.deal();
        Host.clear();
        Host.column(1, "2clubs", "Adiamonds");
        Host.column(2, "3hearts", "2hearts");
        Host.foundation(0, "Ahearts");
        int bank = SolitaireCanvas.bank;
        // rowY(1, 0) is y 66: one hidden card shifts the first face-up row down by 3. The
        // Adiamonds tapped here does not fit the hearts foundation in slot 0, so nothing moves.
        Host.tap(Host.columnX(1), Host.rowY(1, 0));
        Host.tap(Host.slotX(0), 20);
        assertArrayEquals(Host.faceUp("Adiamonds"), Host.visible(1));
        assertEquals(Host.pile("Ahearts"), canvas.foundations[0]);
        Host.tap(Host.columnX(2), Host.rowY(1, 0));
        Host.tap(Host.slotX(0), 20);
        assertEquals(Host.pile("Ahearts 2hearts"), canvas.foundations[0]);
        assertArrayEquals(Host.faceUp("3hearts"), Host.visible(2));
        // Only the 2hearts was dropped, so the bank rises by a single 5.
        assertEquals(bank + 5, SolitaireCanvas.bank);
    }

    @Test
    public void autoMoveLeavesTheCursorOnACardOrOnAnEmptyColumnThatTakesKeys() {
        Host.deal();
        Host.clear();
        Host.column(1, "2clubs", "Qspades");
        Host.column(3, "", "Kclubs Jhearts 10spades");
        // The Jhearts 10spades run from column 3 joins the Qspades in column 1, and a second '*'
        // then moves the lone Kclubs to column 4.
        Host.key(-4, -4, -2, 42);
        assertArrayEquals(Host.faceUp("Qspades Jhearts 10spades"), Host.visible(1));
        Host.key(42);
        assertArrayEquals(Host.faceUp("Kclubs"), Host.visible(4));
        Host.key(42, 35);
        // After these moves the cursor still answers keys, and selectedX ends at 3.
        assertEquals(3, canvas.selectedX);
    }

    @Test
    public void keysGoOnAfterPointerMoves() {
        Host.deal();
        Host.clear();
        Host.column(1, "", "Jclubs");
        Host.column(2, "", "10hearts");
        // Four stock cards: the first turn takes three, and the second turn below takes the single
        // 8clubs left.
        canvas.stockPile.addAll(Host.cards("5clubs 6clubs 7clubs 8clubs"));
        Host.drag(Host.columnX(2), Host.rowY(0, 0), Host.columnX(1), Host.rowY(0, 0));
        assertArrayEquals(Host.faceUp("Jclubs 10hearts"), Host.visible(1));
        Host.key(-2, 35);
        assertEquals(Host.cards("5clubs 6clubs 7clubs"), canvas.drawnCards);
        Host.tap(Host.slotX(1), 20);
        Host.key(56, 54);
        // After a tap on slot 1 (x 155), keys still move the cursor, which reaches selectedX 9.
        assertEquals(9, canvas.selectedX);
        Host.key(57);
        assertEquals(Host.cards("8clubs"), canvas.drawnCards);
    }
}
