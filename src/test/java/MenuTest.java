/*
 * Opens each menu screen from a dealt game and checks where its keys, taps and back commands lead,
 * including the theme list, the help forms and the game menu. open deals first, so every test
 * starts from a game in progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    static SolitaireCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Host.start();
    }

    /**
     * Deals, opens the game menu with -6, walks down to the named item and selects it.
     */
    static void open(String item) {
        Host.deal();
        Host.key(-6);
        Host.menuTo(item);
        Host.key(-6);
    }

    @Test
    public void scoresOpenAndBackReturns() {
        open("Achkolar");
        assertEquals(90, canvas.gameState);
        Host.key(-7);
        assertEquals(24, canvas.gameState);
    }

    @Test
    public void statisticsOpenAndBackReturns() {
        open("Statistika");
        assertEquals(91, canvas.gameState);
        Host.key(-7);
        assertEquals(24, canvas.gameState);
    }

    @Test
    public void themesMoveSelectAndGoBack() {
        open("O'yin rangi");
        assertEquals(93, canvas.gameState);
        int theme = (Integer) Host.field("colorListIndex");
        Host.key(56, -2, -1);
        // The theme index wraps over 13 themes, so one step down from index 12 gives (12 + 1) % 13
        // = 0.
        assertEquals((theme + 1) % 13, Host.field("colorListIndex"));
        // Nulled so that assertNotNull proves that selecting the theme builds the background
        // again.
        canvas.background = null;
        Host.key(-6);
        assertEquals((theme + 1) % 13, SolitaireCanvas.colorIndex);
        assertNotNull(canvas.background);
        assertEquals(2, canvas.gameState);
        Host.pause();
        // A pause writes the record, and its first field reads "2", as gameState does here.
        assertEquals("2", Host.record().elementAt(0));
        Host.key(-6);
        Host.menuTo("O'yin rangi");
        // Opening the list, moving once and pressing -7 leaves colorIndex unchanged and returns to
        // the game menu.
        Host.key(-6, 56, -7);
        assertEquals((theme + 1) % 13, SolitaireCanvas.colorIndex);
        assertEquals(24, canvas.gameState);
    }

    @Test
    public void themeTapsPickTheRowDrawnAndSelectHonoursAClearedBank() {
        open("O'yin rangi");
        for (int i = (Integer) Host.field("colorListIndex"); i > 0; i--) Host.key(50);
        Host.key(50);
        // The tap picks the row drawn at that point, not the highlighted index, which here makes
        // colorIndex 5.
        Host.tap(100, 20);
        assertEquals(5, SolitaireCanvas.colorIndex);
        assertEquals(2, canvas.gameState);

        Host.key(-6);
        Host.menuTo("O'yin rangi");
        Host.key(-6);
        // Taps at (230, 250) scroll the list until colorListScroll reaches 5; the tap at y 282
        // then picks theme 5 again, and the state stays 93.
        for (int i = (Integer) Host.field("colorListScroll"); i < 5; i++) Host.tap(230, 250);
        Host.tap(100, 282);
        assertEquals(5, SolitaireCanvas.colorIndex);
        assertEquals(93, canvas.gameState);

        Host.key(-7);
        Host.menuTo("Bankni tozalash");
        Host.key(-6);
        Host.keyShows(-6, "Bank o'chirish $150");
        Host.menuTo("O'yin rangi");
        // With the bank cleared, selecting a theme returns to state 23 instead of state 2.
        Host.key(-6, -6);
        assertEquals(23, canvas.gameState);
    }

    @Test
    public void helpFormsShowTheirTextAndBackReturnsAfterHalfASecond() throws Exception {
        Host.deal();
        Host.key(-7);
        HelpScreen help = (HelpScreen) Display.getDisplay(Host.game).getCurrent();
        assertEquals("Yordam", help.getTitle());
        java.lang.reflect.Field back = HelpScreen.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        Host.display().commandAction((Command) back.get(help), help);
        Host.settle();
        assertSame(help, Display.getDisplay(Host.game).getCurrent());
        // The first back command came within half a second and was ignored, so the help form
        // stayed current. After 600 ms the same command returns to the canvas in state 2.
        Thread.sleep(600);
        Host.display().commandAction((Command) back.get(help), help);
        Host.settle();
        assertSame(canvas, Display.getDisplay(Host.game).getCurrent());
        assertEquals(2, canvas.gameState);

        Host.key(-6);
        Host.menuTo("Haqida");
        Host.key(-6);
        help = (HelpScreen) Display.getDisplay(Host.game).getCurrent();
        assertTrue(((StringItem) help.get(0)).getText().contains("\n\nv2.0\n\n"));
        Thread.sleep(600);
        Host.display().commandAction((Command) back.get(help), help);
        Host.settle();
    }

    @Test
    public void theGameMenuAddsExitAndBackReturnsToTheGame() {
        Host.deal();
        Host.key(-6);
        assertEquals(24, canvas.gameState);
        // "Chiqish" does not appear in the opening menu that StartTest lists.
        assertTrue(canvas.menuItems.contains("Chiqish"));
        Host.key(-7);
        assertEquals(2, canvas.gameState);
    }
}
