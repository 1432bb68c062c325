/*
 * Shows a text-only form whose body is chosen by matching its title exactly against three fixed
 * strings, with one Back command. The form handles its own commands and returns to the game
 * through showGame once more than half a second has passed since it was built.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpScreen extends Form implements CommandListener {
    private final Solitaire game;
    private Command backCommand;
    /**
     * Set at construction; commandAction measures the delay before a press from this time.
     */
    private Date startTime;
    private Date endTime;
    private volatile boolean active;

    HelpScreen(Solitaire midlet, String title, int dialogType) {
        super(title);
        active = true;
        game = midlet;
        startTime = new Date();
        // compareTo returns 0 only on an exact match, so a title matching none of the three leaves
        // the form with no text and only the Back command.
        if(title.compareTo("Yordam") == 0)
        {
            append("Tugmalar:\n\nBu o'yinni o'ynash uchun quyidagi tugmalar kerak buladi.\n4,chapga,6,o'ngga,2,tepaga,8,pastga va 5 tugmasi kartani yuradi.");
        } else if(title.compareTo("Maqsad") == 0)
        {
            append("Bu o'yinni maqsadi stolda bitta ham karta qoldirmaslik.");
        } else if(title.compareTo("Haqida") == 0)
        {
            // If the attribute is absent, the text "null" follows "v".
            String version = midlet.getAppProperty("MIDlet-Version");
            append("Uz Phantom Solitaire 2" + "\n\nv" + version + "\n\n" + "O'yin tarjimoni" + "\n\n" + "Alex.K wap.mobilegames.example" + "\n\n");
        }
        backCommand = new Command("Orqa", Command.BACK, 2);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        endTime = new Date();
        long elapsed = endTime.getTime() - startTime.getTime();
        System.out.println("begin end " + startTime.getTime() + " " + endTime.getTime());
        System.out.println("diff " + elapsed);
        // ignore the back command if it arrives too soon after the screen was opened
        if(command == backCommand && elapsed > 500L) {
			// Any other command, or a Back pressed at exactly 500 ms or earlier (for example at
			// 300 ms), is dropped without effect.
			game.showGame();
        }
    }
}
