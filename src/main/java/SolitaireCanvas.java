/*
 * Runs a Klondike solitaire table and its menus on a full-screen MIDP Canvas, where one integer,
 * gameState, decides what paint draws and how keys and taps act. The pointer handlers turn screen
 * positions into stack codes: 1 to 7 for the columns, 8 for the stock, 9 for the drawn pile and 10
 * to 13 for the foundations. Those codes either drive card moves or become faked soft-key presses
 * sent through keyPressed. Card moves go through moveStack, moveToFoundation and dropOnFoundation,
 * which fill the undo fields; saveUndo pushes them as a colon-separated record, undoMove replays
 * it backwards, and the move handlers then call checkWin. A second thread in run blinks the
 * selected stack until stopAnimation clears animThread, and it shares animStack, animFromX,
 * animFromY and hidingCard with drawTable. A static bank is charged 52 per new deal and credited 5
 * for each card that reaches a foundation, and won or abandoned games are entered in a score list
 * kept in descending order.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

 public final class SolitaireCanvas
  extends Canvas
  implements Fonts, Runnable
{


  /**
   * Owner called for dialogs, quitting, resuming, loading and saving game state, and asked through
   * colorDisplay whether the screen has colour.
   */
  private final Solitaire parent;

  /**
   * Replaced by newGame for every deal; all 52 cards of a game come from its dealCard calls.
   */
  protected CardDeck deck;

  /**
   * Stack under the cursor: 1 to 7 are columns, 8 the stock, 9 the drawn pile, 10 to 13 the
   * foundations, and 0 means nothing after a pointer move. It starts on the stock.
   */
  protected int selectedX = 8;
  /**
   * Row among the face-up cards of the selected column, counted from 0 at the top; a selection
   * covers this card and every card below it.
   */
  protected int selectedY = 0;

  /**
   * When set, paint draws it in a box over the game or menus; delay clears it after its pause, so
   * a message set before delay is shown for exactly that long.
   */
  private String message = null;
  private String messageTitle = null;
  private String statusText = null;
  private String statusTitle = null;

  protected boolean paused = false;
  public int drawCount = 3;

  /**
   * Background for the menus and text lists; it stays null if the resource cannot be read.
   */
  private Image menuBack = null;

  /**
   * The constructor replaces this with GAME_OVER or 14, and newGame sets GAME_CARDS.
   */
  protected int gameState = GAME_MENU;
  /**
   * prevState and returnState form a two-level back stack. Opening a screen from a menu sets
   * returnState = prevState and prevState = gameState. Leaving it sets gameState = prevState and
   * prevState = returnState. Keep both moves paired, or Back lands on the wrong screen.
   */
  int prevState = 0;
  /**
   * Also read by paint: GAME_REPAINT switches gameState back to returnState.
   */
  int returnState = 0;

  /**
   * Shown with "..." appended while gameState is LOADING.
   */
  private String loadingText = "";

  // the tableau of playing cards
  protected Vector[][] hiddenCards = new Vector[7][7];
  /**
   * Face-up cards per column, stored from row 0 down with no gaps, so the first null ends the
   * column; 13 rows fit a full King-to-Ace run. The face-down cards in hiddenCards are likewise
   * stored from index 0, and the highest filled index is the card that turns up next.
   */
  protected Vector[][] visibleCards = new Vector[7][13];
  /**
   * Cards turned by the last deal, at most three; the last element is the only playable one.
   */
  protected Vector drawnCards = new Vector(3);
  /**
   * Holds 24 cards after a deal; dealCards takes cards from index 0.
   */
  protected Vector stockPile = new Vector(24);
  /**
   * Earlier drawn cards, the most recent at the end; drawTable takes the last one back up whenever
   * the drawn pile empties.
   */
  protected Vector discardPile = new Vector(21);
  /**
   * Each entry is null until an ace is played. After that it is a Vector whose element 0 is the
   * suit name and whose later elements are cards, so size minus 1 is the card count and size 2
   * means only the ace.
   */
  protected Vector foundations[] = new Vector[4];
  /**
   * Each suit pile holds just its suit name after newGame; its contents are copied to start a
   * foundation, which is how element 0 of a foundation gets its suit.
   */
  private Vector spadesPile = new Vector(13);
  private Vector clubsPile = new Vector(13);
  private Vector diamondsPile = new Vector(13);
  private Vector heartsPile = new Vector(13);
  /**
   * Maps the suit name returned by CardDeck.getSuit to the matching suit pile above.
   */
  private Hashtable suitPiles = new Hashtable(4);

  /**
   * State codes are only compared against gameState. Some of them, such as GAME_LOAD, GAME_SAVE
   * and GAME_REPAINT, are acted on inside paint rather than merely drawn. The literals 11, 14 and
   * 26 used elsewhere in the class have no named constant.
   */
  private static final int GAME_STATS = 91;
  private static final int GAME_MENU = 1;
  static final int GAME_CARDS = 2;
  static final int GAME_LOAD = 19;
  private static final int GAME_SAVE = 20;
  private static final int RECENT_SCORES = 90;
  private static final int SETTINGS_COLOR = 93;
  private static final int LOADING = 18;
  static final int SPLASH = 25;
  private static final int GAME_ALERT = 12;
  private static final int GAME_BUSY = 13;
  private static final int GAME_ENDING = 15;
  private static final int GAME_OVER = 22;
  static final int GAME_REPAINT = 21;
  private static final int GAME_ASK_QUIT = 27;
  private static final int MENU_ASK_QUIT = 28;
  private static final int GAME_ASK_NEW_GAME = 29;
  private static final int GAME_WON = 30;
  static final int MAIN_MENU = 23;
  private static final int IN_GAME_MENU = 24;
  private static final int GAME_ASK_CLEAR_BANK = 39;
  /**
   * Checked by the pointer handlers before a drag is carried out; when false, a tap on another
   * column moves the blinking cards there.
   */
  private boolean interactive = true;


  /**
   * Set by pointerDragged once the pointer leaves its press point, and cleared when a drop is
   * handled or the pointer enters the footer.
   */
  private boolean dragging = false;
  /**
   * Press position stored by pointerPressed, so that pointerDragged can tell a real drag from a
   * still press.
   */
  private int pressX = 0;
  private int pressY = 0;
  /**
   * Latest pointer position during a drag; drawTable draws the dragged cards around it.
   */
  private int dragX = 0;
  private int dragY = 0;
  /**
   * Held for the 200 ms pause before a faked soft-key press, so that drawSoftKeys shows the
   * pressed image.
   */
  private boolean rightKeyHeld = false;
  private boolean leftKeyHeld = false;

  /**
   * While true, the hint text covers the table, taps and releases do nothing else, and the right
   * soft key, the select key or the star key dismisses it.
   */
  private boolean hintShowing = false;

  /**
   * Parallel lists: scoreValues holds bank totals as decimal strings, highest first, and
   * scoreNames holds the matching dates from currentDate.
   */
  public Vector scoreValues = new Vector();
  public Vector scoreNames = new Vector();
  public boolean bankCleared = false;
  public int wins = 0;
  public int losses = 0;
  public int streak = 0;
  public int bestStreak = 0;
  /**
   * Index of the current game's entry in the score lists, or 5 when it has none. A later result
   * for the same game replaces that entry instead of adding a second one.
   */
  public int selectedScore = 5;
  /**
   * Static, so it lasts as long as the class is loaded; 150 is also the value it is reset to by
   * "Bankni tozalash".
   */
  public static int bank = 150;
  /**
   * Theme images loaded from /s<n>_back.png, /s<n>_card.png and /s<n>_card2.png, where n is the
   * theme index + 1. cardFace also serves as the face-down card and cardFaceAlt as the highlighted
   * stock.
   */
  public Image background = null;
  public Image cardFace = null;
  public Image cardFaceAlt = null;
  /**
   * Shared images loaded once by the constructor; drawing code assumes they are set, so the
   * GAME_OVER path, which loads none of them, cannot draw the table.
   */
  private static Image colorOverlay = null;
  private static Image acesBackground = null;
  private static Image emptySink = null;
  private static Image emptySinkSelected = null;
  private static Image footerImage = null;
  private static Image yesButton = null;
  private static Image noButton = null;
  private static Image selectButton = null;
  private static Image exitButton = null;
  private static Image backButton = null;
  private static Image helpButton = null;
  private static Image menuButton = null;
  private static Image undoButton = null;
  private static Image yesButtonSelected = null;
  private static Image noButtonSelected = null;
  private static Image selectButtonSelected = null;
  private static Image exitButtonSelected = null;
  private static Image backButtonSelected = null;
  private static Image helpButtonSelected = null;
  private static Image menuButtonSelected = null;
  private static Image undoButtonSelected = null;
  private static Image okButtonSelected = null;
  private static Image okButton = null;
  private static Image scrollBar = null;
  private static Image scrollUpArrow = null;
  private static Image scrollDownArrow = null;



  /**
   * Row highlighted in the menu; the up and down keys wrap it, and handleMenuTap sets it from a
   * tap.
   */
  private int menuIndex = 0;
  /**
   * Labels are matched by their exact text in keyPressed, so renaming one breaks its action.
   * "Chiqish", "Davomidan" and "Ochish" are added and removed at runtime, which changes the menu
   * indexes.
   */
  public Vector menuItems = new Vector(6);
  /**
   * Number of themes, matching the lengths of colorNames and colorIcons; colorIndex is the active
   * theme and picks the drawTable colour and the theme image file names.
   */
  public static int colorCount = 13;
  public static int colorIndex = 0;
  private String colorNames[] = null;
  private Image colorIcons[] = null;
  /**
   * Highlighted row of the theme list; up and down wrap it between 0 and 12.
   */
  private int colorListIndex = 0;
  /**
   * First row shown when the highlighted theme lies on the first page; only the scroll strip in
   * handleListTap changes it.
   */
  private int colorListScroll = 0;



  /**
   * Set by startAnimation and cleared by run when the blink thread ends, which can be up to about
   * half a second after stopAnimation.
   */
  private boolean animating = false;
  /**
   * run keeps blinking only while this field still refers to its own thread, so setting it to null
   * is all that stopAnimation needs to do.
   */
  private volatile Thread animThread = null;
  /**
   * Alternates between the blinking stack and 0 on each blink phase; drawTable highlights the
   * stack whose code equals animStack.
   */
  private volatile int animStack = 0;
  /**
   * Source of the pending move, copied from selectedX and selectedY when the blink thread starts;
   * the up and down keys move animFromY along with the cursor.
   */
  private volatile int animFromX = 0;
  private volatile int animFromY = 0;
  /**
   * True when the selected card is a king; moveStack then accepts only an empty column as the
   * target, and the left and right keys look for one.
   */
  protected boolean kingSelected = false;

  /**
   * Set by each recorded move and cleared by newGame; it decides whether the right soft key undoes
   * a move or opens help, and which soft-key image is drawn.
   */
  protected boolean undoable = false;
  /**
   * Set by keyPressed while the blink thread runs; run then repaints within 100 ms instead of
   * waiting for the end of the blink phase.
   */
  private boolean repaintRequested = false;
  /**
   * True while drawTable draws the blinking column; run waits for it to drop before toggling
   * animStack, so a column is not drawn half in one phase and half in the other.
   */
  private boolean hidingCard = false;
  /**
   * Set by checkWin, so that a win is counted once and an abandoned winning game is not counted as
   * a loss.
   */
  public boolean won = false;


  /**
   * Kind of move for undo: 1 drawn card to foundation, 2 column card to foundation, 3 deal from
   * the stock, 4 discard pile turned back into the stock, 5 drawn card to column, 6 column run to
   * column, and 0 nothing.
   */
  protected int undoType = 0;
  /**
   * Zero-based column index of the moved card for types 2 and 6, and the target column for type 5.
   */
  protected int undoFromX = 0;
  protected int undoFromY = 0;
  /**
   * Foundation index for types 1 and 2, target column for type 6, and for types 3 and 4 the number
   * of drawn cards before the deal.
   */
  protected int undoToX = 0;
  protected int undoToY = 0;
  /**
   * For type 6, the number of face-up cards the target column had before the run landed; undo
   * takes back every card from that row down.
   */
  protected int undoCount = 0;
  /**
   * Makes paint wait another 1500 ms after the "No cards left to undo!" message has been drawn.
   */
  private boolean undoEmpty = false;

  /**
   * True when the last move turned up a hidden card, or let drawTable take a discard card up, so
   * that the undo record can reverse that as well. Move paths clear it first and restore it if the
   * move fails.
   */
  protected boolean turnedCard = false;

  /**
   * Undo records as "type:fromX:fromY:toX:toY:count:turnedCard" strings; the last element is
   * undone first.
   */
  private Vector undoStack = new Vector();

  private boolean exitPending = false;

  /**
   * Soft-key codes; taps in the footer are turned into these and passed to keyPressed.
   */
  private static final int SELECT_BUTTON = -6;
  private static final int RIGHT_BUTTON = -7;
  /**
   * Horizontal pitch of the columns: card image width + 3. Pointer code maps x to column x /
   * cardWidth + 1.
   */
  private static int cardWidth;



  private static int columnWidth;
  /**
   * Height of the card image, used for the tableau start and for compressing tall columns.
   */
  private static int cardHeight;
  /**
   * Vertical step between face-up cards in a column, also used to map a tap to a row.
   */
  private static int stackOffset;
  /**
   * Top of the tableau, one card height plus 3 pixels below the top row.
   */
  private static int playingStartY;

  /**
   * Lowest y a column may reach before drawTable squeezes its face-up cards closer together.
   */
  private static int tableBottomY;

  /**
   * If recordStoreStatus is exactly "Jarayon tugadi.", the canvas only shows that text and loads
   * nothing more. Otherwise it builds the menu, measures the card image, loads theme icons, button
   * images and other artwork, and deals a first game without charging the bank.
   */
  public SolitaireCanvas(Solitaire p, Display d, String recordStoreStatus)
   {
    super();
    this.parent = p;

    setFullScreenMode(true);

    try {
      menuBack = Image.createImage("/menu_back.png");
    }
    catch (IOException e)
     {
      System.out.println("Image IO " + e.toString() + "\n");
    }

    // compareTo returns 0 only for identical text, so any other status string takes the full setup
    // path.
    if (recordStoreStatus.compareTo("Jarayon tugadi.") == 0)
     {
      gameState = GAME_OVER;
    }
    else
     {
      // Order here is the order of menuIndex values; handleMenuTap and the key handler both index
      // into this list.
      menuItems.addElement("Yangi o'yin");
      menuItems.addElement("Bankni tozalash");

      menuItems.addElement("Achkolar");
      menuItems.addElement("Statistika");
      menuItems.addElement("O'yin rangi");
      menuItems.addElement("Yordam");
      menuItems.addElement("Maqsad");
      menuItems.addElement("Haqida");

      columnWidth = cardWidth;
      int h = getHeight();
      Image cardImage = Solitaire.loadImage("/s1_card.png");


      // Example: a card image 30 pixels wide gives cardWidth 33, so a tap at x 70 maps to column
      // 70 / 33 + 1 = 3.
      cardWidth = cardImage.getWidth() + 3;
      cardHeight = cardImage.getHeight();

      stackOffset = 17;
      // Leaves room for a card, a 3-pixel gap, the 30-pixel footer and a 10-pixel margin; on a
      // 320-pixel screen with 40-pixel cards this gives 237.
      tableBottomY = h - cardHeight - 3 - 30 - 10;
      playingStartY = cardHeight + 3;


      // Icon i is read from /s<i+1>_icon.png and matches colorNames[i] and the theme images with
      // the same number.
      colorIcons = new Image[colorCount];
      colorIcons[0] = Solitaire.loadImage("/s1_icon.png");

      colorIcons[1] = Solitaire.loadImage("/s2_icon.png");
      colorIcons[2] = Solitaire.loadImage("/s3_icon.png");
      colorIcons[3] = Solitaire.loadImage("/s4_icon.png");
      colorIcons[4] = Solitaire.loadImage("/s5_icon.png");
      colorIcons[5] = Solitaire.loadImage("/s6_icon.png");
      colorIcons[6] = Solitaire.loadImage("/s7_icon.png");
      colorIcons[7] = Solitaire.loadImage("/s8_icon.png");
      colorIcons[8] = Solitaire.loadImage("/s9_icon.png");
      colorIcons[9] = Solitaire.loadImage("/s10_icon.png");
      colorIcons[10] = Solitaire.loadImage("/s11_icon.png");
      colorIcons[11] = Solitaire.loadImage("/s12_icon.png");
      colorIcons[12] = Solitaire.loadImage("/s13_icon.png");

      colorNames = new String[colorCount];
      colorNames[0] = "Halloween Night";
      colorNames[1] = "Scarecrow";
      colorNames[2] = "Black Cat Night";
      colorNames[3] = "Green Evening";
      colorNames[4] = "Scary Pumpkin";
      colorNames[5] = "Spider Web";
      colorNames[6] = "Mini Pumpkins";
      colorNames[7] = "Devil Cat";
      colorNames[8] = "Alien Zombies";
      colorNames[9] = "Little Mummy";
      colorNames[10] = "Little Dracula";
      colorNames[11] = "Little Ghosts";
      colorNames[12] = "Little Devil";
      colorOverlay = Solitaire.loadImage("/cards/color_overlay2.png");

      footerImage = Solitaire.loadImage("/buttons/footer.png");

      yesButton = Solitaire.loadImage("/buttons/yes_button.png");
      noButton = Solitaire.loadImage("/buttons/no_button.png");
      selectButton = Solitaire.loadImage("/buttons/select_button.png");
      exitButton = Solitaire.loadImage("/buttons/exit_button.png");
      backButton = Solitaire.loadImage("/buttons/back_button.png");
      helpButton = Solitaire.loadImage("/buttons/help_button.png");
      menuButton = Solitaire.loadImage("/buttons/menu_button.png");
      undoButton = Solitaire.loadImage("/buttons/undo_button.png");
      yesButtonSelected = Solitaire.loadImage("/buttons/yes_selected_button.png");
      noButtonSelected = Solitaire.loadImage("/buttons/no_selected_button.png");
      selectButtonSelected = Solitaire.loadImage("/buttons/select_selected_button.png");
      exitButtonSelected = Solitaire.loadImage("/buttons/exit_selected_button.png");
      backButtonSelected = Solitaire.loadImage("/buttons/back_selected_button.png");
      helpButtonSelected = Solitaire.loadImage("/buttons/help_selected_button.png");
      menuButtonSelected = Solitaire.loadImage("/buttons/menu_selected_button.png");
      undoButtonSelected = Solitaire.loadImage("/buttons/undo_selected_button.png");
      okButton = Solitaire.loadImage("/buttons/ok_button.png");
      okButtonSelected = Solitaire.loadImage("/buttons/ok_selected_button.png");
      scrollUpArrow = Solitaire.loadImage("/buttons/scroll_up_arrow.png");
      scrollDownArrow = Solitaire.loadImage("/buttons/scroll_down_arrow.png");
      scrollBar = Solitaire.loadImage("/buttons/scroll_bar.png");
      acesBackground = Solitaire.loadImage("/aces_background.png");
      emptySink = Solitaire.loadImage("/sink_empty.png");
      emptySinkSelected = Solitaire.loadImage("/sink_empty_selected.png");

      // newGame(false) deals without charging the bank; it sets GAME_CARDS, which the next line
      // replaces with 14.
      newGame(false);
      gameState = 14;
    }
    dragging = false;
    repaint();
  }

  /**
   * Starts a drag only once the pointer has moved away from its press point, and stops a blinking
   * stack when it does. Moving into the bottom 34 pixels (footer plus margin) cancels the drag,
   * and each drag step stores the position and repaints.
   */
  protected final void pointerDragged(int x, int y) {
    if (hintShowing || !interactive)
     {
      return;
    }
    if (!dragging)
     {
      // Any movement at all away from the press point counts; there is no threshold.
      if (x != pressX || y != pressY)
       {
        dragging = true;
        if (animating) {
          stopAnimation();
        }
      }
    }
    if (y > getHeight() - 30 - 4)
     {
      dragging = false;
    }
    if (dragging)
     {
      dragX = x;
      dragY = y;
      repaint();
    }
  }

  /**
   * Routes the release by state: menu taps above the footer go to handleMenuTap, theme list taps
   * go to handleListTap, and everything else goes to handlePointerInput, which finishes a drag or
   * acts on a tap.
   */
  protected final void pointerReleased(int x, int y) {
    System.out.println("IS POINTER_RELEASED x y " + x + " " + y);

    // A press while the hint shows has already dismissed it, so the matching release is ignored.
    if (hintShowing)
     {
      return;
    }
    if (((this.gameState == MAIN_MENU) || (this.gameState == IN_GAME_MENU)) && (y < getHeight() - 30))
     {
      handleMenuTap(y);
      return;
    }
    if (this.gameState == SETTINGS_COLOR)
     {
      handleListTap(x, y);
      return;
    }
    handlePointerInput(x, y);
  }

  /**
   * Handles a release on the theme list: the footer acts as Back, the right 30-pixel strip
   * scrolls, and a tap on a row picks that theme and confirms it.
   */
  private void handleListTap(int x, int y)
   {
    System.out.println("list selected listScrollY  listSelectedY " + this.colorListScroll + " " + this.colorListIndex);
    if (y > getHeight() - 30)
     {
      // Shows the pressed right soft key for 200 ms, then sends it as Back (RIGHT_BUTTON).
      this.rightKeyHeld = true;
      delay(200);
      this.rightKeyHeld = false;
      keyPressed(RIGHT_BUTTON);
      return;
    }
    // Rows are 34 pixels tall above the footer; a 300-pixel screen with a 30-pixel footer fits 7
    // rows.
    int listPageAmount = (getHeight() - footerImage.getHeight()) / 34;
    // The upper half of the strip scrolls up and the lower half scrolls down, each wrapping
    // around. With 13 themes and 8 rows per page, scrolling up from 0 jumps to 5, and scrolling
    // down from 5 jumps back to 0.
    if (x > getWidth() - 30)
     {
      if (y < getHeight() / 2)
       {
        if (this.colorListScroll == 0)
         {
          this.colorListScroll = (this.colorNames.length - listPageAmount);
        }
        else
         {
          this.colorListScroll -= 1;
        }
      }
      else if (this.colorListScroll > this.colorNames.length - 1 - listPageAmount)
       {
        this.colorListScroll = 0;
      }
      else
       {
        this.colorListScroll += 1;
      }
      repaint();
      return;
    }
    // The list starts where drawColorList starts it: at the selected theme + 1 - rows when that is
    // past the first page, otherwise at colorListScroll.
    int tappedIndex = this.colorListScroll;
    if (this.colorListIndex + 1 > listPageAmount)
     {
      tappedIndex = this.colorListIndex + 1 - listPageAmount;
    }
    // Counts the rows whose bottom edge lies above the tap. With the list at 2, a tap at y 80
    // passes 34 and 68 and picks theme 4.
    for (int i = 0; i < this.colorNames.length; i++)
     {
      if (y < 34 * (i + 1))
       {
        i = this.colorNames.length;
      }
      else
       {
        tappedIndex += 1;
      }
    }
    System.out.println("2list selected listScrollY  listSelectedY " + this.colorListScroll + " " + tappedIndex);

    // A tap below the last theme picks none.
    if (tappedIndex >= this.colorNames.length)
     {
      return;
    }
    // Sets both the highlighted row and the active theme index before the faked select key loads
    // the images.
    this.colorListIndex = tappedIndex;
    colorIndex = this.colorListIndex;

    // Sends SELECT_BUTTON after a short pause, which loads the theme images.
    delay(200);
    keyPressed(SELECT_BUTTON);
  }

  /**
   * Menu rows are 28 pixels tall from y 16, matching drawMenu. A tap at y 100 passes the bottoms
   * at 44, 72 and 100 and gives index 3, which is then activated like the select key. A tap below
   * the last row picks none.
   */
  private void handleMenuTap(int y) {
    System.out.println("menu selected ");
    if (y >= 16 + this.menuItems.size() * 28)
     {
      return;
    }
    this.menuIndex = 0;
    for (int i = 0; i < this.menuItems.size(); i++)
     {
      if (y < 16 + (i + 1) * 28)
       {
        i = this.menuItems.size();
      }
      else
       {
        this.menuIndex += 1;
      }
    }
    delay(200);
    keyPressed(SELECT_BUTTON);
  }

  /**
   * Handles a release outside the menus. If a drag is in progress, it finds the stack under the
   * pointer and moves the dragged cards there. Otherwise it treats the release as a tap: it
   * selects a stack and row, and in GAME_CARDS it deals, starts or stops the blink, or drops the
   * blinking card on a tapped foundation.
   */
  private void handlePointerInput(int x, int y)
   {
    int screenH = getHeight();
    int screenW = getWidth();

    // Cards cannot be dragged from the stock or from a foundation, so a drag that started there
    // ends here as a plain tap.
    if (((this.selectedX == 8) || (this.selectedX >= 10)) && (this.dragging))
     {
      this.dragging = false;
    }
    // Target mapping: below playingStartY + 10 the column is x / cardWidth + 1. In the top row,
    // the left card width is the stock (8) and the rightmost four card widths are foundations 13,
    // 12, 11 and 10 from the right edge. Anything between them is the drawn pile (9). On a
    // 240-wide screen with cardWidth 34, x 220 gives 13 and x 60 gives 9.
    int cardSelectedX = 7;
    if (y <= screenH - 30 - 4)
     {
      if ((this.dragging) && (this.interactive))
       {
        if (y > playingStartY + 10)
         {
          cardSelectedX = x / cardWidth + 1;

        }
        else if (x < cardWidth)
         {
          cardSelectedX = 8;
        }
        else if (x > screenW - cardWidth)
         {
          cardSelectedX = 13;
        }
        else if (x > screenW - (cardWidth << 1))
         {
          cardSelectedX = 12;
        }
        else if (x > screenW - cardWidth * 3)
         {
          cardSelectedX = 11;
        }
        else
         {
          if (x > screenW - (cardWidth << 2))
           {
            cardSelectedX = 10;
          }
          else
           {
            cardSelectedX = 9;
          }
        }
        // Dropping on the stock, on the drawn pile or back on the source stack cancels the drag.
        if ((cardSelectedX == 8) || (cardSelectedX == 9) || (cardSelectedX == this.selectedX))
         {
          this.dragging = false;
        }
      }
    }
    else
     {
      // A release over the footer never completes a drag.
      this.dragging = false;
    }
    if ((this.dragging) && (this.interactive))
     {
      System.out.println("DRAG ENDED x y " + x + " " + y);
      if (this.animating) {
        stopAnimation();
      }
      System.out.println("DRAG END STACK " + cardSelectedX);
      // Codes above 9 are foundations; dropOnFoundation subtracts 10 to get the foundation index.
      if (cardSelectedX > 9)
       {
        System.out.println("selected an aces Pile cardSelectedX stackSelectedX " + this.selectedX + " " + cardSelectedX);

        // turnedCard is cleared so that the move records only its own reveal, and it is restored
        // if the move fails so the previous record keeps its flag.
        boolean undoTurnedCard = this.turnedCard;
        this.turnedCard = false;
        boolean piledCard = dropOnFoundation(this.selectedX, cardSelectedX, this.selectedY, true);
        System.out.println("piledCard " + piledCard);
        if (!piledCard)
         {
          this.turnedCard = undoTurnedCard;
        }
        else
         {
          // Selection 0 marks a finished pointer move; keyPressed later moves it back to the
          // stock.
          this.selectedX = 0;
          saveUndo();
        }
        repaint();
      }
      else
       {
        // moveStack reads kingSelected, so it must reflect the dragged card before the call.
        checkKingSelected(this.selectedX, this.selectedY);
        System.out.println("TRYING TO BUILD  cardSelectedX cardSelectedY " + this.selectedX + " " + this.selectedY);
        boolean undoTurnedCard = this.turnedCard;
        this.turnedCard = false;
        // The drag is still active here, so a rejected drop shows no message; the target row
        // argument 0 is only stored in the undo record.
        boolean cardMoved = moveStack(this.selectedX, this.selectedY, cardSelectedX, 0, false);
        if (!cardMoved)
         {
          this.turnedCard = undoTurnedCard;
        }
        else
         {
          this.selectedX = 0;
          saveUndo();
          repaint();
        }

        this.kingSelected = false;
      }

      this.dragging = false;

      repaint();

      checkWin();
      return;
    }
    // A tap on the footer clears the selection; the soft-key action was already sent from
    // pointerPressed.
    if (y > screenH - 30 - 4)
     {
      this.selectedX = 0;
      return;
    }
    // Default 7 applies only if neither branch below changes it.
    this.selectedX = 7;
    if (y > playingStartY)
     {
      this.selectedX = (x / cardWidth + 1);
      int stackNumParts = (y - playingStartY) / stackOffset;
      int stackDiffTotal = y - playingStartY;
      System.out.println("TEST");
      int numUpCards = countVisible(this.selectedX);

      int numDownCards = countHidden(this.selectedX);
      System.out.println("num part cards stackDiffTotal PART_CARD_HEIGHT " + stackNumParts + " " + stackDiffTotal + " " + stackOffset + "  " + numUpCards + " " + numDownCards);

      System.out.println("numUpCards numDownCards " + numUpCards + " " + numDownCards);

      // Face-down cards take 3 pixels each, so face-up rows are counted from below them. Example
      // with playingStartY 43, 2 hidden and 4 face-up cards: the row edges are 76, 93 and 110, so
      // a tap at y 100 passes two of them and selects row 2.
      int totalHiddenPixels = numDownCards * 3;
      System.out.println("SETTING Y TO 0 2");
      this.selectedY = 0;
      // Setting i to numUpCards ends the loop at the first row edge below the tap.
      for (int i = 1; i < numUpCards; i++)
       {
        int test = totalHiddenPixels + i * stackOffset + 10 + playingStartY;
        System.out.println("TEST Space y " + test + " " + y);
        if (y < totalHiddenPixels + i * stackOffset + 10 + playingStartY)
         {
          i = numUpCards;
        }
        else
         {
          this.selectedY += 1;
        }
      }
      System.out.println("FOUND CARD SELECTED Y " + this.selectedY);
    }
    else
     {
      // Same top-row mapping as for a drop target: stock on the left, foundations in the four
      // rightmost card widths, and the drawn pile in between.
      if (x < cardWidth)
       {
        this.selectedX = 8;
      }
      else if (x > screenW - cardWidth)
       {
        this.selectedX = 13;
      }
      else if (x > screenW - (cardWidth << 1))
       {
        this.selectedX = 12;
      }
      else if (x > screenW - cardWidth * 3)
       {
        this.selectedX = 11;
      }
      else
       {
        if (x > screenW - (cardWidth << 2))
         {
          this.selectedX = 10;
        }
        else
         {
          this.selectedX = 9;
        }
      }
    }
    System.out.println("screen  width  height PLAYING_START_Y " + screenW + " " + screenH + " " + playingStartY);

    System.out.println(" gameState + cardSelectedX " + this.gameState + " " + this.selectedX);

    // Taps outside GAME_CARDS only change the selection.
    if (this.gameState != GAME_CARDS)
     {
      return;
    }
    // A tap on the stock, or on an empty drawn pile with an empty discard pile, deals three cards
    // or turns the discard pile back into the stock.
    if ((this.selectedX == 8) || ((this.selectedX == 9) && (this.discardPile.size() == 0) && (this.drawnCards.size() == 0)))
     {
      this.turnedCard = false;
      dealCards();
      if (this.animating) {
        stopAnimation();
      }
    }
    else
     {
      if (this.selectedX > 9)
       {
        // animThread is set only while a stack blinks; the blinking card is tried on the tapped
        // foundation. animFromX stays set until the blink thread ends.
        if (this.animThread != null)
         {
          System.out.println("FOUND CARD SELECTED Y2 " + this.selectedY);
          System.out.println("selected an aces Pile cardSelectedX aimationX2 " + this.selectedX + " " + this.animFromX);

          boolean undoTurnedCard = this.turnedCard;
          this.turnedCard = false;
          boolean piledCard = dropOnFoundation(this.animFromX, this.selectedX, this.selectedY, true);
          System.out.println("piledCard " + piledCard);
          if (!piledCard)
           {
            this.turnedCard = undoTurnedCard;
          }
          else
           {
            saveUndo();
          }

          if (this.animating) {
            stopAnimation();
          }
        }
      }
      else
       {
        // With nothing blinking, a tap on a non-empty column or on the drawn pile starts the blink
        // and records whether a king is picked up; an empty column is ignored.
        if (!this.animating)
         {
          System.out.println("cardSelectedX " + this.selectedX);

          if (this.selectedX < 8)
           {
            if ((this.visibleCards[(this.selectedX - 1)][0] != null) || (this.hiddenCards[(this.selectedX - 1)][0] != null))
             {
              startAnimation();

              checkKingSelected(this.selectedX, this.selectedY);
            }
          }
          else
           {
            startAnimation();

            checkKingSelected(this.selectedX, this.selectedY);
          }
        }
        else
         {
          // Tapping the blinking stack again cancels the pending move.
          if (this.selectedX == this.animFromX)
           {
            stopAnimation();
            this.kingSelected = false;
          }
          else if (!this.interactive)
           {
            if (this.selectedX > 7)
             {
              this.message = "Yurib bo'lmaydi.";
              this.messageTitle = "Info";
              delay(2000);
            }
            else
             {
              boolean undoTurnedCard = this.turnedCard;
              this.turnedCard = false;
              boolean cardMoved = moveStack(this.animFromX, this.animFromY, this.selectedX, this.selectedY, false);
              if (!cardMoved)
               {
                this.turnedCard = undoTurnedCard;
              }
              else
               {
                saveUndo();
              }
            }
          }
        }
      }
    }
    // Runs after every tap in GAME_CARDS, because a deal or a foundation drop can finish the game.
    checkWin();
    repaint();
  }

  /**
   * A press dismisses the hint, leaves menus and the theme list to the release handler, and turns
   * a footer press into a soft-key code after showing its pressed image for 200 ms. On the table,
   * a press first tries to move the previous selection onto the pressed stack, then selects
   * whatever lies under the pointer, which is where a following drag starts from.
   */
  protected final void pointerPressed(int x, int y) {
    if (hintShowing)
     {
      keyPressed(RIGHT_BUTTON);
      return;
    }
    if (((this.gameState == MAIN_MENU) || (this.gameState == IN_GAME_MENU)) && (y < getHeight() - 30))
     {
      return;
    }
    if (this.gameState == SETTINGS_COLOR)
     {
      return;
    }
    if (this.animating) {
      stopAnimation();
    }
    System.out.println("Pointer pressed x y " + x + " " + y);
    this.pressX = x;
    this.pressY = y;
    int screenH = getHeight();
    int screenW = getWidth();
    System.out.println("screen  width  height PLAYING_START_Y " + screenW + " " + screenH + " " + playingStartY);
    // The footer is split at mid-width: the left half is SELECT_BUTTON and the right half is
    // RIGHT_BUTTON.
    if (y > screenH - 30 - 4)
     {
      int softKey = SELECT_BUTTON;
      if (x > screenW / 2)
       {
        this.rightKeyHeld = true;
        softKey = RIGHT_BUTTON;
        System.out.println("right softkey press");
      }
      else
       {
        this.leftKeyHeld = true;
        softKey = SELECT_BUTTON;
        System.out.println("left softkey press");
      }
      delay(200);
      this.rightKeyHeld = false;
      this.leftKeyHeld = false;
      keyPressed(softKey);
      return;
    }
    // selectedX is 0 only right after a pointer move, so any other value is a source that this
    // press can move onto another stack.
    if (this.selectedX != 0)
     {
      boolean validMove = true;
      System.out.println("CHECK VALID MOVE");


      int cardSelectedX = 7;
      // The same position mapping as the drop target, but here the stock and the drawn pile are
      // marked as invalid targets directly.
      if (y > playingStartY + 10)
       {
        cardSelectedX = x / cardWidth + 1;

      }
      else if (x < cardWidth)
       {
        cardSelectedX = 8;

        validMove = false;
      }
      else if (x > screenW - cardWidth)
       {
        cardSelectedX = 13;
      }
      else if (x > screenW - (cardWidth << 1))
       {
        cardSelectedX = 12;
      }
      else if (x > screenW - cardWidth * 3)
       {
        cardSelectedX = 11;
      }
      else if (x > screenW - (cardWidth << 2))
       {
        cardSelectedX = 10;
      }
      else
       {
        cardSelectedX = 9;

        validMove = false;
      }
      // Pressing the source stack itself is not a move, which keeps a plain re-press from acting
      // on its own cards.
      if ((cardSelectedX == 8) || (cardSelectedX == 9) || (cardSelectedX == this.selectedX))
       {
        validMove = false;
      }
      if (validMove)
       {
        System.out.println("checking whether this an actual move x y " + x + " " + y);
        if (this.animating) {
          stopAnimation();
        }
        System.out.println("new stack is" + cardSelectedX);
        // Foundation targets go through dropOnFoundation; column targets go through moveStack
        // after the king check.
        if (cardSelectedX > 9)
         {
          System.out.println("selected an aces Pile cardSelectedX stackSelectedX " + this.selectedX + " " + cardSelectedX);

          boolean undoTurnedCard = this.turnedCard;
          this.turnedCard = false;
          boolean piledCard = dropOnFoundation(this.selectedX, cardSelectedX, this.selectedY, true);
          System.out.println("piledCard " + piledCard);
          if (!piledCard)
           {
            this.turnedCard = undoTurnedCard;
          }
          else
           {
            validMove = true;
            this.selectedX = 0;
            saveUndo();
          }
          repaint();
        }
        else
         {
          checkKingSelected(this.selectedX, this.selectedY);
          System.out.println("TRYING TO BUILD  cardSelectedX cardSelectedY " + this.selectedX + " " + this.selectedY);
          boolean undoTurnedCard = this.turnedCard;
          this.turnedCard = false;
          boolean cardMoved = moveStack(this.selectedX, this.selectedY, cardSelectedX, 0, false);
          if (!cardMoved)
           {
            this.turnedCard = undoTurnedCard;
          }
          else
           {
            validMove = true;
            this.selectedX = 0;
            saveUndo();

            repaint();
          }

          this.kingSelected = false;
        }
      }
      // validMove stays true for any acceptable target, whether or not the move succeeded, so the
      // drag state is cleared and a win is checked either way.
      if (validMove)
       {
        this.dragging = false;

        repaint();

        checkWin();
      }
    }
    // After any move attempt, the press selects the stack and row under the pointer.
    this.selectedX = 7;

    System.out.println("AT POINTER PRESSED " + y);
    if (y > playingStartY)
     {
      this.selectedX = (x / cardWidth + 1);
      int stackNumParts = (y - playingStartY) / stackOffset;
      int stackDiffTotal = y - playingStartY;
      System.out.println("TEST");

      int numUpCards = countVisible(this.selectedX);

      int numDownCards = countHidden(this.selectedX);
      System.out.println("num part cards stackDiffTotal PART_CARD_HEIGHT " + stackNumParts + " " + stackDiffTotal + " " + stackOffset + "  " + numUpCards + " " + numDownCards);

      System.out.println("numUpCards numDownCards " + numUpCards + " " + numDownCards);

      int totalHiddenPixels = numDownCards * 3;
      System.out.println("SETTING Y TO 0 2");
      this.selectedY = 0;
      for (int i = 1; i < numUpCards; i++)
       {
        int test = totalHiddenPixels + i * stackOffset + 10 + playingStartY;
        System.out.println("TEST Space y " + test + " " + y);
        if (y < totalHiddenPixels + i * stackOffset + 10 + playingStartY)
         {
          i = numUpCards;
        }
        else
         {
          this.selectedY += 1;
        }
      }
      System.out.println("FOUND CARD SELECTED Y " + this.selectedY);
    }
    else
     {
      if (x < cardWidth)
       {
        this.selectedX = 8;
      }
      else if (x > screenW - cardWidth)
       {
        this.selectedX = 13;
      }
      else if (x > screenW - (cardWidth << 1))
       {
        this.selectedX = 12;
      }
      else if (x > screenW - cardWidth * 3)
       {
        this.selectedX = 11;
      }
      else
       {
        if (x > screenW - (cardWidth << 2))
         {
          this.selectedX = 10;
        }
        else
         {
          this.selectedX = 9;
        }
      }
    }
    repaint();
  }


  /**
   * Keypad digits, '#' and '*' come as their KEY_ codes. Device codes: -1 up, -2 down, -3 left, -4
   * right, -5 fire, SELECT_BUTTON (-6) the left and RIGHT_BUTTON (-7) the right soft key.
   */
  protected final void keyPressed(int keyCode)
   {

    // Codes 1 to 22 are negated, so the tests below never see them positive and the game actions
    // UP, LEFT, DOWN and RIGHT never match; a 2 arrives as -2 and takes the down branch.
    if ((keyCode > 0) && (keyCode < 23))
     {
      keyCode = -keyCode;
    }
    System.out.println("keyCode " + keyCode);

    System.out.println("gameState2 " + this.gameState + " " + this.prevState);

    // The pointer leaves 0 after a drag move and 10 to 13 after a foundation tap; the keys go on
    // from the stock, where a deal starts them.
    if ((this.gameState == GAME_CARDS) && ((this.selectedX == 0) || (this.selectedX > 9))) {
      this.selectedX = 8;
    }


    // While the blink thread runs, it does the repaint for this key within 100 ms.
    if (this.animating) {
      this.repaintRequested = true;
    }
    // Up moves the menu or theme highlight with wraparound. In the game it moves the row within a
    // column, wrapping from the top row to the bottom; the stock and drawn pile have no rows.
    if ((keyCode == KEY_NUM2) || (keyCode == UP) || (keyCode == -1))
     {
      if (this.gameState == MAIN_MENU || this.gameState == IN_GAME_MENU)
       {

        if (this.menuIndex == 0)
         {
          this.menuIndex = (this.menuItems.size() - 1);
        }
        else
         {
          this.menuIndex -= 1;
        }

        repaint();
      }
      else if (this.gameState == SETTINGS_COLOR)
       {
        if (this.colorListIndex == 0)
         {
          this.colorListIndex = (this.colorNames.length - 1);
        }
        else
         {
          this.colorListIndex -= 1;
        }
        repaint();
      }
      if (this.gameState != GAME_CARDS) {
        return;
      }
      // Example: with 3 face-up cards and row 0 selected, up goes to row 2.
      if ((this.selectedX != 9) && (this.selectedX != 8))
       {
        int numVisible = countVisible(this.selectedX);
        if (numVisible != 0)
         {
          if (this.selectedY == 0)
           {
            this.selectedY = (numVisible - 1);
          }
          else
           {
            this.selectedY -= 1;
          }
        }
      }
      // Moving within the blinking column also moves the start of the pending run, and rechecks
      // whether it now starts with a king.
      if ((this.animating) && (this.selectedX == this.animFromX))
       {
        this.animFromY = this.selectedY;

        checkKingSelected(this.selectedX, this.selectedY);
      }
      repaint();
    }
    else if ((keyCode == KEY_NUM4) || (keyCode == LEFT) || (keyCode == -3))
     {
      if (this.gameState != GAME_CARDS) {
        return;
      }
      // Left steps through stacks, skipping any that canSelectStack rejects; the loop body runs
      // before the first test, so the cursor always moves at least once.
      if (!this.kingSelected)
       {
        boolean stackValid = false;
        // While a column blinks, the cursor cycles through columns 7 to 1 only. Otherwise the
        // order is 7, 6, and so on to 1, then 9, 8 and back to 7.
        if ((this.animating) && (this.animFromX <= 7))
         {
          for (; !stackValid; stackValid = canSelectStack(this.selectedX))
           {
            if (this.selectedX == 0)
             {
              this.selectedX = 7;
            }
            else if (this.selectedX == 1)
             {
              this.selectedX = 7;
            }
            else
             {
              this.selectedX -= 1;
            }
          }
        }
        else
         {
          for (; !stackValid; stackValid = canSelectStack(this.selectedX))
           {
            if (this.selectedX == 0)
             {
              this.selectedX = 7;
            }
            else if (this.selectedX == 1)
             {
              this.selectedX = 9;
            }
            else
             {
              this.selectedX -= 1;
            }
          }
        }
      }
      else
       {
        // Moving a king, the cursor stops on the first column canSelectStack rejects (an empty
        // column) or when it reaches the blinking source. Arriving back at its starting stack when
        // that stack is the drawn pile or a column with hidden cards shows the king error. From
        // column 1 the cursor jumps to the drawn pile only when the drawn pile is the source.
        int origSelectedX = this.selectedX;
        boolean kingValid = false;
        while (!kingValid)
         {
          if (this.selectedX == 0)
           {
            this.selectedX = 7;
          }
          else if (this.selectedX == 1)
           {
            if (this.animFromX == 9)
             {
              this.selectedX = 9;
            }
            else
             {
              this.selectedX = 7;
            }
          }
          else if (this.selectedX == 9)
           {
            this.selectedX = 7;
          }
          else
           {
            this.selectedX -= 1;
          }

          // An empty column is exactly what a king may land on, so a stack that cannot be selected
          // ends the search here.
          boolean valid = canSelectStack(this.selectedX);
          if (!valid)
           {
            kingValid = true;
          }
          if (this.selectedX == this.animFromX)
           {
            kingValid = true;
          }
          if ((origSelectedX == this.selectedX) && (
            (this.selectedX == 9) || (this.hiddenCards[(this.selectedX - 1)][0] != null)))
           {
            showKingError();
            kingValid = true;
          }
        }
      }
      System.out.println("SETTING Y TO 0 4");
      // A horizontal move always starts at the top face-up row of the new stack.
      this.selectedY = 0;
      repaint();
    }
    else if ((keyCode == KEY_NUM8) || (keyCode == DOWN) || (keyCode == -2))
     {
      // Down mirrors up: the menu and theme highlights wrap from the last row to 0, and a column
      // row wraps from the bottom card to row 0.
      if (this.gameState == MAIN_MENU || this.gameState == IN_GAME_MENU)
       {
        if (this.menuIndex == this.menuItems.size() - 1)
         {
          this.menuIndex = 0;
        }
        else
         {
          this.menuIndex += 1;
        }
        repaint();
      }
      else if (this.gameState == SETTINGS_COLOR)
       {
        if (this.colorListIndex == this.colorNames.length - 1)
         {
          this.colorListIndex = 0;
        }
        else
         {
          this.colorListIndex += 1;
        }
        repaint();
      }
      if (this.gameState != GAME_CARDS) {
        return;
      }
      if ((this.selectedX != 9) && (this.selectedX != 8))
       {
        int numVisible = countVisible(this.selectedX);
        if (numVisible != 0)
         {
          if (this.selectedY == numVisible - 1)
           {
            this.selectedY = 0;
          }
          else
           {
            this.selectedY += 1;
          }
        }
        if ((this.animating) && (this.selectedX == this.animFromX))
         {
          checkKingSelected(this.selectedX, this.selectedY);
          this.animFromY = this.selectedY;
        }
      }
      repaint();
      return;
    }
    else if ((keyCode == KEY_NUM6) || (keyCode == RIGHT) || (keyCode == -4)) {
      // Right mirrors left. With nothing blinking the order is 1 to 7, then 8, 9 and back to 1;
      // while a column blinks it cycles 1 to 7.
      if (this.gameState != GAME_CARDS) {
        return;
      }
      boolean stackValid = false;
      if (!this.kingSelected) {
        if ((this.animating) && (this.animFromX <= 7))
         {
          for (; !stackValid; stackValid = canSelectStack(this.selectedX))
           {
            if (this.selectedX == 0)
             {
              this.selectedX = 1;
            }
            else if (this.selectedX == 7)
             {
              this.selectedX = 1;
            }
            else {
              this.selectedX += 1;
            }
          }
        }
        else for (; !stackValid; stackValid = canSelectStack(this.selectedX))
         {
          if (this.selectedX == 0) {
            this.selectedX = 8;
          }
          else if (this.selectedX == 9) {
            this.selectedX = 1;
          }
          else {
            this.selectedX += 1;
          }
        }
      }
      else
       {
        // The king search to the right follows the same stopping rules as the one to the left;
        // from column 7 it goes to the drawn pile only when that pile is the source.
        int origSelectedX = this.selectedX;
        while (!stackValid)
         {
          if (this.selectedX == 0) {
            this.selectedX = 1;
          }
          else if (this.selectedX == 7)
           {
            if (this.animFromX == 9)
             {
              this.selectedX = 9;
            }
            else {
              this.selectedX = 1;
            }
          }
          else if (this.selectedX == 9) {
            this.selectedX = 1;
          }
          else {
            this.selectedX += 1;
          }

          boolean valid = canSelectStack(this.selectedX);
          if (!valid) {
            stackValid = true;
          }
          if (this.selectedX == this.animFromX) {
            stackValid = true;
          }
          if ((origSelectedX == this.selectedX) && (
            (this.selectedX == 9) || (this.hiddenCards[(this.selectedX - 1)][0] != null)))
           {
            showKingError();
            stackValid = true;
          }
        }
      }
      System.out.println("SETTING Y TO 0 5");
      this.selectedY = 0;
      repaint();
      return;
    }
    else if (keyCode == KEY_NUM5)
     {
      // Key 5 only cancels a blink; otherwise it does nothing.
      if ((this.gameState == GAME_CARDS) && (this.animating))
       {
        stopAnimation();
        return;
      }
    }
    else if (keyCode == KEY_NUM0)
     {
      // Key 0 is ignored during play.
      if (this.gameState == GAME_CARDS) {
        return;
      }
    }
    else if (keyCode == KEY_NUM9) {
      // Key 9 deals from any selection, without the stock having to be selected first.
      if (this.gameState == GAME_CARDS) {
        this.turnedCard = false;
        dealCards();
        if (this.animating) {
          stopAnimation();
        }
        repaint();
        return;
      }
    }
    else if (keyCode == KEY_POUND)
     {
      System.out.println("POUND KEY");
      if (this.gameState != GAME_CARDS) {
        return;
      }
      // The pound key works like a tap: on the stock it deals, the first press elsewhere starts
      // the blink, and a press on another column moves the blinking cards there.
      if ((this.selectedX == 8) || ((this.selectedX == 9) && (this.discardPile.size() == 0) && (this.drawnCards.size() == 0)))
       {
        this.turnedCard = false;
        dealCards();
        if (this.animating) {
          stopAnimation();
        }
      }
      else
       {
        System.out.println("at start flash ");
        // Only columns that have cards, or the drawn pile, can start a blink.
        if (!this.animating)
         {
          if (this.selectedX < 8)
           {
            if ((this.visibleCards[(this.selectedX - 1)][0] != null) || (this.hiddenCards[(this.selectedX - 1)][0] != null))
             {
              startAnimation();

              checkKingSelected(this.selectedX, this.selectedY);
            }
          }
          else
           {
            startAnimation();

            checkKingSelected(this.selectedX, this.selectedY);
          }
        }
        else
         {
          if (this.selectedX == this.animFromX)
           {
            stopAnimation();
            this.kingSelected = false;
          }
          else if (this.selectedX > 7)
           {
            // A blinking card cannot be sent to the stock, drawn pile or a foundation with this
            // key; that is left to the star key and foundation taps.
            this.message = "Yurib bo'lmaydi.";
            this.messageTitle = "Info";
            delay(2000);
          }
          else
           {
            // moveStack takes the row from animFromY, which is where the up and down keys left the
            // start of the run.
            boolean undoTurnedCard = this.turnedCard;
            this.turnedCard = false;
            boolean cardMoved = moveStack(this.animFromX, this.animFromY, this.selectedX, this.selectedY, false);
            if (!cardMoved)
             {
              this.turnedCard = undoTurnedCard;
            }
            else
             {
              saveUndo();
            }
          }
        }
      }
      checkWin();
      repaint();
      return;
    }
    else if ((keyCode == KEY_STAR) || ((keyCode == -5) && (this.gameState == GAME_CARDS))) {
      // remember the undo state so a failed automatic move leaves it untouched
      int uType = this.undoType;
      int uFX = this.undoFromX;
      int uFY = this.undoFromY;
      int uTX = this.undoToX;
      int uTY = this.undoToY;
      int uCount = this.undoCount;
      boolean uUndoable = this.undoable;
      if (!this.hintShowing)
       {
        if (this.gameState == GAME_CARDS)
         {
          // On the stock, star and fire deal, just as the other select keys do.
          if ((this.selectedX == 8) || ((this.selectedX == 9) && (this.discardPile.size() == 0) && (this.drawnCards.size() == 0)))
           {
            this.turnedCard = false;
            dealCards();
            if (this.animating) {
              stopAnimation();
            }
            repaint();
          }
          else
           {
            // The automatic move first tries a foundation for the selected card, which must be the
            // last card of its column or the top drawn card.
            boolean undoTurnedCard = this.turnedCard;
            this.turnedCard = false;
            boolean cardMoved = moveToFoundation(this.selectedX, this.selectedY, true);
            boolean movedToColumn = false;
            if (!cardMoved)
             {
              this.turnedCard = undoTurnedCard;

              if (this.selectedX < 8)
               {
                if ((this.visibleCards[(this.selectedX - 1)][0] != null) || (this.hiddenCards[(this.selectedX - 1)][0] != null))
                 {
                  checkKingSelected(this.selectedX, this.selectedY);
                }
              }
              else {
                checkKingSelected(this.selectedX, this.selectedY);
              }
              // The top drawn card then tries columns 1 to 7 in order. Passing true as testOnly
              // stops moveStack from showing its invalid-move message for each rejected column.
              if (this.selectedX > 7)
               {
                for (int i = 1; i < 8; i++)
                 {
                  this.turnedCard = false;
                  boolean stackMoved = moveStack(this.selectedX, this.selectedY, i, countVisible(i) - 1, true);
                  if (!stackMoved)
                   {
                    this.turnedCard = undoTurnedCard;
                  }
                  else
                   {
                    movedToColumn = true;
                    i = 8;
                    saveUndo();
                  }
                }

              }
              else
               {
                // A column run tries the columns to its right first, then wraps around to the ones
                // on its left, and stops at the first that accepts it.
                for (int i = this.selectedX + 1; i < 8; i++)
                 {
                  this.turnedCard = false;
                  boolean stackMoved = moveStack(this.selectedX, this.selectedY, i, countVisible(i) - 1, true);
                  if (!stackMoved)
                   {
                    this.turnedCard = undoTurnedCard;
                  }
                  else
                   {
                    movedToColumn = true;

                    saveUndo();
                    i = 8;
                  }
                }
                if (!movedToColumn)
                 {
                  for (int i = 1; i < this.selectedX; i++)
                   {
                    this.turnedCard = false;
                    boolean stackMoved = moveStack(this.selectedX, this.selectedY, i, countVisible(i) - 1, true);
                    if (!stackMoved)
                     {
                      this.turnedCard = undoTurnedCard;
                    }
                    else
                     {
                      movedToColumn = true;

                      saveUndo();
                      i = 8;
                    }
                  }
                }
                // After a run leaves a column, the cursor moves up one row to rest on the card
                // that is now last.
                if ((movedToColumn) && (this.selectedY != 0))
                  this.selectedY -= 1;
              }
            }
            // The restore happens only when nothing moved at all, so a failed attempt leaves the
            // previous move undoable.
            if ((!cardMoved) && (!movedToColumn))
             {
              this.undoType = uType;
              this.undoFromX = uFX;
              this.undoFromY = uFY;
              this.undoToX = uTX;
              this.undoToY = uTY;
              this.undoCount = uCount;
              this.undoable = uUndoable;
            }

            // A king with no empty column gets its own message, and the king flag is cleared for
            // the next selection.
            if ((!cardMoved) && (!movedToColumn) && (!this.kingSelected)) {
              this.message = "Yurib bo'lmaydi.";
            }
            else if ((!cardMoved) && (!movedToColumn) && (this.kingSelected))
             {
              this.message = "Nowhere to put the king.";
              this.kingSelected = false;
            }
            // A successful automatic move also cancels any pending blink.
            if ((this.animating) && ((cardMoved) || (movedToColumn))) {
              stopAnimation();
            }
            // Foundation moves are pushed here; column moves were already pushed inside the loops.
            if (cardMoved) {
              saveUndo();
            }
            // delay shows the message for 2 seconds and then clears it; otherwise a plain repaint
            // is enough.
            if (this.message != null) {
              delay(2000);

            }
            else
             {
              repaint();
            }

          }

          checkWin();
          repaint();
        }
        return;
      }
      // With the hint showing, star dismisses it and does nothing else.
      this.message = null;
      this.hintShowing = false;
    }
    else if ((keyCode == RIGHT_BUTTON) && ((this.gameState == IN_GAME_MENU) || (this.gameState == 26) || (this.gameState == SPLASH) || (this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK) || (this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS) || (this.gameState == GAME_ASK_QUIT) || (this.gameState == SETTINGS_COLOR) || (this.gameState == MAIN_MENU)))
     {
      // Back from menus and dialogs. An open question returns to the game or to prevState, and the
      // theme list returns to prevState. The opening menu asks before exit. The in-game menu
      // returns to the game unless the bank was cleared.
      this.exitPending = false;
      if ((this.gameState == GAME_CARDS) && (getWidth() != 96))
       {
        if (this.message == null)
         {
          if (this.undoable)
           {
            undoMove();
            return;
          }
          this.gameState = GAME_ASK_QUIT;
          repaint();
          return;
        }
      }
      else
       {
        if (this.gameState == GAME_ASK_QUIT)
         {
          this.gameState = GAME_CARDS;
          repaint();
          return;
        }
        if (this.gameState == SETTINGS_COLOR)
         {
          this.gameState = prevState;
          this.prevState = returnState;
          repaint();
          return;
        }
        if (this.gameState == GAME_CARDS)
         {
          this.menuIndex = 0;
          this.prevState = this.gameState;

          if (!this.menuItems.contains("Chiqish"))
           {
            this.menuItems.addElement("Chiqish");
          }
          if (this.menuItems.contains("Davomidan"))
           {
            this.menuItems.removeElement("Davomidan");
          }
          if ((!this.menuItems.contains("Ochish")) && (this.undoable) && (getWidth() == 96))
           {

            this.menuItems.insertElementAt("Ochish", 1);
          }
          this.gameState = IN_GAME_MENU;

          repaint();
          return;
        }
        // The splash and state 26 ignore Back.
        if ((this.gameState != 26) && (this.gameState != SPLASH))
         {
          if ((this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK) || (this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS) || (this.gameState == GAME_ASK_QUIT))
           {
            this.gameState = this.prevState;
            this.prevState = returnState;

            repaint();
            System.gc();
            return;
          }
          // Back on the opening menu does not exit directly; it asks first, and remembers the menu
          // so that "no" returns to it.
          if (this.gameState != IN_GAME_MENU)
           {
            this.prevState = this.gameState;
            this.gameState = MENU_ASK_QUIT;
            repaint();
            return;
          }

          // With the bank cleared there is no game to return to, so Back leaves the in-game menu
          // open.
          if (!this.bankCleared) {
            this.gameState = GAME_CARDS;
            repaint();
            return;
          }
        }
      }
    }
    else if (keyCode == RIGHT_BUTTON) {
      System.out.println("t1");
      // During play the right soft key undoes the last move when one is recorded, and opens help
      // otherwise.
      if (this.hintShowing)
       {
        this.hintShowing = false;
        this.message = null;

        repaint();
        return;
      }
      if (this.gameState == GAME_CARDS)
       {
        System.out.println("t2");
        if (this.animating) {
          stopAnimation();
        }
        if (this.undoable)
         {
          undoMove();
        } else {
          parent.showDialog("Yordam", this.gameState);
        }
        System.out.println("t3");

        System.out.println("t5");
        checkWin();
        System.out.println("t6");
        repaint();
        return;
      }
    }
    else if ((keyCode == SELECT_BUTTON) || ((keyCode == -5) && (this.gameState != SPLASH) && (this.gameState != GAME_CARDS) && (this.gameState != 26) && (this.gameState != MENU_ASK_QUIT) && (this.gameState != GAME_ASK_NEW_GAME))) {
      // Besides the left soft key, fire also reaches this branch in every state except the game,
      // the splash, state 26 and two of the questions.
      this.exitPending = false;

      if (this.hintShowing)
       {
        this.hintShowing = false;
        this.message = null;
        return;
      }
      // Picking a theme reloads all three images from the files numbered colorListIndex + 1; index
      // 2, for example, loads /s3_back.png, /s3_card.png and /s3_card2.png.
      if (this.gameState == SETTINGS_COLOR)
       {
        System.out.println("SELECTING COLOR " + this.colorListIndex);
        if (colorIndex < colorCount) {
          background = null;
        }
        System.out.println("3setbackground gameState " + this.gameState);
        cardFace = null;
        cardFaceAlt = null;
        colorIndex = this.colorListIndex;
        if (this.colorListIndex < colorCount)
         {
          background = Solitaire.loadImage("/s" + (this.colorListIndex + 1) + "_back.png");
          cardFace = Solitaire.loadImage("/s" + (this.colorListIndex + 1) + "_card.png");
          cardFaceAlt = Solitaire.loadImage("/s" + (this.colorListIndex + 1) + "_card2.png");
        }
        // Returns to the opening menu if the list was opened from there or the bank was cleared,
        // otherwise to the game.
        if ((this.prevState == MAIN_MENU) || (this.bankCleared))
         {
          this.gameState = MAIN_MENU;
        }
        else
         {
          this.gameState = GAME_CARDS;
        }
        this.prevState = returnState;
        repaint();
        return;
      }
      // "Yes" on either quit question leaves through the owner at once.
      if (this.gameState == GAME_ASK_QUIT)
       {
        this.parent.quit();
        return;
      }
      if (this.gameState == MENU_ASK_QUIT)
       {
        this.parent.quit();
        return;
      }
      // Confirmed new game: newGame(true) counts the abandoned game, records its score and charges
      // the bank.
      if (this.gameState == GAME_ASK_NEW_GAME)
       {
        this.gameState = GAME_MENU;
        newGame(true);
        repaint();

        return;
      }
      if (this.gameState == GAME_ASK_CLEAR_BANK)
       {
        // Clearing the bank during an unfinished game counts that game as a loss and records its
        // score first. The entry is replaced only when the current bank is higher than the game's
        // earlier entry.
        if ((!this.bankCleared) && (!this.won))
         {
          this.losses += 1;
          this.streak = 0;
          if (!this.bankCleared)
           {
            if (this.selectedScore != 5)
             {
              int score = Integer.parseInt(this.scoreValues.elementAt(this.selectedScore).toString());
              if (bank > score)
               {
                this.scoreValues.removeElementAt(this.selectedScore);
                this.scoreNames.removeElementAt(this.selectedScore);
                this.selectedScore = 5;
              }
            }
            if (this.selectedScore == 5) {
              addScore(bank, currentDate());
            }
          }
        }
        // After the reset, Back goes to where the question was opened from, and "Davomidan" is
        // removed because the game can no longer be resumed.
        bank = 150;


        this.gameState = this.prevState;
        this.prevState = returnState;

        this.selectedScore = 5;
        if (this.menuItems.contains("Davomidan"))
         {
          this.menuIndex = 1;
          this.menuItems.removeElement("Davomidan");
        }
        this.bankCleared = true;
        this.message = "Bank o'chirish $150";

        repaint();
        serviceRepaints();
        delay(2000);

        return;
      }
      // Select from any state other than the two menus opens the in-game menu. It adds "Chiqish",
      // drops "Davomidan", and on 96-pixel-wide screens inserts "Ochish" as the second row when an
      // undo is available.
      if ((this.gameState != IN_GAME_MENU) && (this.gameState != MAIN_MENU))
       {
        this.menuIndex = 0;
        this.prevState = this.gameState;
        if (!this.menuItems.contains("Chiqish"))
         {
          this.menuItems.addElement("Chiqish");
        }
        if (this.menuItems.contains("Davomidan"))
         {
          this.menuItems.removeElement("Davomidan");
        }
        if ((!this.menuItems.contains("Ochish")) && (this.undoable) && (getWidth() == 96))
         {

          this.menuItems.insertElementAt("Ochish", 1);
        }
        this.gameState = IN_GAME_MENU;
        repaint();
        return;
      }
      System.out.println("STARTING NEW GAME " + this.gameState);
      // The chosen row's label picks the action, so every branch below depends on the exact menu
      // text.
      String name = this.menuItems.elementAt(this.menuIndex).toString();
      if (name.compareTo("Yordam") == 0)
       {
        parent.showDialog("Yordam", this.gameState);
        return;
      }
      if (name.compareTo("Haqida") == 0)
       {
        parent.showDialog("Haqida", this.gameState);
        return;
      }
      if (name.compareTo("Maqsad") == 0)
       {
        parent.showDialog("Maqsad", this.gameState);
        return;
      }
      if (name.compareTo("Ochish") == 0)
       {
        undoMove();
        return;
      }
      if (name.compareTo("Achkolar") == 0)
       {
        this.returnState = this.prevState;
        this.prevState = this.gameState;
        this.gameState = RECENT_SCORES;
        repaint();
        return;
      }
      if (name.compareTo("Bankni tozalash") == 0)
       {
        // The bank is cleared at once when no game can be resumed; otherwise the player confirms
        // through GAME_ASK_CLEAR_BANK.
        if ((!this.menuItems.contains("Davomidan")) && ((this.gameState != IN_GAME_MENU) || (this.bankCleared)))
         {
          bank = 150;

          if (this.menuItems.contains("Davomidan"))
           {
            this.menuItems.removeElement("Davomidan");
          }
          this.bankCleared = true;

          this.message = "Bank o'chirish $150";
          delay(2000);
        }
        else
         {
          this.returnState = this.prevState;
          this.prevState = this.gameState;
          this.gameState = GAME_ASK_CLEAR_BANK;
        }
        repaint();
        return;
      }
      if (name.compareTo("Statistika") == 0)
       {
        this.returnState = this.prevState;
        this.prevState = this.gameState;

        this.gameState = GAME_STATS;
        repaint();
        return;
      }
      if (name.compareTo("O'yin rangi") == 0)
       {
        this.returnState = this.prevState;
        this.prevState = this.gameState;
        this.gameState = SETTINGS_COLOR;
        repaint();
        return;
      }
      if ((name.compareTo("Davomidan") == 0) && (this.gameState == IN_GAME_MENU))
       {
        this.gameState = GAME_CARDS;
        repaint();
        return;
      }
      if (name.compareTo("Davomidan") == 0)
       {
        System.out.println("1setbackground gameState " + this.gameState + " " + colorIndex);
        if ((colorIndex < colorCount) && (background == null))
         {
          System.out.println("setting background " + this.gameState + " " + colorIndex);

          background = Solitaire.loadImage("/s" + (colorIndex + 1) + "_back.png");
          cardFace = Solitaire.loadImage("/s" + (colorIndex + 1) + "_card.png");
          cardFaceAlt = Solitaire.loadImage("/s" + (colorIndex + 1) + "_card2.png");
        }
        parent.resumeGame();
        repaint();
        return;
      }
      if (name.compareTo("Yangi o'yin") == 0)
       {
        // The first new game from the opening menu loads the theme images, and shows the hint when
        // there is no game to resume.
        if ((this.gameState == MAIN_MENU) && (colorIndex < colorCount) && (background == null))
         {
          if (!this.menuItems.contains("Davomidan")) {
            this.hintShowing = true;
          }
          System.out.println("2setbackground gameState " + this.gameState);
          background = Solitaire.loadImage("/s" + (colorIndex + 1) + "_back.png");
          cardFace = Solitaire.loadImage("/s" + (colorIndex + 1) + "_card.png");
          cardFaceAlt = Solitaire.loadImage("/s" + (colorIndex + 1) + "_card2.png");
         }
        // Without a game to lose, the deal is charged 52 here and newGame(false) adds no further
        // charge. Otherwise the player is asked first, and newGame(true) charges on confirmation.
        if ((!this.menuItems.contains("Davomidan")) && ((this.gameState != IN_GAME_MENU) || (this.bankCleared)))
         {
          bank -= 52;

          newGame(false);
        }
        else
         {
          this.returnState = this.prevState;
          this.prevState = this.gameState;
          this.gameState = GAME_ASK_NEW_GAME;
        }

        repaint();
        return;
      }
      // Quitting from the menu is confirmed through MENU_ASK_QUIT before the owner exits.
      if (name.compareTo("Chiqish") == 0)
       {
        this.returnState = this.prevState;
        this.prevState = this.gameState;
        this.gameState = MENU_ASK_QUIT;

        repaint();
      }
    }
  }

  /**
   * Clears the screen and then acts on gameState. Some states only draw, while GAME_REPAINT,
   * GAME_LOAD, GAME_SAVE and GAME_ASK_NEW_GAME with a cleared bank also change state or game data
   * during the paint. Messages and the hint are drawn last, on top.
   */
  public final void paint(Graphics g) {
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 0);
    // Screens 132 pixels wide or narrower use the small font for everything this paint draws.
    if (getWidth() <= 132)
     {
      g.setFont(smallFont);
    }
    else
     {
      g.setFont(titleFont);
    }
    clearScreen(g);

    // GAME_REPAINT is a one-shot: it switches to returnState and the rest of this paint draws that
    // state.
    if (this.gameState == GAME_REPAINT)
     {
      clearScreen(g);
      this.gameState = this.returnState;
    }

    if (this.gameState == LOADING) {
      g.drawString(this.loadingText + "...", 0, 0, 20);
    }
    // Loading deals a fresh game first and lets the owner overwrite it from storage. A failure
    // switches to state 11, and a load that lands on a menu resumes play instead.
    if (this.gameState == GAME_LOAD)
     {
      newGame(false);
      try {
        parent.loadGameState();
      }
      catch (Exception e) {
        this.gameState = 11;
      }
      if ((this.gameState == IN_GAME_MENU) || (this.gameState == MAIN_MENU))
       {
        this.gameState = GAME_CARDS;
      }
    }
    // Saving returns to prevState before writing, so the following paints show the screen the save
    // was started from.
    if ((this.gameState == GAME_SAVE) && (this.gameState != MAIN_MENU))
     {
      try
       {
        this.gameState = this.prevState;
        parent.saveGameState();
        Solitaire.closeRecordStore();
      }
      catch (RecordStoreException rse) {
      }
      catch (Exception e) {
        parent.flashScreen();
      }
    }
    if (this.gameState == GAME_OVER)
     {
      g.drawString("Jarayon tugadi.", getWidth() / 2, 32, 17);
    }

    if (this.gameState == RECENT_SCORES)
     {
      // At most five entries are shown, even though addScore can let the lists grow longer.
      int numScores = 5;
      if (this.scoreValues.size() < 5) {
        numScores = this.scoreValues.size();
      }
      String[] scoreList = new String[numScores];
      for (int i = 0; i < numScores; i++)
       {
        scoreList[i] = ((i + 1) + ".  " + this.scoreValues.elementAt(i).toString() + "  " + this.scoreNames.elementAt(i).toString());
      }
      drawTextList(g, scoreList, 10);
    }

    if (this.gameState == GAME_STATS)
     {
      String[] statList = new String[6];
      statList[0] = ("Vegas Bank puli: $" + bank);
      statList[3] = ("Xususiy g'alaba: " + this.streak);
      statList[1] = ("Yutgan O'yinlar: " + this.wins);
      statList[2] = ("Yutqazgan o'yinlar: " + this.losses);
      statList[4] = ("Xususiy qo'shimch g'al: " + this.bestStreak);
      // With no games played the rate shows 100%. For example, 3 wins and 1 loss gives 3 * 100 / 4
      // = 75.
      int percentWins = 100;
      if (this.wins + this.losses > 0) {
        percentWins = this.wins * 100 / (this.losses + this.wins);
      }
      statList[5] = ("G'alaba foizi: " + percentWins + "%");
      drawTextList(g, statList, 10);
    }

    if (this.gameState == SETTINGS_COLOR)
     {
      drawColorList(g, this.colorListIndex);
    }

    if ((this.gameState == MAIN_MENU) || (this.gameState == IN_GAME_MENU))
     {
      drawMenu(g);
    }

    if (this.gameState == SPLASH)
     {
      Image image = null;
      try {
        image = Image.createImage("/splash.png");
      }
      catch (IOException e) {
        System.out.println("Image IO exception " + e.toString() + "\n");
      }
      g.drawImage(image, 0, 0, 20);
    }

    if ((this.gameState == GAME_CARDS) || (this.gameState == GAME_WON)) {
      drawTable(g);
    }
    if (((this.gameState == GAME_CARDS) || (this.gameState == IN_GAME_MENU) || (this.gameState == MAIN_MENU)) && (this.message != null))
     {
      if (this.messageTitle == null) {
        this.messageTitle = "Info";
      }

      drawMessage(g, this.message);

      // The flag is cleared before the pause, so the extra 1500 ms happens only once per empty
      // undo.
      if (this.undoEmpty)
       {
        this.undoEmpty = false;
        delay(1500);
      }
    }
    if (this.gameState == MENU_ASK_QUIT)
     {
      drawMenu(g);
      this.messageTitle = "Info";
      drawMessage(g, "Chiqish ha/yo'q?");
    }
    if (this.gameState == GAME_ASK_QUIT)
     {
      drawTable(g);
      this.messageTitle = "Info";
      drawMessage(g, "Chiqish ha/yo'q?");
    }
    if (this.gameState == GAME_WON)
     {
      this.messageTitle = "Info";

      drawMessage(g, "G'alaba! Siz Vegas bankni yutdingiz." + bank + ". Please select \"New game\" to deal a new hand.");
    }
    if (this.gameState == GAME_ASK_CLEAR_BANK)
     {
      drawMenu(g);
      this.messageTitle = "Info";
      if (this.prevState == MAIN_MENU)
       {
        drawMessage(g, "Xotiradagini o'chirasizmi?");
      }
      else if (this.returnState == GAME_WON)
       {
        drawMessage(g, "Xotiradagini o'chirasizmi");
      }
      else {
        drawMessage(g, "Xotiradagini o'chirasizmi");
      }
    }
    if (this.gameState == GAME_ASK_NEW_GAME)
     {
      drawMenu(g);
      this.messageTitle = "Info";
      // With the bank cleared, no confirmation is shown: this paint deals the new game through
      // newGame(true), sets GAME_MENU and asks for another repaint.
      if (!this.bankCleared)
       {
        if (this.prevState == MAIN_MENU)
         {
          drawMessage(g, "O'yinni yangitdan boshlasangiz xotiradagi o'chib ketadi");
        }
        else if (this.returnState == GAME_WON)
         {
          drawMessage(g, "Siz o'yinni davom ettirasizmi?");
        }
        else {
          drawMessage(g, "Xotiradagini o'chirasizmi");
        }
      } else {
        newGame(true);
        this.gameState = GAME_MENU;
        repaint();
      }
    }
    if (this.gameState == GAME_ALERT)
     {
      drawMessage(g, "One undo per move.");
    }
    if (this.gameState == GAME_BUSY)
     {
      drawMessage(g, "Kuting.");
    }
    if (this.gameState == GAME_ENDING)
     {
      drawMessage(g, null);
    }
    // The hint is copied into message as well, so it is still set after the hint flag is cleared
    // elsewhere.
    if (this.hintShowing)
     {
      message = "Hint: Click the center joystick or the * key to automatically move card(s). Click the # key to select cards and then choose a stack to move them to.";

      drawMessage(g, "Hint: Click the center joystick or the * key to automatically move card(s). Click the # key to select cards and then choose a stack to move them to.");

    }
  }

  /**
   * Draws one card image at the first coordinate pair only; later pairs are not read.
   */
  private void drawStack(Graphics g, int[][] coords, Vector c)
   {
    int x = coords[0][0];
    int y = coords[0][1];
    g.drawImage(CardDeck.getCardImage(c), x, y, 20);
  }

  /**
   * Draws the card and then the translucent overlay image, which marks selected, blinking and
   * dragged cards.
   */
  private void drawSelectedStack(Graphics g, int[][] coords, Vector c)
   {
    int x = coords[0][0];
    int y = coords[0][1];
    g.drawImage(CardDeck.getCardImage(c), x, y, 20);
    g.drawImage(colorOverlay, x, y, 20);
  }

  /**
   * Draws the table in layers: background, stock, foundations, face-down column tops, face-up
   * columns, drawn pile, dragged cards, soft keys and the king target. Along the way it also moves
   * a discard card up into an empty drawn pile and sets turnedCard for undo types 1 and 5.
   */
  private void drawTable(Graphics pg)
   {



    int[][] rowCol = new int[7][2];


    // Themes 0 to 8 set a fill colour here; the remaining themes keep the current colour. The
    // background image drawn next covers the fill for every theme below colorCount.
    if (parent.colorDisplay) {
      switch (colorIndex)
       {
        case 0:
          pg.setColor(44, 92, 65);
          break;
        case 1:
          pg.setColor(44, 92, 65);
          break;
        case 2:
          pg.setColor(44, 92, 65);
          break;
        case 3:
          pg.setColor(44, 92, 65);
          break;
        case 4:
          pg.setColor(51, 51, 153);
          break;
        case 5:
          pg.setColor(51, 0, 51);
          break;
        case 6:
          pg.setColor(153, 0, 0);
          break;
        case 7:
          pg.setColor(255, 153, 0);
          break;
        case 8:
          pg.setColor(255, 255, 0);
          break;
      }

    }
    else pg.setColor(255, 255, 255);

    int h = getHeight();

    pg.fillRect(0, 0, getWidth(), h);

    if (colorIndex < colorCount)
     {
      pg.drawImage(background, 0, 0, 20);
    }
    pg.setColor(0, 0, 0);

    // stock pile
    if (this.stockPile.size() != 0)
     {
      if (this.selectedX == 8)
       {
        pg.drawImage(cardFaceAlt, 0, 0, 20);
      }
      else
       {
        pg.drawImage(cardFace, 0, 0, 20);
      }
    }
    else if (this.selectedX != 8)
     {
      drawEmptySink(pg, 0, 0, false);
    }
    else
     {
      drawEmptySink(pg, 0, 0, true);
    }

    // Foundations are right-aligned, each cardWidth - 1 pixels apart. On a 240-wide screen with
    // cardWidth 34, the first starts at 240 - 132 - 1 = 107 and the last at 206.
    int finalFoundationX = getWidth() - (cardWidth - 1 << 2) - 1;
    boolean foundCard = false;
    for (int i = 0; i < 4; i++)
     {
      int stackSize = 0;
      if (this.foundations[i] != null) {
        stackSize = this.foundations[i].size() - 1;
      }
      // Empty foundations show the aces background, shifted by a pixel depending on whether the
      // previous foundation held a card.
      if (stackSize < 1)
       {
        finalFoundationX++;
        if (foundCard == true)
         {
          finalFoundationX++;
        }
        else {
          if (i != 0)
           {
            finalFoundationX--;
          }
        }

        drawAcesBackground(pg, finalFoundationX, 0);
        finalFoundationX += cardWidth - 1;
        foundCard = false;
      } else {
        int[][] foundationCoords = new int[1][2];
        foundationCoords[0][0] = finalFoundationX;
        foundationCoords[0][1] = 0;
        drawStack(pg, foundationCoords, (Vector) this.foundations[i].elementAt(this.foundations[i].size() - 1));
        finalFoundationX += cardWidth - 1;
        foundCard = true;
      }
    }




    // rowCol holds each column's x, 2 + (cardWidth - 1) * i, and the y where its face-up cards
    // begin: playingStartY with no hidden cards, otherwise 3 pixels per hidden card below the top
    // plus 2. With 2 hidden cards that y is playingStartY + 5.
    for (int i = 0; i < 7; i++)
     {
      int columnX = 2;
      int columnY = playingStartY;
      for (int j = 0; j < 7; j++)
       {
        if (this.hiddenCards[i][j] != null)
         {


          columnX = 2 + (cardWidth - 1) * i;
          columnY = playingStartY + j * 3 + 2;
        }
        else
         {
          columnX = 2 + (cardWidth - 1) * i;

          j = 7;
        }
      }
      pg.setColor(0, 0, 0);


      rowCol[i][0] = columnX;
      rowCol[i][1] = columnY;
    }

    // Columns 2 to 7 with hidden cards show a single card back at the top; the 3-pixel steps in
    // rowCol stand in for the rest of the face-down cards.
    for (int i = 1; i < 7; i++)
     {
      int numDown = countHidden(i + 1);
      if (numDown > 0)
       {
        pg.drawImage(cardFace, (cardWidth - 1) * i + 2, playingStartY, 20);
      }
    }

    int selectedStackX = 100;
    int selectedStackMin = 100;
    int selectedStackMax = 100;
    for (int i = 0; i < 7; i++)
     {
      // hidingCard tells the blink thread to wait while the selected or blinking column is drawn;
      // it is cleared again at the end of each pass of this loop.
      if ((this.animating) && ((this.selectedX - 1 == i) || (i == this.animFromX)))
       {
        this.hidingCard = true;
      }

      int numUp = countVisible(i + 1);
      int numDown = countHidden(i + 1);
      int partCardHeight;
      // Face-up cards step by stackOffset unless the column would run past tableBottomY, in which
      // case they are squeezed. Example: tableBottomY 200, stackOffset 17, 2 hidden and 13 face-up
      // cards give (200 - 17 - 6 - 2) / 12 = 14 pixels per card.
      if (numUp > 1)
       {
        partCardHeight = (tableBottomY - stackOffset - numDown * 3 - 2) / (numUp - 1);

        if (partCardHeight > stackOffset)
         {
          partCardHeight = (tableBottomY - cardHeight - numDown * 3 - 2) / (numUp - 1);

          if (partCardHeight >= stackOffset) {
            partCardHeight = stackOffset;
          }
        } } else {
        partCardHeight = cardHeight;
      }
      for (int j = 0; j < this.visibleCards[i].length; j++)
       {
        if (this.visibleCards[i][j] != null)
         {
          int[][] coords = new int[1][2];
          coords[0][0] = rowCol[i][0];
          coords[0][1] = (rowCol[i][1] + j * partCardHeight);


          // The selected card and every card below it are highlighted, except when that column is
          // the blinking source. While dragging, the range is only recorded here and drawn under
          // the pointer later.
          if ((this.selectedX - 1 == i) && (j >= this.selectedY) && ((!this.animating) || (this.selectedX != this.animFromX)))
           {
            if (this.dragging)
             {
              selectedStackX = i;

              if (selectedStackMin == 100)
               {
                selectedStackMax = (selectedStackMin = j);
              }
              else
               {
                selectedStackMax = j;
              }
            }
            else
             {
              drawSelectedStack(pg, coords, this.visibleCards[i][j]);
            }
          }
          else if ((this.animating) && (this.animStack - 1 == i) && (j >= this.animFromY))
           {
            drawSelectedStack(pg, coords, this.visibleCards[i][j]);


          }
          else
           {
            drawStack(pg, coords, this.visibleCards[i][j]);
          }
        }
        else
         {
          j = this.visibleCards[i].length;
        }
      }
      if (this.drawnCards != null)
       {
        // An empty drawn pile takes the top discard card back up, so the playable card reappears.
        // Inside the column loop this acts on the first pass only, since later passes find the
        // pile non-empty.
        if ((this.drawnCards.size() == 0) && (this.discardPile.size() > 0))
         {
          if ((this.undoType == 1) || (this.undoType == 5)) {
            this.turnedCard = true;
          }
          this.drawnCards.addElement(this.discardPile.elementAt(this.discardPile.size() - 1));
          this.discardPile.removeElementAt(this.discardPile.size() - 1);
        }
        if (this.drawnCards.size() > 0)
         {
          // The drawn pile starts just right of the stock, with its offset tuned by screen width:
          // 96 or narrower, 112 or narrower, wider than 176, or anything else.
          int startX;
          if (getWidth() <= 96) {
            startX = cardWidth - 5;
          }
          else if (getWidth() <= 112) {
            startX = cardWidth - 4;
          }
          else if (getWidth() > 176) {
            startX = cardWidth;
          }
          else {
            startX = cardWidth - 3;
          }

          // Lower drawn cards fan out 12 pixels apart, and the playable top card is drawn last, on
          // top of them.
          for (int j = 0; j < this.drawnCards.size() - 1; j++)
           {
            int[][] coords = new int[1][2];
            coords[0][0] = (startX + j * 12);
            coords[0][1] = 0;
            drawStack(pg, coords, (Vector) this.drawnCards.elementAt(j));
          }
          int[][] coords = new int[1][2];
          coords[0][0] = (startX + 12 * (this.drawnCards.size() - 1));
          coords[0][1] = 0;

          if ((this.selectedX == 9) && ((!this.animating) || (this.selectedX != this.animFromX)))
           {
            // A dragged drawn card is centred horizontally on the pointer, 40 pixels above it, and
            // kept below the top edge.
            if (this.dragging)
             {
              coords[0][0] = (this.dragX - cardWidth / 2);
              coords[0][1] = (this.dragY - 40);
              if (coords[0][1] < 0) {
                coords[0][1] = 0;
              }
              drawSelectedStack(pg, coords, (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1));
            }
            else {
              drawSelectedStack(pg, coords, (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1));
            }
          } else if ((this.animating) && (this.animStack == 9))
           {
            drawSelectedStack(pg, coords, (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1));

          }
          else {
            drawStack(pg, coords, (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1));
          }
        }
      }

      int dragRow;

      // The dragged run is drawn at the pointer, stackOffset apart, after the columns it may
      // cover, so it stays on top.
      if (selectedStackX != 100)
       {
        dragRow = 0;
        for (int j = selectedStackMin; j <= selectedStackMax; j++)
         {
          int[][] coords = new int[1][2];
          coords[0][0] = (this.dragX - cardWidth / 2);
          coords[0][1] = (this.dragY - 50 + dragRow * stackOffset);
          if (coords[0][1] < 0) {
            coords[0][1] = 0;
          }
          drawSelectedStack(pg, coords, this.visibleCards[selectedStackX][j]);
          dragRow++;
        }
      }
      this.hidingCard = false;
    }

    drawSoftKeys(pg, h);
    // A picked-up king over an empty column marks that column with the aces background as the
    // place it can go.
    if ((this.selectedX < 8) && (this.selectedX != 0) && (this.hiddenCards[(this.selectedX - 1)][0] == null) && (this.visibleCards[(this.selectedX - 1)][0] == null) && (this.kingSelected))
     {


       int keyOverlayX = rowCol[(this.selectedX - 1)][0] + 1;

      drawAcesBackground(pg, keyOverlayX, playingStartY);
    }
  }

  /**
   * The soft-key images follow the state so they match what SELECT_BUTTON and RIGHT_BUTTON do in
   * keyPressed, and the Held flags show the pressed versions. No left key appears on the scores,
   * the statistics or the hint.
   */
  private void drawSoftKeys(Graphics g, int screenHeight) {
    g.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 20);

    Image rightKey = null;
    if (this.rightKeyHeld)
     {
      if (this.hintShowing)
       {
        rightKey = okButtonSelected;
      }

      else if (this.gameState == MAIN_MENU)
       {
        rightKey = exitButtonSelected;
      }
      else if ((this.gameState == GAME_ASK_QUIT) || (this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK))
       {
        rightKey = noButtonSelected;
      }
      else if ((this.gameState == IN_GAME_MENU) || (this.gameState == SETTINGS_COLOR) || (this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS))
       {
        rightKey = backButtonSelected;
      }
      else if (this.undoable)
       {
        rightKey = undoButtonSelected;
      }
      else
       {
        rightKey = helpButtonSelected;
      }
    }
    else if (this.hintShowing)
     {
      rightKey = okButton;
    }
    else if (this.gameState == MAIN_MENU)
     {
      rightKey = exitButton;
    }
    else if ((this.gameState == GAME_ASK_QUIT) || (this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK))
     {
      rightKey = noButton;
    }
    else if ((this.gameState == IN_GAME_MENU) || (this.gameState == SETTINGS_COLOR) || (this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS))
     {
      rightKey = backButton;
    }
    else if (this.undoable)
     {
      rightKey = undoButton;
    }
    else
     {
      rightKey = helpButton;
    }
    Image leftKey = null;
    if (this.leftKeyHeld)
     {
      if ((this.gameState == GAME_ASK_QUIT) || (this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK))
       {
        leftKey = yesButtonSelected;
      }

      else if ((this.gameState == IN_GAME_MENU) || (this.gameState == MAIN_MENU) || (this.gameState == SETTINGS_COLOR))
       {
        leftKey = selectButtonSelected;
      }
      else if ((this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS) || (this.hintShowing))
       {
        leftKey = null;
      }
      else
       {
        leftKey = menuButtonSelected;
      }
    }
    else if ((this.gameState == GAME_ASK_QUIT) || (this.gameState == MENU_ASK_QUIT) || (this.gameState == GAME_ASK_NEW_GAME) || (this.gameState == GAME_ASK_CLEAR_BANK))
     {
      leftKey = yesButton;
    }
    else if ((this.gameState == IN_GAME_MENU) || (this.gameState == MAIN_MENU) || (this.gameState == SETTINGS_COLOR))
     {
      leftKey = selectButton;
    }
    else if ((this.gameState == RECENT_SCORES) || (this.gameState == GAME_STATS) || (this.hintShowing))
     {
      leftKey = null;
    }
    else
     {
      leftKey = menuButton;
    }

    // The right key is aligned to the right edge of the footer; the left key is drawn only when
    // this state has one.
    g.drawImage(rightKey, getWidth() - rightKey.getWidth(), screenHeight - footerImage.getHeight(), 20);

    if (leftKey != null) {
      g.drawImage(leftKey, 0, screenHeight - footerImage.getHeight(), 20);
    }
  }

  /**
   * Starts a fresh deal. With inquire true, the previous game is also closed: it counts as a loss
   * unless it was won, its score is recorded, and 52 is charged. If the bank holds less than 52,
   * it is reset to 98 (150 minus the charge) and a message says so. It also resets undo,
   * selection, the blink and the piles, and restores the fixed menu entries.
   */
  private void newGame(boolean inquire)
   {
    // A new CardDeck supplies the 52 cards dealt below.
    this.deck = new CardDeck();
    System.gc();
    this.gameState = GAME_CARDS;
    this.selectedX = 8;
    this.selectedY = 0;
    this.paused = false;
    this.undoable = false;
    this.undoType = 0;
    // Old undo records refer to the previous table, so they are dropped.
    this.undoStack.removeAllElements();
    if (this.animating) {
      stopAnimation();
    }
    this.bankCleared = false;
    boolean bankEmpty = false;
    if ((inquire) && (!this.bankCleared))
     {
      if (!this.won)
       {
        this.losses += 1;
        this.streak = 0;
        if (!this.bankCleared)
         {
          if (this.selectedScore != 5)
           {
            int score = Integer.parseInt(this.scoreValues.elementAt(this.selectedScore).toString());
            if (bank > score)
             {
              this.scoreValues.removeElementAt(this.selectedScore);
              this.scoreNames.removeElementAt(this.selectedScore);
              this.selectedScore = 5;
            }
          }
          if (this.selectedScore == 5) {
            addScore(bank, currentDate());
          }
        }
      }
      // Example: a bank of 40 cannot cover the charge, so it becomes 98 and the message below is
      // shown.
      if (bank >= 52)
       {
        bank -= 52;

      }
      else
       {
        bankEmpty = true;
        bank = 98;
      }
    }


    this.bankCleared = false;
    this.won = false;
    // These fixed entries are added back at the end of the menu if a previous flow removed them.
    if (!this.menuItems.contains("Yangi o'yin")) {
      this.menuItems.addElement("Yangi o'yin");
    }
    if (!this.menuItems.contains("Yordam")) {
      this.menuItems.addElement("Yordam");
    }
    if (!this.menuItems.contains("Maqsad")) {
      this.menuItems.addElement("Maqsad");
    }
    if (!this.menuItems.contains("Haqida")) {
      this.menuItems.addElement("Haqida");
    }

    // Each suit pile is cut back to just its suit name, which new foundations copy as their
    // element 0.
    if(spadesPile!=null)
      spadesPile.removeAllElements();

    if(heartsPile!=null)
      heartsPile.removeAllElements();

    if(diamondsPile!=null)
      diamondsPile.removeAllElements();

    if(clubsPile!=null)
      clubsPile.removeAllElements();

    this.spadesPile.addElement("spades");
    this.heartsPile.addElement("hearts");
    this.diamondsPile.addElement("diamonds");
    this.clubsPile.addElement("clubs");
    this.drawnCards.removeAllElements();
    this.stockPile.removeAllElements();
    this.discardPile.removeAllElements();


    // A foundation exists only once an ace has been played to it.
    for (int i = 0; i < this.foundations.length; i++) {
      this.foundations[i] = null;
    }
    this.suitPiles.clear();
    this.suitPiles.put("spades", this.spadesPile);
    this.suitPiles.put("clubs", this.clubsPile);
    this.suitPiles.put("diamonds", this.diamondsPile);
    this.suitPiles.put("hearts", this.heartsPile);

    // Column i gets one face-up card at row 0, then one face-down card for each column to its
    // right. Column k therefore ends with k hidden cards at indexes 0 to k - 1: 7 face-up and 21
    // face-down cards, and the stock gets the remaining 24.
    for (int i = 0; i < 7; i++) {
      int k = i;
      Vector card = this.deck.dealCard();
      this.visibleCards[i][0] = card;
      for (int j = 1; j < 13; j++) {
        this.visibleCards[i][j] = null;
      }
      for (; k < 7; k++)
       {
        if (i != k)
         {
          card = this.deck.dealCard();
          this.hiddenCards[k][i] = card;
        }
      }
    }
    for (int i = 0; i < 24; i++)
     {
      Vector card = this.deck.dealCard();
      this.stockPile.addElement(card);
    }
    // The empty-bank message shows for 2 seconds on the new table.
    if (bankEmpty)
     {
      this.message = "Sizning! Bank tozalandi...";
      this.selectedScore = 5;
      delay(2000);
    }
    System.out.println("game State " + this.gameState + " " + this.prevState);

  }

  // puts the drawn cards back on the stock and takes the last count cards of the discard pile up again
  private void restoreDrawnCards(int count) {
    // Reverses a type 3 deal. The current drawn cards go back to the front of the stock in their
    // order, and count is the drawn pile's size before that deal. For example, with count 3 the
    // last three discard cards come back up as the drawn pile.
    for (int i = 0; i < this.drawnCards.size(); i++) {
      this.stockPile.insertElementAt(this.drawnCards.elementAt(i), i);
    }
    this.drawnCards.removeAllElements();
    for (; count > 0; count--) {
      this.drawnCards.addElement(this.discardPile.elementAt(this.discardPile.size() - count));
      this.discardPile.removeElementAt(this.discardPile.size() - count);
    }
  }

  /**
   * Fills the screen white and leaves black as the current colour for later drawing.
   */
  private void clearScreen(Graphics g)
   {
    int width = getWidth();
    int height = getHeight();
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);
    g.setColor(0, 0, 0);
  }


  /**
   * Breaks s into up to eight lines at spaces and draws them centred in a black, white-edged box
   * above the footer.
   */
  private void drawMessage(Graphics g, String s) {
    String[] st = new String[8];
    int maxW = getWidth() - 40;
    g.setFont(labelFont);

    if ("en".compareTo("zh") == 0)
     {
      g.setFont(titleFont);
      if (g.getFont().stringWidth(s) > getWidth() - 9)
       {
        int splitPoint = s.length() / 2;
        if (splitPoint + splitPoint < s.length()) {
          splitPoint++;
        }
        st[0] = s.substring(0, splitPoint);
        st[1] = s.substring(splitPoint, s.length());
        if (st[1].charAt(0) == ']') {
          st[1] = st[1].substring(1, st[1].length());
          st[0] += "]";
        } else if (st[1].charAt(1) == ']') {
          st[0] = (st[0] + st[1].charAt(0) + "]");
          st[1] = st[1].substring(2, st[1].length());
        }
      } else st[0] = s;
    }
    else
     {
      // Each word goes onto the first line, from the current one on, that is empty or still has
      // room for it; once a line overflows, later words go to the next.
      Vector v = split(s, " ");
      // Mid-length text is split so its lines come out about half its width plus 20. With a
      // 240-wide screen, maxW is 200, so this applies to text between 170 and 300 pixels wide;
      // other text fills lines up to maxW - 6.
      if ((g.getFont().stringWidth(s) > maxW - 30) && (g.getFont().stringWidth(s) < maxW + maxW / 2))
       {
        int maxStringW = g.getFont().stringWidth(s) / 2 + 20;
        int line = 0;
        for (int i = 0; i < v.size(); i++) {
          for (int j = line; j < st.length; j++)
           {
            if (line != j) {
              line = j;
            }
            if (st[j] == null) {
              st[j] = (v.elementAt(i) + " ");
              j = st.length;
            } else if (g.getFont().stringWidth(st[j] + v.elementAt(i).toString()) < maxStringW) {
              st[j] = (st[j] + v.elementAt(i) + " ");
              j = st.length;
            }
          }
        }
      } else {
        int line = 0;
        for (int i = 0; i < v.size(); i++) {
          for (int j = line; j < st.length; j++)
           {
            if (line != j) {
              line = j;
            }
            if (st[j] == null) {
              st[j] = (v.elementAt(i) + " ");
              j = st.length;
            } else if (g.getFont().stringWidth(st[j] + v.elementAt(i).toString()) < maxW - 6) {
              st[j] = (st[j] + v.elementAt(i) + " ");
              j = st.length;
            }
          }
        }
      }
      // A single line wider than maxW / 2 + 10 is wrapped again into narrower lines, so short
      // messages fit a compact box.
      if ((st[1] == null) && (g.getFont().stringWidth(st[0]) > maxW / 2 + 10)) {
        int line = 0;
        st[0] = null;
        for (int i = 0; i < v.size(); i++) {
          for (int j = line; j < st.length; j++)
           {
            if (line != j) {
              line = j;
            }
            if (st[j] == null) {
              st[j] = (v.elementAt(i) + " ");
              j = st.length;
            } else if (g.getFont().stringWidth(st[j] + v.elementAt(i).toString()) < maxW / 2 + 3) {
              st[j] = (st[j] + v.elementAt(i) + " ");
              j = st.length;
            }
          }
        }
      }
    }
    // The box is 3 pixels wider than the widest line.
    int maxStringW = g.getFont().stringWidth(st[0]);
    if ((st[1] != null) && (maxStringW < g.getFont().stringWidth(st[1]))) {
      maxStringW = g.getFont().stringWidth(st[1]);
    }
    if ((st[2] != null) && (st[2].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[2]))) {
      maxStringW = g.getFont().stringWidth(st[2]);
    }
    if ((st[3] != null) && (st[3].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[3]))) {
      maxStringW = g.getFont().stringWidth(st[3]);
    }
    if ((st[4] != null) && (st[4].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[4]))) {
      maxStringW = g.getFont().stringWidth(st[4]);
    }
    if ((st[5] != null) && (st[5].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[5]))) {
      maxStringW = g.getFont().stringWidth(st[5]);
    }
    if ((st[6] != null) && (st[6].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[6]))) {
      maxStringW = g.getFont().stringWidth(st[6]);
    }
    if ((st[7] != null) && (st[7].compareTo("") != 0) && (maxStringW < g.getFont().stringWidth(st[7]))) {
      maxStringW = g.getFont().stringWidth(st[7]);
    }
    maxStringW += 3;
    if ("en".compareTo("zh") == 0) {
      maxStringW += 6;
    }
    int lines = 1;
    if (st[1] != null) {
      lines = 2;
    }
    if (st[2] != null) {
      lines = 3;
    }
    if (st[3] != null) {
      lines = 4;
    }
    if (st[4] != null) {
      lines = 5;
    }
    if (st[5] != null) {
      lines = 6;
    }
    if (st[6] != null) {
      lines = 7;
    }
    if (st[7] != null) {
      lines = 8;
    }
    // Example: two lines in a 14-pixel font make a 34-pixel-high box.
    int boxHeight = (g.getFont().getHeight() + 3) * lines;

    g.setColor(254, 254, 254);
    // The box ends 50 pixels above the bottom edge, clear of the 30-pixel footer; on a 320-pixel
    // screen a 34-pixel box spans y 236 to 270.
    int messageY = getHeight() - 20;
    g.fillRoundRect((getWidth() - maxStringW) / 2, messageY - boxHeight - 30, maxStringW, boxHeight, 5, 5);
    g.setColor(0, 0, 0);
    g.fillRoundRect((getWidth() - maxStringW) / 2 + 1, messageY - boxHeight + 1 - 30, maxStringW - 2, boxHeight - 2, 5, 5);
    g.setColor(254, 254, 254);
    g.drawString(st[0], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[0])) / 2 + 3, messageY - boxHeight + 2 - 30, 20);
    if ((st[1] != null) && (st[1].compareTo("") != 0)) {
      g.drawString(st[1], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[1])) / 2 + 3, messageY - boxHeight + (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[2] != null) && (st[2].compareTo("") != 0)) {
      g.drawString(st[2], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[2])) / 2 + 3, messageY - boxHeight + 2 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[3] != null) && (st[3].compareTo("") != 0)) {
      g.drawString(st[3], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[3])) / 2 + 3, messageY - boxHeight + 3 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[4] != null) && (st[4].compareTo("") != 0)) {
      g.drawString(st[4], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[4])) / 2 + 3, messageY - boxHeight + 4 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[5] != null) && (st[5].compareTo("") != 0)) {
      g.drawString(st[5], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[5])) / 2 + 3, messageY - boxHeight + 5 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[6] != null) && (st[6].compareTo("") != 0)) {
      g.drawString(st[6], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[6])) / 2 + 3, messageY - boxHeight + 6 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ((st[7] != null) && (st[7].compareTo("") != 0)) {
      g.drawString(st[7], (getWidth() - maxStringW) / 2 + (maxStringW - g.getFont().stringWidth(st[7])) / 2 + 3, messageY - boxHeight + 7 * (g.getFont().getHeight() + 3) + 2 - 30, 20);
    }
    if ("en".compareTo("zh") == 0) {
      g.setFont(defaultFont);
    }
  }

  /**
   * Paints the current message, blocks the calling thread for mills milliseconds, then clears
   * message and messageTitle and paints again. Key and pointer handlers call it, so the screen is
   * held for that time.
   */
  private void delay(int mills)
   {
    repaint();
    serviceRepaints();
    try
     {
      Thread.sleep(mills);

    }
    catch (InterruptedException ie)
     {
    }

    this.message = null;
    this.messageTitle = null;

    repaint();
    serviceRepaints();
  }

  /**
   * Splits on a one-character delimiter; delimiters next to each other give empty pieces, and the
   * piece after the last delimiter is always added. For example, "6:2:1:4:0:3:true" gives seven
   * elements, and an empty string gives an empty Vector.
   */
  protected static Vector split(String s, String delim)
   {
    Vector result = new Vector();
    if ((s.compareTo("") != 0) && (s != null)) {
      int j = 0;
      for (int i = 0; i < s.length(); i++)
       {
        String chr = s.substring(i, i + 1);
        if (chr.compareTo(delim) == 0)
         {
          String word = s.substring(j, i);
          j = i + 1;
          result.addElement(word);
        }
      }
      result.addElement(s.substring(j, s.length()));
    }
    return result;
  }

  /**
   * Record format is "type:fromX:fromY:toX:toY:count:turnedCard", e.g. "6:2:1:4:0:3:true".
   * undoMove parses the fields in exactly this order. A drawn card played from a pile it empties
   * is recorded with turnedCard set, for the discard that drawTable moves up next.
   */
  private void saveUndo()
   {
    if (((this.undoType == 1) || (this.undoType == 5)) && (this.drawnCards.size() == 0) && (this.discardPile.size() > 0)) {
      this.turnedCard = true;
    }
    String undo = "" + this.undoType + ":" + this.undoFromX + ":" + this.undoFromY + ":" + this.undoToX + ":" + this.undoToY + ":" + this.undoCount + ":" + this.turnedCard;

    this.undoStack.addElement(undo);

    for (int i = 0; i < this.undoStack.size(); i++)
     {
      String uStr = this.undoStack.elementAt(i).toString();
      System.out.println("i undo " + i + " " + uStr);
    }
  }

  /**
   * The drawn pile can be selected while it or the discard pile has cards. The stock can be
   * selected while any of the three piles has cards, since an empty stock can still be refilled. A
   * column can be selected while it has hidden or face-up cards.
   */
  private boolean canSelectStack(int stackSelectedX) {
    if (stackSelectedX == 9)
     {
      if ((this.drawnCards.size() == 0) && (this.discardPile.size() == 0)) {
        return false;
      }
      return true;
    }if (stackSelectedX == 8)
     {
      if ((this.stockPile.size() == 0) && (this.drawnCards.size() == 0) && (this.discardPile.size() == 0)) {
        return false;
      }
      return true;
    }
    if ((!hasCards(this.hiddenCards[(stackSelectedX - 1)])) && (!hasCards(this.visibleCards[(stackSelectedX - 1)]))) {
      return false;
    }
    return true;
  }

  /**
   * Cards are stored from index 0 with no gaps, so a null first slot means the array is empty.
   */
  private static boolean hasCards(Vector[] cards) {
    if (cards[0] != null) {
      return true;
    }
    return false;
  }

  /**
   * Counts face-up cards up to the first empty row, giving 13 for a full column and 0 for an empty
   * one.
   */
  private int countVisible(int stackSelectedX) {
    for (int i = 0; i < this.visibleCards[(stackSelectedX - 1)].length; i++) {
      if (this.visibleCards[(stackSelectedX - 1)][i] == null)
        return i;
      if (i == 12)
        return 13;
    }
    return 0;
  }

  /**
   * Number of face-down cards, using the same no-gap storage as the face-up rows.
   */
  private int countHidden(int stackSelectedX) {
    for (int i = 0; i < this.hiddenCards[(stackSelectedX - 1)].length; i++)
      if (this.hiddenCards[(stackSelectedX - 1)][i] == null)
        return i;
    return 0;
  }

  /**
   * With cards in the stock, the current drawn cards go to the discard pile and up to three cards
   * come off the front of the stock. With an empty stock, the discard pile and then the drawn
   * cards go back into the stock in order. Both cases push an undo record.
   */
  private void dealCards()
   {
    if (this.stockPile.size() != 0) {
      this.undoType = 3;
      this.undoable = true;

      // The old drawn count is stored so undo knows how many discard cards to take back up.
      // Example: stock 5 and drawn 3 give discard + 3, drawn 3 and stock 2, with undoToX 3.
      this.undoToX = this.drawnCards.size();
      for (int i = 0; i < this.drawnCards.size(); i++) {
        this.discardPile.addElement(this.drawnCards.elementAt(i));
      }
      this.drawnCards.removeAllElements();
      if (this.stockPile.size() >= 3) {
        for (int i = 0; i < 3; i++) {
          this.drawnCards.addElement(this.stockPile.elementAt(i));
        }
        for (int i = 0; i < 3; i++) {
          this.stockPile.removeElementAt(0);
        }
      }
      else if (this.stockPile.size() > 0) {
        for (int i = 0; i < this.stockPile.size(); i++) {
          this.drawnCards.addElement(this.stockPile.elementAt(i));
        }
        this.stockPile.removeAllElements();
      }
      saveUndo();
    }
    else
     {
      // The record is pushed before the piles change; it stores only the type and the drawn count,
      // which undo needs to split the stock back apart.
      this.undoType = 4;
      this.undoable = true;
      this.undoToX = this.drawnCards.size();
      saveUndo();

      for (int i = 0; i < this.discardPile.size(); i++) {
        this.stockPile.addElement(this.discardPile.elementAt(i));
      }
      this.discardPile.removeAllElements();

      for (int i = 0; i < this.drawnCards.size(); i++) {
        this.stockPile.addElement(this.drawnCards.elementAt(i));
      }
      this.drawnCards.removeAllElements();
    }
  }

  /**
   * Plays one card to a foundation of the game's choosing: the last card of a column, or the top
   * drawn card. An ace starts the first empty foundation; any other card goes onto the foundation
   * of its suit whose top is one value lower. Each success adds 5 to the bank and moves the cursor
   * up a row.
   */
  private boolean moveToFoundation(int cardSelectedX, int cardSelectedY, boolean addToUndo)
   {
    Vector c = null;
    System.out.println("AT PILE ACE " + cardSelectedX + " " + cardSelectedY);

    if (cardSelectedX < 8)
     {
      // Only a column's last card can go to a foundation; for any other row, c stays null and the
      // method returns false.
      boolean onlyOne = isLastVisible(cardSelectedX, cardSelectedY);
      System.out.println("more than one selected x y " + cardSelectedX + " " + cardSelectedY);

      if (onlyOne)
       {
        c = this.visibleCards[(cardSelectedX - 1)][cardSelectedY];
        this.undoType = 2;
        this.undoable = true;
        this.undoFromX = (cardSelectedX - 1);
        this.undoFromY = cardSelectedY;
      }
    }
    else if (this.drawnCards.size() != 0) {
      this.undoType = 1;
      this.undoable = true;
      c = (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1);

    }

    if (c != null) {
      if (!this.undoable) {
        this.undoable = true;
      }
      boolean foundPile = false;
      // Four foundations and four aces mean an ace always finds an empty one.
      if (CardDeck.getValue(c) == 1) {
        for (int i = 0; i < this.foundations.length; i++) {
          if (this.foundations[i] == null) {
            this.undoToX = i;
            Vector v = new Vector(13);
            Vector pile = (Vector)this.suitPiles.get(CardDeck.getSuit(c));

            for (int j = 0; j < pile.size(); j++) {
              v.addElement(pile.elementAt(j));
            }
            this.foundations[i] = v;
            this.foundations[i].addElement(c);
            bank += 5;
            i = this.foundations.length;
            // The card under the cursor is gone, so the cursor moves up to the card that is now
            // last.
            if (this.selectedY != 0)
              this.selectedY -= 1;
          }
        }
      }
      else {
        // The suit test compares element 0, the suit name, against the card's suit. Example: a 5
        // of hearts goes only onto a hearts foundation whose top card is a 4.
        for (int i = 0; i < this.foundations.length; i++) {
          if ((this.foundations[i] != null) && (((String)this.foundations[i].elementAt(0)).compareTo(CardDeck.getSuit(c)) == 0)) {
            this.undoToX = i;
            Vector lastAcesPileCard = (Vector)this.foundations[i].elementAt(this.foundations[i].size() - 1);

            int acesVal = CardDeck.getValue(lastAcesPileCard);
            if (acesVal == CardDeck.getValue(c) - 1)
             {
              this.foundations[i].addElement(c);
              bank += 5;
              i = this.foundations.length;
              foundPile = true;
              if (this.selectedY != 0)
                this.selectedY -= 1;
            }
          }
        }
      }

      // An ace skips the suit search and counts as placed.
      if ((!foundPile) && (CardDeck.getValue(c) != 1)) {
        return false;
      }
      // The card leaves the drawn pile or its column; revealHidden turns up a face-down card if
      // the column has no face-up cards left.
      if (cardSelectedX > 7) {
        this.drawnCards.removeElementAt(this.drawnCards.size() - 1);

      }
      else
       {
        this.visibleCards[(cardSelectedX - 1)][cardSelectedY] = null;

        revealHidden(cardSelectedX, cardSelectedY);
      }

      return true;
    }
    return false;
  }

  /**
   * Like moveToFoundation, but the player picks the foundation: stackSelectedX is the code 10 to
   * 13 of the target. An ace needs that foundation to be empty; any other card needs a matching
   * suit and a top card one value lower.
   */
  private boolean dropOnFoundation(int cardSelectedX, int stackSelectedX, int cardSelectedY, boolean addToUndo)
   {
    // Converts stack codes 10 to 13 into foundation indexes 0 to 3.
    stackSelectedX -= 10;
    Vector c = null;
    System.out.println("2AT PILE ACE " + cardSelectedX + " " + stackSelectedX + " " + cardSelectedY);

    if (cardSelectedX < 8)
     {
      System.out.println("from stacks ");
      boolean onlyOne = isLastVisible(cardSelectedX, cardSelectedY);
      System.out.println("boolean " + onlyOne);
      if (onlyOne)
       {
        System.out.println("only one selected x y " + cardSelectedX + " " + cardSelectedY);

        c = this.visibleCards[(cardSelectedX - 1)][cardSelectedY];
        this.undoType = 2;
        this.undoable = true;
        this.undoFromX = (cardSelectedX - 1);
        this.undoFromY = cardSelectedY;
      }
    }
    else {
      System.out.println("NEED TO ADD UNDO ???");
      if (this.drawnCards.size() != 0) {
        this.undoType = 1;
        this.undoable = true;
        c = (Vector)this.drawnCards.elementAt(this.drawnCards.size() - 1);

      }
    }
    if (c != null) {
      System.out.println("order val " + CardDeck.getValue(c));
      if (!this.undoable) {
        this.undoable = true;
      }
      boolean foundPile = false;
      if (CardDeck.getValue(c) == 1) {
        System.out.println("at ace");
        // An ace dropped on a foundation that already has cards is refused.
        if (this.foundations[stackSelectedX] == null)
         {
          this.undoToX = stackSelectedX;
          Vector v = new Vector(13);
          Vector pile = (Vector)this.suitPiles.get(CardDeck.getSuit(c));
          for (int j = 0; j < pile.size(); j++) {
            v.addElement(pile.elementAt(j));
          }
          this.foundations[stackSelectedX] = v;
          this.foundations[stackSelectedX].addElement(c);
          bank += 5;
          foundPile = true;
          if (this.selectedY != 0)
            this.selectedY -= 1;
        }
      }
      else
       {
        if ((this.foundations[stackSelectedX] != null) && (((String)this.foundations[stackSelectedX].elementAt(0)).compareTo(CardDeck.getSuit(c)) == 0))
         {
          this.undoToX = stackSelectedX;
          Vector lastAcesPileCard = (Vector)this.foundations[stackSelectedX].elementAt(this.foundations[stackSelectedX].size() - 1);

          int acesVal = CardDeck.getValue(lastAcesPileCard);
          if (acesVal == CardDeck.getValue(c) - 1)
           {
            this.foundations[stackSelectedX].addElement(c);
            bank += 5;
            foundPile = true;
            if (this.selectedY != 0)
              this.selectedY -= 1;
          }
        }
      }
      // Unlike the automatic version, a rejected ace also returns false here.
      if (!foundPile) {
        return false;
      }
      if (cardSelectedX > 7) {
        this.drawnCards.removeElementAt(this.drawnCards.size() - 1);
      }
      else
       {
        this.visibleCards[(cardSelectedX - 1)][cardSelectedY] = null;
        revealHidden(cardSelectedX, cardSelectedY);
      }

      return true;
    }
    return false;
  }

  /**
   * True only for a column's bottom face-up card: with 4 face-up cards, only row 3 qualifies.
   */
  private boolean isLastVisible(int cardSelectedX, int cardSelectedY) {
    int numY = countVisible(cardSelectedX);
    System.out.println("numY y " + numY + " " + cardSelectedY);

    if (cardSelectedY + 1 != numY) {
      return false;
    }
    return true;
  }

  /**
   * Starts the blink thread and marks the animation running; run then copies the current selection
   * as the source of the pending move.
   */
  private synchronized void startAnimation()
   {
    System.out.println("at start animation");

    this.animThread = new Thread(this);
    this.animThread.start();
    this.animating = true;
  }

  /**
   * Only clears the thread reference; run notices at its next check, which can take up to half a
   * second.
   */
  public final synchronized void stopAnimation() {
    this.animThread = null;
  }


  /**
   * Blinks the source stack: each phase waits until drawTable is not drawing, flips animStack
   * between the source and 0, then waits 500 ms in 100 ms steps, repainting early if a key asks
   * for it. When animThread no longer refers to this thread, it clears the animation and king
   * state and repaints.
   */
  public final void run()
   {

    try
     {
      Thread thisThread = Thread.currentThread();


      // Copied once at the start, so later selection changes do not move the source, except
      // through the up and down keys.
      this.animFromX = this.selectedX;
      this.animFromY = this.selectedY;
      while (thisThread == this.animThread) {
        // Waits while drawTable has hidingCard set, so the phase never changes in the middle of
        // drawing a column.
        while (this.hidingCard) {
          Thread.sleep(10L);
        }

        if (this.animStack == 0) {
          this.animStack = this.animFromX;
        }
        else {
          this.animStack = 0;
        }

        int count = 0;
        while (count < 500) {
          count += 100;

          if (this.repaintRequested)
           {
            repaint();
            serviceRepaints();
            this.repaintRequested = false;
          }
          Thread.sleep(100L);
        }

        repaint();
      }
      // Clearing animFromX to 0 also ends foundation taps with the blinking card, which check
      // animThread first.
      this.animating = false;
      this.kingSelected = false;
      this.animStack = 0;
      this.animFromX = 0;
      this.animFromY = 0;


      repaint();



      return;
    }
    catch (InterruptedException e) {
    }
  }

  /**
   * Looks at the card under the cursor in a column, or the top drawn card for the piles, and sets
   * kingSelected when its value is 13; an empty spot clears the flag.
   */
  private void checkKingSelected(int cardSelectedX, int cardSelectedY) {
    Vector card = null;
    if (cardSelectedX < 8) {
      card = this.visibleCards[(cardSelectedX - 1)][cardSelectedY];
    }
    else if (this.drawnCards.size() != 0) {
      card = (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1);

    }

    if ((card != null) && (CardDeck.getValue(card) == 13))
     {
      this.kingSelected = true;
    }
    else
     {
      this.kingSelected = false;
    }
  }

  /**
   * Moves the run starting at cardSelectedY of a column, or the top drawn card, onto column
   * stackSelectedX. finalSelectedY is only stored in the undo record. When testOnly is false and
   * no drag is running, a rejected move shows a two-second message.
   */
  private boolean moveStack(int cardSelectedX, int cardSelectedY, int stackSelectedX, int finalSelectedY, boolean testOnly)
   {
    Vector c = null;
    if (cardSelectedX < 8)
     {
      c = this.visibleCards[(cardSelectedX - 1)][cardSelectedY];
      if (c != null) {
        logCard(c);
      }
    } else if (this.drawnCards.size() != 0) {
      c = (Vector) this.drawnCards.elementAt(this.drawnCards.size() - 1);

    }

    int stackNumUp = countVisible(stackSelectedX);
    // A non-king needs a target with face-up cards. A king needs a target with no face-up cards,
    // and then no value or colour test applies.
    if (!this.kingSelected)
     {
      if (stackNumUp != 0)
       {
        Vector lastStackCard = this.visibleCards[(stackSelectedX - 1)][(stackNumUp - 1)];
        logCard(lastStackCard);
        if (c != null)
         {
          int cardVal = CardDeck.getValue(c);
          int stackCardVal = CardDeck.getValue(lastStackCard);
          // The moving card must be one lower in value than the target's last card and of the
          // other colour. Example: a black 6 can go onto a red 7.
          if (cardVal + 1 == stackCardVal)
           {
            // element 4 holds the card colour; only alternating colours may be stacked
            int cardColor = Integer.parseInt(c.elementAt(4).toString());
            int lastStackColor = Integer.parseInt(lastStackCard.elementAt(4).toString());

            if (cardColor != lastStackColor)
             {
              System.out.println("FOUND VALID MOVE");

              // The whole run is copied below the target's cards, and the source rows are cleared.
              // Example: a target with 3 face-up cards receives rows 4 and 5 of the source at rows
              // 3 and 4, with undoCount 3.
              if (cardSelectedX < 8)
               {
                this.undoType = 6;
                this.undoable = true;
                this.undoFromX = (cardSelectedX - 1);
                this.undoFromY = cardSelectedY;
                int numUp = countVisible(cardSelectedX);
                int finalY = stackNumUp;
                this.undoToX = (stackSelectedX - 1);
                this.undoToY = finalSelectedY;
                this.undoCount = stackNumUp;
                for (int i = cardSelectedY; i < numUp; i++)
                 {
                  this.visibleCards[(stackSelectedX - 1)][(finalY++)] = this.visibleCards[(cardSelectedX - 1)][i];
                  this.visibleCards[(cardSelectedX - 1)][i] = null;
                }
                revealHidden(cardSelectedX, cardSelectedY);
              }
              else
               {
                // For a drawn card, the undo fields point at the target slot, so undo can lift the
                // card straight back.
                this.undoType = 5;
                this.undoable = true;
                this.undoFromX = (stackSelectedX - 1);
                this.undoFromY = stackNumUp;

                this.visibleCards[(stackSelectedX - 1)][stackNumUp] = c;

                this.drawnCards.removeElementAt(this.drawnCards.size() - 1);
              }
              stopAnimation();
              return true;
            }
          }
          System.out.println("NOT VALID MOVE");
          // The automatic move passes testOnly true and a drop still has dragging set, so only
          // explicit selections show this message.
          if ((!testOnly) && (!this.dragging))
           {

            this.message = "Yurib bo'lmaydi!";

            this.messageTitle = "Info";

            delay(2000);
          }
        }
      }
    } else {
      // An empty target column takes the king at row 0; the undo record is filled exactly as for a
      // normal move.
      if (this.visibleCards[(stackSelectedX - 1)][0] == null)
       {
        if (cardSelectedX < 8)
         {
          this.undoType = 6;
          this.undoable = true;
          this.undoFromX = (cardSelectedX - 1);
          this.undoFromY = cardSelectedY;
          int numUp = countVisible(cardSelectedX);
          int finalY = stackNumUp;
          this.undoToX = (stackSelectedX - 1);
          this.undoToY = finalSelectedY;
          this.undoCount = stackNumUp;
          for (int i = cardSelectedY; i < numUp; i++)
           {
            this.visibleCards[(stackSelectedX - 1)][(finalY++)] = this.visibleCards[(cardSelectedX - 1)][i];
            this.visibleCards[(cardSelectedX - 1)][i] = null;
          }
          revealHidden(cardSelectedX, cardSelectedY);
        }
        else
         {
          this.undoType = 5;
          this.undoable = true;
          this.undoFromX = (stackSelectedX - 1);
          this.undoFromY = stackNumUp;

          this.visibleCards[(stackSelectedX - 1)][0] = c;

          this.drawnCards.removeElementAt(this.drawnCards.size() - 1);
        }
        stopAnimation();
        this.kingSelected = false;
        return true;
      }
    }

    return false;
  }

  /**
   * Reverses a reveal during undo: the card now at row fy goes back into the first free face-down
   * slot. The caller then overwrites that visible row with the returning card, so it is not
   * cleared here.
   */
  private void moveVisibleToHidden(int fx, int fy) {
    for (int i = 0; i < this.hiddenCards.length; i++) {
      if (this.hiddenCards[fx][i] == null)
       {
        this.hiddenCards[fx][i] = this.visibleCards[fx][fy];
        i = this.hiddenCards.length;
      }
    }
    this.turnedCard = false;
  }

  /**
   * When the removed card was the column's only face-up card (row 0) and hidden cards remain, the
   * topmost face-down card turns up at row 0. Foundation and column moves then mark turnedCard so
   * undo can turn it back.
   */
  private void revealHidden(int cardSelectedX, int cardSelectedY) {
    int sX = cardSelectedX - 1;
    if ((this.hiddenCards[sX][0] != null) && (cardSelectedY == 0))
     {
      for (int i = 0; i < this.hiddenCards.length; i++) {
        if (this.hiddenCards[sX][i] == null)
         {
          this.visibleCards[sX][cardSelectedY] = this.hiddenCards[sX][(i - 1)];
          this.hiddenCards[sX][(i - 1)] = null;
          i = this.hiddenCards.length;
        }
      }
      if ((this.undoType == 2) || (this.undoType == 6)) {
        this.turnedCard = true;
      }
    }
  }

  /**
   * Shows the king error for 2 seconds and cancels the blink.
   */
  private void showKingError()
   {
    this.message = "Nowhere to put the king.";

    this.messageTitle = "Info";

    delay(2000);
    stopAnimation();
  }

  /**
   * Reverses drawTable's refill: the card that was taken up into the empty drawn pile sits at
   * index 0 and goes back onto the discard pile.
   */
  private void returnWasteCard() {
    this.discardPile.addElement(this.drawnCards.elementAt(0));
    this.drawnCards.removeElementAt(0);
  }

  /**
   * Reverts the last saved move. With no record left there is nothing to undo, and the "No cards
   * left to undo!" message appears.
   */
  private void undoMove() {
    this.gameState = GAME_CARDS;
    if (this.undoStack.size() > 0)
     {
      String undoStr = this.undoStack.elementAt(this.undoStack.size() - 1).toString();
      // The fields are read in the order saveUndo writes them.
      Vector v = split(undoStr, ":");

      this.undoType = Integer.parseInt(v.elementAt(0).toString());
      this.undoFromX = Integer.parseInt(v.elementAt(1).toString());
      this.undoFromY = Integer.parseInt(v.elementAt(2).toString());
      this.undoToX = Integer.parseInt(v.elementAt(3).toString());
      this.undoToY = Integer.parseInt(v.elementAt(4).toString());
      this.undoCount = Integer.parseInt(v.elementAt(5).toString());
      this.turnedCard = Solitaire.parseBoolean(v.elementAt(6).toString());
      this.undoStack.removeElementAt(this.undoStack.size() - 1);
    }
    else {
      this.undoType = 0;
    }
    System.out.println("DOING UNDO undoType u1 u2 u3 u4 u5 uTurnedCard " + this.undoType + ":" + this.undoFromX + ":" + this.undoFromY + ":" + this.undoToX + ":" + this.undoToY + ":" + this.undoCount + ":" + this.turnedCard);

    if (this.undoType == 0) {
      this.message = "No cards left to undo!";

      this.messageTitle = "Info";

      delay(2000);
      this.undoEmpty = true;
    }
    else if (this.undoType == 1) {
      if (this.turnedCard) {
        returnWasteCard();
      }
      this.drawnCards.addElement(this.foundations[this.undoToX].elementAt(this.foundations[this.undoToX].size() - 1));
      // Size 2 means the foundation held only its suit name and the ace, so it is removed and any
      // ace can start it again.
      if (this.foundations[this.undoToX].size() == 2) {
        this.foundations[this.undoToX] = null;
      }
      else {
        this.foundations[this.undoToX].removeElementAt(this.foundations[this.undoToX].size() - 1);
      }
    }
    else if (this.undoType == 2) {
      if (this.turnedCard) {
        moveVisibleToHidden(this.undoFromX, this.undoFromY);
        this.turnedCard = false;
      }
      this.visibleCards[this.undoFromX][this.undoFromY] = ((Vector)this.foundations[this.undoToX].elementAt(this.foundations[this.undoToX].size() - 1));
      if (this.foundations[this.undoToX].size() == 2) {
        this.foundations[this.undoToX] = null;
      }
      else {
        this.foundations[this.undoToX].removeElementAt(this.foundations[this.undoToX].size() - 1);
      }
    }
    else if (this.undoType == 3) {
      // undoToX holds the drawn count from before the deal, so restoreDrawnCards takes exactly
      // that many discard cards back up.
      restoreDrawnCards(this.undoToX);
    }
    else if (this.undoType == 4) {
      // Reverses a recycle: the last undoToX stock cards become the drawn pile again and the rest
      // return to the discard pile. Example: 20 discard and 3 drawn cards made a 23-card stock;
      // stock rows 20 to 22 go back up and rows 0 to 19 go to the discard pile.
      for (int i = this.undoToX; i > 0; i--)
       {
        this.drawnCards.addElement(this.stockPile.elementAt(this.stockPile.size() - i));
      }
      for (int i = 0; i < this.stockPile.size() - this.undoToX; i++) {
        this.discardPile.addElement(this.stockPile.elementAt(i));
      }
      this.stockPile.removeAllElements();
    }
    else if (this.undoType == 5) {
      if (this.turnedCard) {
        returnWasteCard();
      }
      this.drawnCards.addElement(this.visibleCards[this.undoFromX][this.undoFromY]);
      this.visibleCards[this.undoFromX][this.undoFromY] = null;
    }
    else if (this.undoType == 6) {
      if (this.turnedCard) {
        moveVisibleToHidden(this.undoFromX, this.undoFromY);
        this.turnedCard = false;
      }
      int numUp = countVisible(this.undoToX + 1);
      int k = this.undoCount;
      // Moves the target column's cards from row undoCount down back to the source, starting at
      // the row the run came from.
      for (int i = numUp; i > this.undoCount; i--) {
        this.visibleCards[this.undoFromX][(this.undoFromY++)] = this.visibleCards[this.undoToX][k];
        this.visibleCards[this.undoToX][k] = null;
        k++;
      }
    }

    if (this.undoType != 0) {
      stopAnimation();
      repaint();
    }
    // These are cleared so the next move starts from a clean undo type and reveal flag.
    this.undoType = 0;
    this.turnedCard = false;
  }

  /**
   * Draws the empty-stock image at the stock's place in the top-left corner, using the highlighted
   * version when the stock is selected.
   */
  private void drawEmptySink(Graphics pg, int sinkX, int sinkY, boolean selected) {
    if (selected)
     {

      pg.drawImage(emptySinkSelected, 0, 0, 20);
    }
    else
     {
      pg.drawImage(emptySink, 0, 0, 20);
    }
  }

  /**
   * The image is placed 1 pixel right of acesX.
   */
  private static void drawAcesBackground(Graphics pg, int acesX, int finalY)
   {
    pg.drawImage(acesBackground, acesX + 1, finalY, 20);
  }

  /**
   * Declares a win once the stock and discard pile are empty, no column has face-down cards, and
   * the drawn cards do not rise in value from bottom to top. The win adds 5 to the bank for every
   * card left on the table or in the drawn pile, updates wins and streaks, and records the score.
   */
  private void checkWin() {
    if ((!this.won) && (this.stockPile.size() == 0) && (this.discardPile.size() == 0))
     {
      boolean gameOver = true;
      for (int i = 0; i < this.drawnCards.size() - 1; i++) {
        Vector card1 = (Vector) this.drawnCards.elementAt(i);
        Vector card2 = (Vector) this.drawnCards.elementAt(i + 1);
        if (CardDeck.getValue(card2) > CardDeck.getValue(card1)) {
          gameOver = false;
        }
      }
      if ((gameOver) && (this.hiddenCards[0][0] == null) && (this.hiddenCards[1][0] == null) && (this.hiddenCards[2][0] == null) && (this.hiddenCards[3][0] == null) && (this.hiddenCards[4][0] == null) && (this.hiddenCards[5][0] == null) && (this.hiddenCards[6][0] == null))
       {
        this.won = true;
        this.gameState = GAME_WON;
        // Example: a bank of 100 with 20 cards still on the table becomes 200.
        for (int i = 0; i < 7; i++) {
          for (int j = 0; j < 13; j++) {
            if (this.visibleCards[i][j] != null) {
              bank += 5;
            }
          }
        }
        bank += this.drawnCards.size() * 5;
        this.wins += 1;
        this.streak += 1;
        if (this.streak > this.bestStreak) {
          this.bestStreak = this.streak;
        }
        // An earlier entry for this game is replaced by the final total.
        if (this.selectedScore != 5)
         {
          this.scoreValues.removeElementAt(this.selectedScore);
          this.scoreNames.removeElementAt(this.selectedScore);
          this.selectedScore = 5;
        }
        if (this.selectedScore == 5) {
          addScore(bank, currentDate());
        }
        stopAnimation();
        repaint();
      }
    }
  }

  /**
   * Draws the theme list in 34-pixel rows with a scroll arrow at each end and a thumb between
   * them. The first row shown follows the same rule handleListTap uses to map taps.
   */
  private void drawColorList(Graphics pg, int selectedIndex)
   {
    System.out.println("DRAW LIST selectedY " + selectedIndex);

    pg.setFont(smallFont);
    pg.setColor(0, 0, 0);
    pg.fillRect(0, 0, getWidth(), getHeight());
    int i = 0;

    int numberOfRowsAtOnce = (getHeight() - footerImage.getHeight()) / 34;

    System.out.println("NUM ROWS PER PAGE " + numberOfRowsAtOnce);


    // When the highlighted theme is past the first page, the list scrolls so that it is the last
    // visible row; otherwise colorListScroll decides where the list starts.
    int listScrollY = 0;
    if (selectedIndex + 1 > numberOfRowsAtOnce)
     {

      listScrollY = selectedIndex + 1 - numberOfRowsAtOnce;
    }
    else {
      listScrollY = this.colorListScroll;
    }



    int numItems = this.colorNames.length - numberOfRowsAtOnce;

    int startItem = listScrollY;

    int startScrollY = scrollUpArrow.getHeight() + 2;
    pg.drawImage(scrollUpArrow, getWidth() - scrollUpArrow.getWidth(), 1, 20);
    pg.drawImage(scrollDownArrow, getWidth() - scrollDownArrow.getWidth(), getHeight() - footerImage.getHeight() - scrollDownArrow.getHeight() - 1, 20);

    System.out.println("NUM_ITEMS startItem " + numItems + " " + startItem);
    if (startItem > 0)
     {
      // The thumb moves in equal steps per scrolled row. With a 320-pixel screen, a 40-pixel
      // thumb, 10-pixel arrows and 5 rows of overflow, each step is 260 / 7 = 37 pixels, so a
      // start of 2 puts it at 12 + 74 = 86.
      startScrollY += (getHeight() - scrollBar.getHeight() - 2 * scrollUpArrow.getHeight()) / (numItems + 2) * startItem;
    }

    pg.drawImage(scrollBar, getWidth() - scrollBar.getWidth(), startScrollY, 20);


    // Rows from the start to the end of the list are all drawn; those past the screen bottom are
    // simply not visible.
    for (; listScrollY < this.colorNames.length; listScrollY++)
     {
      String themeName = this.colorNames[listScrollY];
      Image themeIcon = this.colorIcons[listScrollY];


      pg.setColor(255, 255, 255);
      if (listScrollY == selectedIndex)
       {
        pg.setColor(255, 180, 94);

        pg.drawString(themeName, 8 + themeIcon.getWidth(), 4 + i * 34 + 2, 20);
        pg.drawImage(themeIcon, 4, 4 + i * 34, 20);
      }
      else
       {
        pg.drawString(themeName, 8 + themeIcon.getWidth(), 4 + i * 34 + 2, 20);
        pg.drawImage(themeIcon, 4, 4 + i * 34, 20);
      }


      i++;
    }
    drawSoftKeys(pg, getHeight());
  }

  /**
   * Rows are centred 31 pixels apart from y 66 over the menu background. On monochrome displays
   * each row gets a black box so the white text stays visible. The row numbered highlightRow gets
   * a highlight colour instead.
   */
  private void drawTextList(Graphics pg, String[] strArray, int highlightRow) { int prevFontColor = pg.getColor();
    pg.setFont(titleFont);
    Font font = pg.getFont();
    int fontHeight = font.getHeight();

    pg.setColor(254, 254, 254);
    pg.fillRect(0, 0, getWidth(), getHeight());
    pg.drawImage(this.menuBack, 0, 0, 20);
    if ((this.gameState == RECENT_SCORES) && (strArray.length == 0))
     {
      pg.setColor(255, 255, 255);
      String noScoreMessage = "Achko yo'q";
      int xloc = (getWidth() - font.stringWidth(noScoreMessage)) / 2;
      pg.drawString(noScoreMessage, xloc, getHeight() / 2 - 8, 20);
    }
    int row = 0;
    pg.setColor(255, 255, 255);
    for (int i = 0; i < strArray.length; i++)
     {
      String str = strArray[i];
      int strWidth = font.stringWidth(str);
      int xloc = (getWidth() - strWidth) / 2;
      // Callers here pass 10, beyond every list they draw, so no row takes the highlight branch.
      if (i != highlightRow)
       {
        if (!parent.colorDisplay)
         {

          pg.setColor(0, 0, 0);
          pg.fillRect(xloc - 2, 66 + row * 31, strWidth + 2, fontHeight - 1);
          pg.setColor(255, 255, 255);
        }
        pg.drawString(str, xloc, 66 + row * 31, 20);
      }
      else
       {
        int fontColor = pg.getColor();
        if (parent.colorDisplay)
         {
          pg.setColor(250, 255, 170);
        }
        else {
          pg.setColor(0, 0, 0);
        }
        pg.drawString(str, xloc, 66 + row * 31, 20);
        pg.setColor(fontColor);
      }
      row++;
    }
    drawSoftKeys(pg, getHeight());
    pg.setColor(prevFontColor);
  }

  /**
   * Draws each menu label centred in 28-pixel rows starting at y 16, the same geometry
   * handleMenuTap uses, with the highlighted row in orange and the soft keys on top.
   */
  private void drawMenu(Graphics pg)
   {
    pg.setFont(titleFont);

    int prevFontColor = pg.getColor();
    Font font = pg.getFont();
    int fontHeight = font.getHeight();

    pg.drawImage(this.menuBack, 0, 0, 20);

    int row = 0;

    pg.setColor(225, 225, 225);
    for (int i = 0; i < this.menuItems.size(); i++)
     {
      int strWidth = font.stringWidth(this.menuItems.elementAt(i).toString());



      if (i == this.menuIndex)
       {




        pg.setColor(248, 150, 35);

        pg.drawString(this.menuItems.elementAt(i).toString(), (getWidth() - strWidth) / 2, 16 + row * 28, 20);
      }
      else
       {


        pg.setColor(255, 255, 255);


        pg.drawString(this.menuItems.elementAt(i).toString(), (getWidth() - strWidth) / 2, 16 + row * 28, 20);
      }
      row++;
    }
    drawSoftKeys(pg, getHeight());
    pg.setColor(prevFontColor);
  }

  private void logCard(Vector c) {
    System.out.println(CardDeck.getValue(c) + " " + CardDeck.getSuit(c));
  }

  /**
   * Inserts finalScore into the descending score lists just after the last entry that is at least
   * as high, comparing only the first five entries. It sets selectedScore to the new position.
   */
  private boolean addScore(int finalScore, String date)
   {
    boolean scoreAdded = false;
    int numScores = 4;
    // The first score goes straight in at index 0.
    if (this.scoreValues.size() == 0)
     {

      this.scoreValues.addElement(finalScore + "");
      this.scoreNames.addElement(date);
      this.selectedScore = 0;
      scoreAdded = true;
    }
    else
     {
      // With fewer than five entries, the search starts at the last one instead of index 4.
      if (this.scoreValues.size() < 5) {
        numScores = this.scoreValues.size() - 1;
      }
      for (int i = numScores; i >= 0; i--)
       {
        // Example: with 300, 200 and 100 stored, a score of 150 passes 100, stops at 200 and goes
        // in at index 2. A score of 400 passes all three and goes in at index 0.
        if (finalScore <= Integer.parseInt(this.scoreValues.elementAt(i).toString()))
         {
          // A score no higher than the fifth entry is not inserted, and selectedScore keeps its
          // value.
          if (i != 4)
           {

            this.scoreValues.insertElementAt(finalScore + "", i + 1);
            this.selectedScore = (i + 1);
            this.scoreNames.insertElementAt(date, i + 1);
          }
          i = -1;
        }
        else if (i == 0)
         {
          this.scoreValues.insertElementAt(finalScore + "", 0);
          this.selectedScore = 0;
          this.scoreNames.insertElementAt(date, 0);
          scoreAdded = true;
        }
      }
    }

    return scoreAdded;
  }

  /**
   * Returns the date as DD/MM/YY with zero padding. MONTH is zero-based, hence the + 1. Of the
   * YEAR the last two digits are kept.
   */
  static String currentDate()
   {
    Calendar now = Calendar.getInstance();

    String y = now.get(Calendar.YEAR) + "";
    String year = y.substring(2, 4);
    int monthNum = now.get(Calendar.MONTH) + 1;
    String month = monthNum + "";
    String date = now.get(Calendar.DAY_OF_MONTH) + "";
    if (monthNum < 10)
     {
      month = "0" + month;
    }
    if (now.get(Calendar.DAY_OF_MONTH) < 10) {
      date = "0" + now.get(Calendar.DAY_OF_MONTH);
    }
    String dateStr = date + "/" + month + "/" + year;
    return dateStr;
  }
}
