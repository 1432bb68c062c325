/*
 * Runs the solitaire MIDlet. The constructor builds the game canvas and a background-picker list.
 * startApp spawns a thread whose run shows a splash, restores scores, statistics and the
 * background from storage, and then switches the canvas to the main menu. All persistent data is
 * one colon-separated string in record 1 of a single record store, whose handle and open flag are
 * static and shared: saveGameState writes it, run and loadGameState read fields back by fixed
 * position, and pauseApp and destroyApp save and then close the store. Cards are stored as
 * rank-plus-suit names and restored through CardDeck's name table.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Solitaire extends MIDlet implements Runnable, CommandListener {
    
    private HelpScreen messageScreen = null;

    public SolitaireCanvas gameCanvas = null;
    public boolean colorDisplay = false;		// device has a color display?

    private boolean started = false;
    
    /**
     * Constructing a deck fills CardDeck.cardsByName, which stringToCards and stringToGrid need to
     * turn stored names back into cards.
     */
    private CardDeck deck = new CardDeck();

    // RecordStore stuff
    private static final byte[] EMPTY_RECORD = new byte[0];
    /**
     * Shared by every instance; recordStoreOpen is set before the open attempt and cleared when
     * both attempts fail or the store is closed.
     */
    private static RecordStore recordStore = null;
    private static boolean recordStoreOpen = false;
    
    /**
     * Written as field 19 of the record and compared with trialLimit when the app starts.
     */
    private static int gamesPlayed = 0;
    private static int trialLimit = 5;  // allow so many hands before trial expires
    
    /**
     * Restored from field 32 and written back to the same field.
     */
    private static boolean savedFlag = false;

    private Command backCommand = null;
    /** a list offering background colors as options */
    private List backgroundMenu;

    public Solitaire() {
        
    	//  check if this device has a color display
    	colorDisplay = Display.getDisplay(this).isColor();		
    	
        if (gameCanvas == null) {
        	gameCanvas = new SolitaireCanvas(this, Display.getDisplay(this), "");
        }
        

        
        // An IMPLICIT list: choosing an entry fires commandAction with a command other than
        // backCommand, which is handled as a background choice whose index is the entry index.
        backgroundMenu= new List("Set background", Choice.IMPLICIT);
        // loadImage gives null when an icon cannot be read, and the entry is then appended without
        // an image.
        backgroundMenu.append("Ocean",loadImage("/water_icon.png"));        
        backgroundMenu.append("Psychedelic",loadImage("/pattern_icon.png"));
        backgroundMenu.append("Green waves",loadImage("/menu_icon.png"));
        backgroundMenu.append("Green",loadImage("/green_icon.png"));
        backgroundMenu.append("Blue",loadImage("/blue_icon.png"));
        backgroundMenu.append("Purple",loadImage("/purple_icon.png"));
        backgroundMenu.append("Red",loadImage("/red_icon.png"));
        backgroundMenu.append("Orange",loadImage("/orange_icon.png"));
        backgroundMenu.append("Yellow",loadImage("/yellow_icon.png"));

        
	    // commandAction treats this command as a return to the canvas that changes nothing.
	    backCommand = new Command("Orqa", Command.EXIT, 7);
	    backgroundMenu.addCommand(backCommand); 
	    backgroundMenu.setCommandListener(this);
        
    }
    

    /**
     * The work runs on its own thread, so the splash pause and record reads don't block the thread
     * that calls startApp.
     */
    public void startApp() {
    	(new Thread(this)).start();
    }

    public void run () {
	        // Work happens only when nothing is showing yet, as on first start; after a pause the
	        // display already holds a screen, so run returns and the game stays as it was.
	        if (Display.getDisplay(this).getCurrent() == null) {  
	        	
	
	            // Once gamesPlayed exceeds trialLimit, a new canvas carrying a message replaces
	            // the game and the menu is never reached.
	            if (gamesPlayed > trialLimit)   {
	            	
	            	gameCanvas = null;
	            	gameCanvas = new SolitaireCanvas(this, Display.getDisplay(this), "Jarayon tugadi.");
	
	
	            	Display.getDisplay(this).setCurrent(gameCanvas);
	
	            } else {
	            
	            	// The splash is shown and painted first, then this thread sleeps two seconds
	            	// before loading data.
	            	gameCanvas.gameState = SolitaireCanvas.SPLASH;
	            	Display.getDisplay(this).setCurrent(gameCanvas);
	            	gameCanvas.repaint();
							
					// Pause for welcome screen							
							 
					try {
						Thread.sleep(2000); 
					} catch (InterruptedException ie) 	{	}
	
	
					// Read the stored scores and settings from the record store
					try {
							String initStr = "";
							// Open or read failures are printed and leave initStr empty; if a
							// needed field is then missing, elementAt throws and the catch below
							// skips the rest of the restore.
							if (!recordStoreOpen) try { openOrCreateStore(); } catch (Exception e) { System.out.println("e1 " + e.toString()); }
							try {initStr = readRecord();} catch (Exception e) { System.out.println("e2 " + e.toString()); }
							Vector fields =  SolitaireCanvas.split(initStr, ":");
							// Positions follow saveGameState: 20 bank, 22 to 26 score values, 27
							// to 31 score names, 32 saved flag, 33 to 38 wins, losses, streak,
							// best streak, selected score and won, 39 background index.
							SolitaireCanvas.bank = Integer.parseInt( fields.elementAt(20).toString() );
							
							// Scores load only into empty lists, so an already populated table is
							// not doubled.
							if (gameCanvas.scoreValues.size() == 0) {
								for (int i = 0; i < 5; i++) {
									// Slots stored as "null" only pad the table to five and are
									// skipped, so the lists receive real entries only.
									if ( fields.elementAt(22+i).toString().compareTo("null" ) != 0)
										gameCanvas.scoreValues.addElement( fields.elementAt(22+i).toString());
								}
								for (int i = 0; i < 5; i++) {
									if ( fields.elementAt(27+i).toString().compareTo("null" ) != 0)
										gameCanvas.scoreNames.addElement( fields.elementAt(27+i).toString());
								}
							}
	
							savedFlag = parseBoolean(fields.elementAt(32).toString());
	
							gameCanvas.wins = Integer.parseInt( fields.elementAt(33).toString() );
							gameCanvas.losses = Integer.parseInt( fields.elementAt(34).toString() );
							gameCanvas.streak = Integer.parseInt( fields.elementAt(35).toString() );
							gameCanvas.bestStreak = Integer.parseInt( fields.elementAt(36).toString() );
							gameCanvas.selectedScore = Integer.parseInt( fields.elementAt(37).toString() );
							gameCanvas.won = parseBoolean(fields.elementAt(38).toString());
							SolitaireCanvas.colorIndex = Integer.parseInt(fields.elementAt(39).toString());

						    System.out.println("color " + SolitaireCanvas.colorIndex);

					 } catch (Exception e) {System.out.println("e highscores " + e.toString() );}		
	
					

					try {
						// A record with at least 20 fields adds a resume entry at the top of the
						// main menu.
						if (hasSavedRecord()) gameCanvas.menuItems.insertElementAt("Davomidan", 0 );
					} catch (Exception e) { System.out.println("no record " + e.toString());  }
					  
					gameCanvas.gameState = SolitaireCanvas.MAIN_MENU;
					gameCanvas.repaint();	   		
					System.gc();
	
	            } // if games played, else
		
	        } // if current = null
    }

    /**
     * Creates and shows the canvas object.
     */
    public final void showGame () {
        // Drops the help screen so it can be collected; the canvas is created only if missing.
        messageScreen = null;

        System.gc();

        if (gameCanvas == null) {
            gameCanvas = new SolitaireCanvas(this, Display.getDisplay(this), "");
        }
        Display.getDisplay(this).setCurrent (gameCanvas);
        
    }


    public final void resumeGame () {

        if (gameCanvas == null) {
            gameCanvas = new SolitaireCanvas(this, Display.getDisplay(this), "resume");
        }
    	// GAME_LOAD is set before the canvas is shown, so its first paint sees that state.
    	setState(SolitaireCanvas.GAME_LOAD);
        
        Display.getDisplay(this).setCurrent (gameCanvas);
    }

    /**
     * Pauses the canvas and saves the game state.
     */
    public void pauseApp () {

    	gameCanvas.stopAnimation();
        
        if ("nokia".compareTo("motorola") == 0) {
        	gameCanvas.returnState = gameCanvas.gameState;
        	gameCanvas.gameState = SolitaireCanvas.GAME_REPAINT; // game dialog
        	return;
        } 
        
        // persistState saves and then closes the store, and it skips both steps in main-menu
        // states.
        persistState();
        
    } // PauseApp
    
    

    /**
     * Stops the canvas and saves the game state.
     */
    public void destroyApp (boolean unconditional) {
    	gameCanvas.stopAnimation();
        
        persistState();
        
    } // destroyApp


    private void persistState() {
        // Nothing is saved while the main menu (23) is shown or was left for a screen of its own.
        if (gameCanvas.prevState == SolitaireCanvas.MAIN_MENU || gameCanvas.gameState == SolitaireCanvas.MAIN_MENU) return;

	      // prevState becomes the state being saved; commandAction reads it to choose between a
	      // new deal and the main menu after a background change.
	      gameCanvas.prevState = gameCanvas.gameState;
	
	       try {
	    		// Save errors are printed rather than rethrown, and the close below runs
	    		// regardless.
	    		saveGameState();
	    	} catch (RecordStoreException e) {
	    		System.out.println("5" + e.toString());
	    	} catch (Exception e) {
	    		System.out.println("9" + e.toString());
	    	}
	     
	       try {
	    		// Closing clears the static handle and flag, so the next read or save reopens the
	    		// store.
	    		closeRecordStore();
	    	} catch (RecordStoreException e) {
	    		System.out.println("6" + e.toString());
	    	} catch (Exception e) {
	    		System.out.println("10" + e.toString());
	    	}
	 
    }
    
    /**
     * Quits the app closing the record store.
     */
    public final void quit () {
        // destroyApp saves first, then notifyDestroyed tells the platform the MIDlet has ended.
        destroyApp(false);
        notifyDestroyed();
    }

    
    private void setState(int newState) {
        gameCanvas.gameState = newState;
    }


    /**
     * Shows an info dialog on this game.
     *
     * @param textKey     the text of the dialog
     * @param dialogType  the kind of dialog
     */
    public final void showDialog (String textKey, int dialogType) {
        messageScreen = new HelpScreen(this, textKey, dialogType);
        Display.getDisplay(this).setCurrent (messageScreen);
    }

    public final void flashScreen() {
    	// Does nothing unless the game canvas is the current screen.
    	if (!Display.getDisplay(this).getCurrent().equals(gameCanvas)) return;

    	setState(17);

		gameCanvas.repaint();
		// serviceRepaints makes the paint for state 17 finish before the calling thread sleeps for
		// three seconds.
		gameCanvas.serviceRepaints();

		try {
			Thread.sleep(3000); 
		} catch (InterruptedException ie) 	{	}
    }
    
    /**
     * Reports whether record 1 splits into at least 20 colon-separated fields. Open and read
     * errors are swallowed and leave an empty string to test; only a failing split becomes an
     * exception.
     */
    private boolean hasSavedRecord() throws Exception {
    	
    	String initStr = "";
		if (!recordStoreOpen) try { openOrCreateStore(); } catch (Exception e) {  }
		try {  
			initStr = readRecord();
		} catch (Exception e) {  }
		Vector fields;
		try {
			fields =  SolitaireCanvas.split(initStr, ":");
		} catch (Exception e) { 
			throw new Exception("");
		}
		if (fields == null || fields.size() < 20) return false;
		
		return true;
    }
    

    
    
    /**
     * Restores a game from record 1 into the canvas using saveGameState's positions; fields 2 to
     * 10 are not read back.
     */
    protected final void loadGameState() throws Exception {
    	String initStr = "";
		if (!recordStoreOpen) try { openOrCreateStore(); } catch (Exception e) { System.out.println(e.toString()); }
		try { initStr = readRecord(); } catch (Exception e) { System.out.println(e.toString()); }
		Vector fields =  SolitaireCanvas.split(initStr, ":");
		
		gameCanvas.gameState= Integer.parseInt( fields.elementAt(0).toString() );
		// The state parsed from field 0 is immediately replaced, so a loaded game always starts in
		// GAME_CARDS.
		gameCanvas.gameState = SolitaireCanvas.GAME_CARDS; // new deal

		gameCanvas.kingSelected = parseBoolean( fields.elementAt(1).toString() );
		gameCanvas.won = parseBoolean( fields.elementAt(38).toString() );
		
		gameCanvas.selectedX = Integer.parseInt( fields.elementAt(11).toString() );
		gameCanvas.selectedY = Integer.parseInt( fields.elementAt(12).toString() );
		gameCanvas.drawCount = Integer.parseInt( fields.elementAt(13).toString() );
		// Grids use gridToString's rows|cols|row format, while piles use the semicolon format of
		// cardsToString.
		gameCanvas.hiddenCards = stringToGrid( fields.elementAt(14).toString() );
		gameCanvas.visibleCards = stringToGrid( fields.elementAt(15).toString() );
		
		gameCanvas.drawnCards = stringToCards( fields.elementAt(16).toString() );
		gameCanvas.stockPile = stringToCards( fields.elementAt(17).toString() );
	    gameCanvas.discardPile = stringToCards( fields.elementAt(18).toString() );

		// A foundation whose label field is absent or "null" keeps whatever the canvas already
		// holds in that slot rather than being cleared.
		for (int i = 0; i < 4; i++) {
		 	// Each foundation takes two fields, its label at 40+2i and its cards at 41+2i, so
		 	// foundation 2 uses fields 44 and 45. An empty foundation is labelled "null".
		 	if (40 + (i << 1) < fields.size() && fields.elementAt(40 + (i << 1) ).toString().compareTo("null") != 0) {
		 		String f = fields.elementAt(40 + (i << 1) ).toString();
		 		
		 		Vector foundationPile = new Vector (13);
		 		// The new Vector holds the label at index 0 followed by the cards, which is the
		 		// layout saveGameState expects when it strips index 0.
		 		gameCanvas.foundations[i] = foundationPile;
		 		
			 	gameCanvas.foundations[i].addElement(f);
			 	Vector temp = stringToCards( fields.elementAt(40 + (i << 1) + 1).toString() ); 
			 	for (int j = 0; j < temp.size(); j++)
			 		gameCanvas.foundations[i].addElement( temp.elementAt(j));
		 	}
		 }
		if (fields == null || fields.size() < 20) {
			
			throw new Exception("");
		}
    }
    

    
    /**
     * Saves the current game state, scores and settings to the record store.
     */
    protected final void saveGameState() throws Exception {
        String toStore;
        
        // Nothing is written while the canvas is in state 14.
        if (gameCanvas.gameState == 14) return;
        
	    if (!recordStoreOpen) try { openOrCreateStore(); } catch (Exception e) { System.out.println(e.toString()); }
	    
        // general game state
        toStore = gameCanvas.gameState + ":" + gameCanvas.kingSelected + ":" + gameCanvas.undoable + ":" + gameCanvas.undoType + ":" + gameCanvas.undoFromX + ":" + gameCanvas.undoFromY + ":" + gameCanvas.undoToX + ":" + gameCanvas.undoToY + ":" + gameCanvas.undoCount + ":" + gameCanvas.turnedCard + ":" + false  + ":" + gameCanvas.selectedX + ":" + gameCanvas.selectedY + ":" + gameCanvas.drawCount + ":";
        // The string so far holds fields 0 to 13: state, king selection, undo details, turned
        // card, a constant false at 10, the selection and draw count; fields 14 to 18 follow here.
        toStore += gridToString( gameCanvas.hiddenCards ) + ":";
        toStore += gridToString( gameCanvas.visibleCards ) + ":";
        toStore += cardsToString( gameCanvas.drawnCards ) + ":";
        toStore += cardsToString( gameCanvas.stockPile ) + ":";
        toStore += cardsToString( gameCanvas.discardPile ) + ":";
        // This is field 19; field 20 is the bank and field 21 the date, which run does not read.
        toStore += gamesPlayed + ":";
        toStore += SolitaireCanvas.bank + ":";
        
        
    
		toStore += SolitaireCanvas.currentDate() + ":";
		
		// Scores fill exactly five fields (22 to 26): three scores, for example, are followed by
		// two "null" pads, and more than five are cut to five.
		int count = gameCanvas.scoreValues.size();
		if (count > 5)
			count = 5;
		for (int i = 0; i < count; i++) {
			if (gameCanvas.scoreValues.elementAt(i) != null) 
				toStore += gameCanvas.scoreValues.elementAt(i) + ":";
			else
				toStore += "null" + ":";
		}
		if (gameCanvas.scoreValues.size() < 5) {
			for (int i = 0; i < (5 - gameCanvas.scoreValues.size()); i++) {
				toStore += "null" + ":";
			}
		}
		
		// Names use the scores' count, so name i lines up with score i; their padding depends on
		// the names list's own size.
		for (int i = 0; i < count; i++) {			
			if (gameCanvas.scoreNames.elementAt(i) != null) 
				toStore += gameCanvas.scoreNames.elementAt(i) + ":";
			else
				toStore += "null" + ":";

 		}
		if (gameCanvas.scoreNames.size() < 5) {
			for (int i = 0; i < (5 - gameCanvas.scoreNames.size()); i++) {
				toStore += "null" + ":";
			}
		}
			
		
		toStore += savedFlag + ":";
		toStore += gameCanvas.wins + ":";
		toStore += gameCanvas.losses + ":";
		toStore += gameCanvas.streak + ":";
		toStore += gameCanvas.bestStreak + ":";
		toStore += gameCanvas.selectedScore + ":";
		toStore += gameCanvas.won + ":";
		// This is field 39; foundations start at field 40 with two fields each.
		toStore += SolitaireCanvas.colorIndex + ":";
		
		 for (int i = 0; i < gameCanvas.foundations.length; i++) {
		 	if (gameCanvas.foundations[i] != null) {
			 	String label = gameCanvas.foundations[i].elementAt(0).toString();
			 	toStore += label + ":";
			 	// Removes the label from the live foundation so cardsToString sees only cards,
			 	// then puts it back.
			 	gameCanvas.foundations[i].removeElementAt(0);
			 	toStore += cardsToString(gameCanvas.foundations[i] ) + ":";
			 	gameCanvas.foundations[i].insertElementAt(label, 0);
		 	} else {
		 		// An empty slot keeps its two fields, so each foundation loads into its own slot.
		 		toStore += "null" + ":" + ":";
		 	}
		 }
		 // Adds one "null" field for each foundation slot the canvas lacks below four.
		 for (int i = 4 - gameCanvas.foundations.length; i > 0; i--) {
		 	toStore += "null" + ":";
		 }
		
		// Drops the trailing colon so no empty final field is stored.
		toStore = toStore.substring(0, toStore.length() - 1);
		
        try {       	
        	// A next record ID above 1 means a record was added before, so record 1 is
        	// overwritten; in a fresh store, addRecord creates record 1.
        	if (recordStoreOpen && recordStore.getNextRecordID() > 1) {
             	setRecord(1, toStore);
             } else {
             	addRecord(toStore);
             }
        } catch (RecordStoreException e) {
			throw new Exception("test e " + e.toString());
        }  
       
    }


    /**
     * Opens only when no handle is held, creating the store if absent, so repeated calls reuse the
     * same handle.
     */
    private static void openRecordStore() throws RecordStoreException {
        if (recordStore == null) {
            recordStore = RecordStore.openRecordStore("sltr_bd17", true);
        }
    }


    /**
     * The flag is set before the attempt and cleared on failure. If the retry fails too, the
     * method returns with the flag false and recordStore still null.
     */
    private static void openOrCreateStore() {
        recordStoreOpen = true;
        try {
            openRecordStore();
        } catch (RecordStoreException e) {
			recordStoreOpen = false;
        }
        
		// see if there were problems
        if (!recordStoreOpen) {
            // try once more from scratch
			try {
				// Deleting discards all saved data before the store is recreated empty.
				RecordStore.deleteRecordStore("sltr_bd17");
				openRecordStore();
				recordStoreOpen = true;

			} catch (RecordStoreException e) {
				return;
			}
                   
        }
    }


    /**
     * Closes the record store.
     *
     * @throws RecordStoreException if the record store cannot be closed
     */
    protected static void closeRecordStore() throws RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            recordStore = null;
            recordStoreOpen = false;
        }
    }


    /**
     * Adds new Record to Record Store.
     *
     * @param data String that should be saved
     */
    private static void addRecord (String data) throws RecordStoreException {		

        // Null or empty data adds an empty record instead.
        if (data != null && data.length() != 0) {
            byte[] bytes = data.getBytes();
            recordStore.addRecord(bytes, 0, bytes.length);
        } else {
            recordStore.addRecord(null, 0, 0);
        }
	}


    /**
     * Sets record 1 in the Record Store. The record must already exist.
     *
     * @param id   not used, record 1 is always set
     * @param data String that replaces existing data set
     */
    private static void setRecord (int id, String data) throws RecordStoreException {
       if (data != null && data.length() != 0) {
            byte[] bytes = data.getBytes();
            recordStore.setRecord(1, bytes, 0, bytes.length);
        } else {
            recordStore.setRecord(1, EMPTY_RECORD, 0, 0);
        }
    }


    /**
     * Reads a record from the RecordStore and returns it's value.
     *
     * @return whatever is in the record store at entry 1
     *
     */
    private static String readRecord () throws RecordStoreException {
        String result;
        byte[] resultBuf;
        // getRecord throws if record 1 does not exist; a null or empty record yields an empty
        // string.
        if ((resultBuf = recordStore.getRecord(1)) != null && resultBuf.length != 0) {
            result = new String(resultBuf);
        } else {
            // was null or empty
            result = "";
        }
        return result;

    } // readRecord


    /**
     * Joins card names (rank then suit, matching cardsByName keys) with semicolons, so a ten of
     * hearts and an ace of clubs give "10hearts;Aclubs"; a null or empty pile gives "".
     */
    private String cardsToString(Vector cards) {
    	
    	String s = "";
    	if (cards == null || cards.size() == 0) return "";
    	
    	for (int i = 0; i < cards.size(); i++) {
    		Vector v = (Vector) cards.elementAt(i);
    		s += CardDeck.getRank(v) + CardDeck.getSuit(v) + ";";
    	}
    	s = s.substring(0, s.length() - 1);
    	return s;
    }
    
    protected static boolean parseBoolean (Object o) {
        // Only the exact text "true" gives true; anything else, including "True", gives false.
        if (o.toString().compareTo("true") == 0) return true;
        return false;
    }
    
    private Vector stringToCards(String s) {
    	Vector v = new Vector (8);
    	// An empty field yields an empty pile without calling split.
    	if (s.compareTo("") == 0) return v;
    	v = SolitaireCanvas.split(s,";");
    	
    	Vector cards = new Vector(8);
    	Vector card;
    	for (int i = 0; i < v.size(); i++) {
    		// A name missing from the table adds a null entry.
    		card = (Vector) CardDeck.cardsByName.get(v.elementAt(i));
    		cards.addElement(card);
    	}
    	
    	return cards;
    }
    
    public static Image loadImage (String fileName) {
		Image img = null;
		try {
				img = Image.createImage(fileName);
				
		} catch (IOException e) {
		}
		return img;
    }

    /**
     * Writes rows|columns followed by one |-separated group per row, with cells joined by
     * semicolons and "null" for empty ones; the column count comes from the last row. A 2 by 2
     * grid holding only the ten of hearts at the top left gives "2|2|10hearts;null|null;null".
     */
    private String gridToString(Vector[][] grid) {
    	String s = "";
    	
    	if (grid == null || grid.length == 0) return "";
    	s = grid.length + "|" + grid[grid.length-1].length;
    	for (int i = 0; i < grid.length; i++) {
    		s += "|";
    		for (int j = 0; j < grid[i].length; j++) {
    			if (grid[i][j] != null) {
	    			Vector v = grid[i][j];
	    			s += CardDeck.getRank(v) + CardDeck.getSuit(v) + ";";
    			} else
    				s += "null" + ";";
    		}
    		s = s.substring(0, s.length() - 1);
    	}
    	
    	return s;
    }

    /**
     * Reverses gridToString: the first two parts size the array and are removed, and each
     * remaining part fills one row; "null" cells stay null.
     */
    private Vector[][] stringToGrid(String s) {
    	Vector[][] grid;
    	
    	Vector v = SolitaireCanvas.split(s,"|");
    	grid = new Vector[ Integer.parseInt( v.elementAt(0).toString() )][Integer.parseInt( v.elementAt(1).toString() )];
    	v.removeElementAt(0);
    	v.removeElementAt(0);
    	
    	for (int i = 0; i < v.size(); i++) {
    		Vector tmp = SolitaireCanvas.split(v.elementAt(i).toString(),";");
    		for (int j = 0; j < tmp.size(); j++) {
    			String rs = tmp.elementAt(j).toString();	
    			if (rs.compareTo("null") != 0 ) {
    				Vector card = (Vector) CardDeck.cardsByName.get(rs);
    				grid[i][j] = card;
    			}
    		}
    	}
    	
    	return grid;
    	
    }
    
    

	
	/* 
	 * Command handling method for the background menu
	 * 
	 */
	 public synchronized void commandAction(Command c, Displayable d) {

		// Only commands from the background list are handled.
		if (d == backgroundMenu) {  // background menu
			 
			System.out.println("com " + c.getLabel());		 

		     // Back changes nothing and falls through to showing the canvas.
		     if (c == backCommand) {  // user hit "Back" on the background menu
		     } else // selected background
		     {
		    	 // The background is dropped only when the old index is below colorCount; card
		    	 // faces are always dropped and reloaded below if the new choice has images.
		    	 if (SolitaireCanvas.colorIndex < SolitaireCanvas.colorCount) gameCanvas.background = null;
		    	 gameCanvas.cardFace = null;
		    	 gameCanvas.cardFaceAlt = null;
		    	 
		    	 
		    	 SolitaireCanvas.colorIndex = backgroundMenu.getSelectedIndex();

		    	 // An index below colorCount names its images by index plus one, so the first
		    	 // entry loads /s1_back.png, /s1_card.png and /s1_card2.png.
		    	 if (backgroundMenu.getSelectedIndex() < SolitaireCanvas.colorCount) {
			    	 gameCanvas.background = loadImage("/s" + (backgroundMenu.getSelectedIndex() + 1) + "_back.png");
			    	 gameCanvas.cardFace = loadImage("/s" + (backgroundMenu.getSelectedIndex() + 1) + "_card.png");
			    	 gameCanvas.cardFaceAlt = loadImage("/s" + (backgroundMenu.getSelectedIndex() + 1) + "_card2.png");
		    	 }
		    	 
		    	// A game in progress redeals after the change; from the main menu, or once
		    	// bankCleared is set, the main menu is shown again.
		    	if (gameCanvas.prevState != SolitaireCanvas.MAIN_MENU && gameCanvas.bankCleared == false) 
		    		gameCanvas.gameState = SolitaireCanvas.GAME_CARDS; // new deal
		    	else
		    		gameCanvas.gameState = SolitaireCanvas.MAIN_MENU;
			    	 
		     }
		     
		     
			Display.getDisplay(this).setCurrent(gameCanvas);
			
		} // if displayable == backgroundMenu
		
	} // command action
	

}
