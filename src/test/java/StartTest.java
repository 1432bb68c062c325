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
}
