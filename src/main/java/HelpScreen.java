import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpScreen extends Form implements CommandListener {
    private final Solitaire game;
    private Command backCommand;
    private Date startTime;
    private Date endTime;
    private volatile boolean active;

    HelpScreen(Solitaire midlet, String s, int i) {
        super(s);
        active = true;
        game = midlet;
        // The start time is taken when the screen is built, so each opening needs a new instance
        // for the 500 ms back-command guard to measure from that opening.
        startTime = new Date();
        // The title picks the body text; any other title leaves the form empty apart from the back
        // command.
        if(s.compareTo("Yordam") == 0)
        {
            append("Tugmalar:\n\nBu o'yinni o'ynash uchun quyidagi tugmalar kerak buladi.\n4,chapga,6,o'ngga,2,tepaga,8,pastga va 5 tugmasi kartani yuradi.");
        } else if(s.compareTo("Maqsad") == 0)
        {
            append("Bu o'yinni maqsadi stolda bitta ham karta qoldirmaslik.");
        } else if(s.compareTo("Haqida") == 0)
        {
            // If the attribute is absent, StringBuffer appends the text "null" after "v".
            String s1 = midlet.getAppProperty("MIDlet-Version");
            append(new StringBuffer().append("Uz Phantom Solitaire 2").append("\n\nv").append(s1).append("\n\n").append("O'yin tarjimoni").append("\n\n").append("Alex.K wap.mobilegames.example").append("\n\n").append("").toString());
        }
        // Type 2 is Command.BACK, with priority 2.
        backCommand = new Command("Orqa", 2, 2);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        endTime = new Date();
        long l = endTime.getTime() - startTime.getTime();
        System.out.println(new StringBuffer().append("begin end ").append(startTime.getTime()).append(" ").append(endTime.getTime()).toString());
        System.out.println(new StringBuffer().append("diff ").append(l).toString());
        // ignore the back command if it arrives too soon after the screen was opened
        if(command == backCommand && l > 500L) {
			game.showGame();
        }
    }
}
