/*
 * Writes a saved record before the game starts and checks that the opening menu offers "Davomidan"
 * and that choosing it restores the piles.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ResumeTest {
    /** A record as saveGameState writes it: column 1 holds the Ks, foundation 2 the Ah and 2h. */
    static String record() {
        // nulls7 is "|null;null;…" with seven nulls, one empty column row of the hidden table.
        String nulls7 = "|" + String.join(";", Collections.nCopies(7, "null"));
        String nulls13 = "|" + String.join(";", Collections.nCopies(13, "null"));
        // "7|7" gives the hidden table's size of 7 × 7, followed by seven rows of nulls.
        String hidden = "7|7" + String.join("", Collections.nCopies(7, nulls7));
        // substring(5) drops the leading "|null", so row 1 reads Kspades followed by 12 nulls (13
        // cells in all); the six other rows are empty.
        String visible = "7|13|Kspades" + nulls13.substring(5) + String.join("", Collections.nCopies(6, nulls13));
        // Fields: 16 drawn, 17 stock, 20 bank, 22–23 score values, 27–28 score names, 33–36 wins,
        // losses, streak and best streak, 39 colour index. From 40 come four pairs of suit and
        // cards, one per foundation; here only slot 1 holds hearts.
        return String.join(":", Arrays.asList("2", "false", "false", "0", "0", "0", "0", "0", "0", "false", "false",
            "8", "0", "3", hidden, visible, "Qhearts", "2clubs;3clubs", "", "0", "123", "01/01/26",
            "200", "150", "null", "null", "null", "02/01/26", "03/01/26", "null", "null", "null",
            "false", "4", "3", "2", "3", "5", "false", "7",
            "null", "", "hearts", "Ahearts;2hearts", "null", "", "null", ""));
    }

    @Test
    public void theNextStartReadsTheRecordAndDavomidanResumesTheGame() {
        // beforeMenu runs only if this call is the one that starts the game, so the record is
        // written before the canvas reads the store only in that case.
        SolitaireCanvas canvas = Host.start(() -> {
            try {
                RecordStore store = RecordStore.openRecordStore("sltr_bd17", true);
                byte[] data = record().getBytes();
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Davomidan", canvas.menuItems.elementAt(0));
        assertEquals(123, SolitaireCanvas.bank);
        assertEquals(Arrays.asList("200", "150"), canvas.scoreValues);
        assertEquals(Arrays.asList("02/01/26", "03/01/26"), canvas.scoreNames);
        assertEquals("4 3 2 3", canvas.wins + " " + canvas.losses + " " + canvas.streak + " " + canvas.bestStreak);
        assertEquals(7, SolitaireCanvas.colorIndex);

        Host.key(-6);
        // Resuming reaches state 2 from the host's side, so the test polls for it instead of
        // relying on settle.
        Host.waitFor(() -> canvas.gameState == 2);
        assertArrayEquals(Host.faceUp("Kspades"), Host.visible(1));
        assertEquals(Host.cards("Qhearts"), canvas.drawnCards);
        assertEquals(Host.cards("2clubs 3clubs"), canvas.stockPile);
        assertNull(canvas.foundations[0]);
        assertEquals(Host.pile("Ahearts 2hearts"), canvas.foundations[1]);
        assertEquals(123, SolitaireCanvas.bank);
    }
}
