import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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

    static SolitaireCanvas start() {
        return start(() -> { });
    }

    /** Starts the game; beforeMenu runs during the splash, before the record store is read. */
    static synchronized SolitaireCanvas start(Runnable beforeMenu) {
        if (game == null) {
            new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
                "--propertiesjad", "Solitaire.jad", "--resizableDevice", "240", "320", "Solitaire"})).start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Solitaire);
            game = (Solitaire) MIDletBridge.getCurrentMIDlet();
            beforeMenu.run();
            waitFor(() -> game.gameCanvas.gameState == 23);
            canvas = game.gameCanvas;
        }
        return canvas;
    }

    /** Moves down a menu to the named item. */
    static void menuTo(String item) {
        for (int i = 0; !item.equals(canvas.menuItems.elementAt((Integer) field("menuIndex"))); i++) {
            if (i == canvas.menuItems.size()) throw new AssertionError(item + " not in state " + canvas.gameState + " " + canvas.menuItems + " at " + field("menuIndex"));
            key(56);
        }
    }

    /** Deals a new game through the menus, from the opening menu or from the game. */
    static void deal() {
        if (canvas.gameState != 23 && canvas.gameState != 24) key(-6);
        menuTo("Yangi o'yin");
        key(-6);
        if (canvas.gameState == 29) key(-6);
        if ((Boolean) field("hintShowing")) key(-7);
    }

    /** The card of the current deck, named as rank and suit, e.g. "10hearts". */
    static Vector card(String name) {
        return (Vector) CardDeck.cardsByName.get(name);
    }

    static Vector cards(String names) {
        Vector cards = new Vector();
        for (String name : names.split(" ")) {
            if (!name.isEmpty()) cards.addElement(card(name));
        }
        return cards;
    }

    /** The named cards as a column's face-up rows, to compare with visible. */
    static Vector[] faceUp(String names) {
        return (Vector[]) cards(names).toArray(new Vector[0]);
    }

    /** Deals, then lays a table that '*' on column 1 wins: the Qh there, the Kh drawn. */
    static void dealOneMoveFromAWin() {
        deal();
        clear();
        foundation(0, "Aclubs 2clubs 3clubs 4clubs 5clubs 6clubs 7clubs 8clubs 9clubs 10clubs Jclubs Qclubs Kclubs");
        foundation(1, "Adiamonds 2diamonds 3diamonds 4diamonds 5diamonds 6diamonds 7diamonds 8diamonds 9diamonds 10diamonds Jdiamonds Qdiamonds Kdiamonds");
        foundation(2, "Aspades 2spades 3spades 4spades 5spades 6spades 7spades 8spades 9spades 10spades Jspades Qspades Kspades");
        foundation(3, "Ahearts 2hearts 3hearts 4hearts 5hearts 6hearts 7hearts 8hearts 9hearts 10hearts Jhearts");
        column(1, "", "Qhearts");
        canvas.drawnCards.addElement(card("Khearts"));
    }

    /** Empties every pile of the table. */
    static void clear() {
        for (int i = 0; i < 7; i++) {
            canvas.hiddenCards[i] = new Vector[7];
            canvas.visibleCards[i] = new Vector[13];
        }
        canvas.stockPile.removeAllElements();
        canvas.drawnCards.removeAllElements();
        canvas.discardPile.removeAllElements();
        for (int i = 0; i < 4; i++) canvas.foundations[i] = null;
    }

    /** Lays the named face-down and face-up cards in column 1 to 7. */
    static void column(int column, String hidden, String visible) {
        cards(hidden).copyInto(canvas.hiddenCards[column - 1]);
        cards(visible).copyInto(canvas.visibleCards[column - 1]);
    }

    /** A foundation as the canvas keeps it: the suit name, then the named cards. */
    static Vector pile(String names) {
        Vector pile = cards(names);
        pile.insertElementAt(CardDeck.getSuit((Vector) pile.elementAt(0)), 0);
        return pile;
    }

    static void foundation(int slot, String names) {
        canvas.foundations[slot] = pile(names);
    }

    /** Every pile of the table by card names, to compare whole positions; see count. */
    static String table() {
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            table.append(names(Arrays.asList(canvas.hiddenCards[i]))).append('|');
            table.append(names(Arrays.asList(canvas.visibleCards[i]))).append('\n');
        }
        table.append(names(canvas.stockPile)).append('\n').append(names(canvas.drawnCards)).append('\n');
        table.append(names(canvas.discardPile)).append('\n');
        for (Vector foundation : canvas.foundations) {
            table.append(foundation == null ? "" : names(foundation.subList(1, foundation.size()))).append('\n');
        }
        return table.toString();
    }

    static String names(java.util.List<?> cards) {
        StringBuilder names = new StringBuilder();
        for (Object card : cards) {
            if (card != null) names.append(CardDeck.getRank((Vector) card)).append(CardDeck.getSuit((Vector) card)).append(' ');
        }
        return names.toString();
    }

    /** The number of cards in a table(). */
    static int count(String table) {
        return table.split("clubs|diamonds|hearts|spades", -1).length - 1;
    }

    static Vector[] visible(int column) {
        return Arrays.copyOf(canvas.visibleCards[column - 1], countOf(canvas.visibleCards[column - 1]));
    }

    static int countOf(Vector[] cells) {
        int n = 0;
        while (n < cells.length && cells[n] != null) n++;
        return n;
    }

    /** Screen points of a 240x320 table: cards are 34 apart, face-up rows 17 apart below y 48. */
    static int columnX(int column) {
        return (column - 1) * 34 + 15;
    }

    static int rowY(int hidden, int row) {
        return 63 + 3 * hidden + 17 * row;
    }

    static int slotX(int slot) {
        return 121 + 34 * slot;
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

    /** Presses a key and waits until the canvas shows the message that the key brings up. */
    static void keyShows(int code, String message) {
        display().keyPressed(code);
        waitFor(() -> message.equals(field("message")));
        display().keyReleased(code);
        settle();
    }

    /** Runs a call on the host's event thread, as the host makes its own calls. */
    static void onHost(Runnable call) {
        Display.getDisplay(game).callSerially(call);
        settle();
    }

    /** The host pauses the game, as it does when a call comes in. */
    static void pause() {
        onHost(() -> MIDletBridge.getMIDletAccess(game).pauseApp());
    }

    /** Record 1 of the game's record store, split into its fields. */
    static Vector record() {
        try {
            RecordStore store = RecordStore.openRecordStore("sltr_bd17", true);
            Vector fields = store.getNumRecords() == 0 ? new Vector() : SolitaireCanvas.split(new String(store.getRecord(1)), ":");
            store.closeRecordStore();
            return fields;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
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
                if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the host did not answer");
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
        long end = System.currentTimeMillis() + 10000;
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
