/*
 * Records the whole table before each move and then undoes the moves one by one, checking that
 * each undo restores exactly the table seen before that move. It covers stock turns, foundation
 * drops, long runs that uncover a hidden card, and a refused drop that leaves nothing to undo.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class UndoTest {
    static SolitaireCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Host.start();
    }

    /**
     * One table snapshot per played key, in play order, so entry i must match the table after
     * undoing down to move i.
     */
    final List<String> before = new ArrayList<>();

    void play(int... keys) {
        for (int key : keys) {
            before.add(Host.table());
            // Only keys sent through play get a snapshot. Keys sent with Host.key alone must not
            // add an undo step, or undoAll's count would not match.
            Host.key(key);
        }
    }

    void undoAll() {
        for (int i = before.size() - 1; i >= 0; i--) {
            // -7 undoes one move.
            Host.key(-7);
            assertEquals("undo " + i, before.get(i), Host.table());
        }
        before.clear();
    }

    @Test
    public void undoWalksEveryKindOfMoveBackToTheDeal() {
        Host.deal();
        Host.clear();
        List<String> rest = new ArrayList<>();
        for (String suit : new String[] {"clubs", "diamonds", "hearts", "spades"}) {
            for (String rank : new String[] {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"}) {
                rest.add(rank + suit);
            }
        }
        String[] laid = {"10spades", "Kdiamonds", "Aspades", "2clubs", "Jdiamonds", "8spades", "7hearts",
            "Kclubs", "Kspades", "Qhearts", "3clubs", "4clubs", "Ahearts", "Aclubs", "9hearts"};
        for (String name : laid) rest.remove(name);
        // The 37 cards not laid face up fill 21 hidden cells in columns 1, 6 and 7; the other 16
        // go to the stock behind the six named cards.
        Host.column(1, String.join(" ", rest.subList(0, 7)), "10spades");
        Host.column(2, "Kdiamonds", "Aspades");
        Host.column(3, "", "2clubs");
        Host.column(4, "Jdiamonds", "8spades");
        Host.column(5, "", "7hearts");
        Host.column(6, String.join(" ", rest.subList(7, 14)), "Kclubs");
        Host.column(7, String.join(" ", rest.subList(14, 21)), "Kspades");
        canvas.stockPile.addAll(Host.cards("Qhearts 3clubs 4clubs Ahearts Aclubs 9hearts " + String.join(" ", rest.subList(21, rest.size()))));
        String deal = Host.table();
        // 15 laid cards plus 37 others: count confirms all 52 are on the table.
        assertEquals(52, Host.count(deal));

        play(57, 57);
        Host.key(-4);
        play(42, 42, 42);
        // After three plays from the drawn pile, the 4clubs is the only drawn card shown.
        assertEquals(Host.cards("4clubs"), canvas.drawnCards);
        Host.key(-4, -4);
        play(42);
        Host.key(-4);
        play(42);
        Host.key(-4);
        play(42);
        Host.key(-4);
        play(42);
        assertEquals(Host.pile("Aclubs 2clubs"), canvas.foundations[0]);
        assertEquals(Host.pile("Aspades"), canvas.foundations[2]);
        assertArrayEquals(Host.faceUp("10spades 9hearts 8spades 7hearts"), Host.visible(1));
        assertArrayEquals(Host.faceUp("Jdiamonds"), Host.visible(4));
        while (!canvas.stockPile.isEmpty()) play(57);
        // The extra turn on an empty stock gathers everything back into it, which is also an
        // undoable move.
        play(57);
        assertEquals(0, canvas.drawnCards.size() + canvas.discardPile.size());

        undoAll();
        assertEquals(deal, Host.table());
        // With no undo step left, -7 shows the message and leaves the table as dealt.
        Host.keyShows(-7, "No cards left to undo!");
        assertEquals(deal, Host.table());
    }

    @Test
    public void undoBringsBackLongRunsWholeAndTurnsTheirCardDown() {
        Host.deal();
        Host.clear();
        Host.column(1, "", "Qhearts");
        Host.column(2, "5clubs", "Jspades 10hearts 9spades 8hearts 7spades 6hearts 5spades 4hearts 3spades 2hearts Aspades");
        Host.column(3, "2diamonds", "Kdiamonds Qclubs Jdiamonds 10clubs 9diamonds 8clubs 7diamonds 6clubs 5diamonds 4clubs 3diamonds 2clubs Adiamonds");
        Host.column(5, "", "Kspades Qspades 10spades 8spades 6spades 4spades 2spades Kclubs Jclubs 9clubs 7clubs");
        Host.column(6, "Khearts", "6diamonds");
        Host.key(-4, -4);
        play(42);
        // Qhearts plus the 11-card run Jspades…Aspades gives 12 face-up cards.
        assertEquals(12, Host.visible(1).length);
        undoAll();
        Host.key(-4);
        play(42);
        // The 13-card run from the Kdiamonds fills all 13 face-up cells of empty column 4, which
        // uncovers the 2diamonds; undo must turn that card face down again.
        assertEquals(13, Host.visible(4).length);
        undoAll();
        Host.key(-4, -4);
        play(42);
        // The 6diamonds joins the 11 cards of column 5, making 12. Undo must hide the Khearts it
        // had uncovered.
        assertEquals(12, Host.visible(5).length);
        undoAll();
    }

    @Test
    public void undoAfterARefusedDropHasNothingToUndo() {
        Host.deal();
        Host.clear();
        Host.column(1, "2clubs", "5hearts");
        String table = Host.table();
        Host.tap(Host.columnX(1), Host.rowY(1, 0));
        Host.tap(Host.slotX(0), 20);
        // The refused drop created no undo step, so the first undo finds nothing and the table is
        // unchanged.
        Host.keyShows(-7, "No cards left to undo!");
        assertEquals(table, Host.table());
    }
}
