/*
 * Builds a 52-card deck and shuffles it once during construction. Each card is a six-element
 * Vector holding suit, rank, value, order, color and image, and every card is registered in a
 * shared table under its rank-plus-suit name. dealCard then hands cards out in shuffled order
 * through a static index, so each new CardDeck resets both the dealing position and the name table
 * for all users. The static getters read card fields by position, so they depend on the element
 * order that makeCard uses.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CardDeck {
	
	/**
	 * Filled in suit order clubs, diamonds, hearts, spades, each suit as 2 to 10 then J, Q, K, A;
	 * shuffle later rearranges this array in place.
	 */
	private Vector[] cards = new Vector[52];
	
	private Vector[] shuffledCards;
	
	/**
	 * Static, so dealing position is shared by every CardDeck and restarts at 0 whenever one is
	 * constructed.
	 */
	private static int nextIndex;
		
	public static Hashtable cardsByName;
	
	// This random number generator is used to
	// shuffle the deck
	private Random random = new Random();
	
	
	
    public CardDeck () {
    	
    	nextIndex = 0;
    	// Rebuilt on every construction; keys are rank followed by suit, such as "10hearts" or
    	// "Qspades".
    	cardsByName = new Hashtable(52);
		String[] suits = {"clubs", "diamonds", "hearts", "spades"};
		// Matched to suits by index: clubs and spades get color 1, diamonds and hearts color 0.
		int[] colors = {1, 0, 0, 1};
		
		// Images are numbered in creation order, so clubs use 1 to 13 (2 to 10 as 1 to 9, then J,
		// Q, K, A), diamonds use 14 to 26, and so on.
		int imageNumber = 1;
		int j = 0;
		for (int i = 0; i < suits.length; i++) {	
			// Load separate images
			Image card = null;
			// card is not reset on each pass, so a failed load leaves it holding the previous
			// card's image, or null for the first card of a suit.
			for (int k = 2; k <= 10; k++) {
				
				try {
					card = Image.createImage("/cards/"+ (imageNumber++) +".png");
				} catch (IOException e) {
					System.out.println("Image IO exception " + e.toString() + "\n");
				}
				
				String rank = "" + k;
				Vector v = makeCard(suits[i], rank, k, k, colors[i], card);
				
				cards[j] = v;
				cardsByName.put( "" + k + suits[i], v );
				j++;
			}
			
			Image card2 = null;
			try {
				card2 = Image.createImage("/cards/"+ (imageNumber++) +".png");
			} catch (IOException e) {
				System.out.println("Image IO exception " + e.toString() + "\n");
			}
			// Face cards share value 10 but keep distinct orders 11, 12 and 13; the ace has value
			// and order 1.
			Vector jack = makeCard(suits[i], "J", 10, 11, colors[i], card2);
			cards[j++] = jack;
			
			
			card2 = null;
			try {
				card2 = Image.createImage("/cards/"+ (imageNumber++) +".png");
			} catch (IOException e) {
				System.out.println("Image IO exception " + e.toString() + "\n");
			}
			Vector queen = makeCard(suits[i], "Q", 10, 12, colors[i], card2);
			cards[j++] = queen;

			
			card2 = null;
			try {
				card2 = Image.createImage("/cards/"+ (imageNumber++) +".png");
			} catch (IOException e) {
				System.out.println("Image IO exception " + e.toString() + "\n");
			}
			Vector king = makeCard(suits[i], "K", 10, 13, colors[i], card2);
			cards[j++] = king;

			
			card2 = null;
			try {
				card2 = Image.createImage("/cards/"+ (imageNumber++)+".png");
			} catch (IOException e) {
				System.out.println("Image IO exception " + e.toString() + "\n");
			}
			Vector ace = makeCard(suits[i], "A", 1, 1, colors[i], card2);
			cards[j++] = ace;
			
			cardsByName.put( "J" + suits[i], jack);
			cardsByName.put( "Q" + suits[i], queen);
			cardsByName.put( "K" + suits[i], king);
			cardsByName.put( "A" + suits[i], ace);
		}
		
		// shuffle draws from cards in place, leaving that array scrambled afterwards.
		shuffledCards = shuffle(cards);
    }
    
    private static Vector makeCard(String suit, String rank, int value, int order, int color, Image
    	image) {
    	Vector v = new Vector (4);
    	v.addElement ( suit);
    	v.addElement(rank);
    	v.addElement(new Integer(value));
    	v.addElement( new Integer(order));
    	v.addElement( new Integer(color));
    	
    	v.addElement( image);
    	
    	return v;
	}
    
    

/**
* Shuffle the deck by repeatedly taking a random card
* from the remaining cards and moving the last
* remaining card into its place.
*/   
    private Vector[] shuffle (Vector[] cards) {
    	int i = 52;
    	int j = 0;
    	Vector[] c = new Vector[52];
    	
    	while (i > 0) {
    		int n = i;

    		// Take a random card from the remaining ones
    		int k = (int) ((random.nextInt() & 0xffffffffL) * n >> 32);
    		c[j] =  cards[k];
    		// Moving the last remaining card into slot k keeps the undrawn cards in cards[0..i-2]
    		// for the next pass.
    		cards[k] = cards[i - 1];
    		i--;
    		j++;
    	}
    	
    	return c;
    }
    
    protected static Image getCardImage( Vector card) {
    	return (Image) card.elementAt(5);
    }

/**
* Return the next card from the deck.
*/    
    public final Vector dealCard() {
    	// There is no bounds check, so a 53rd call throws ArrayIndexOutOfBoundsException.
    	return shuffledCards[nextIndex++];
    }


	public static int getValue(Vector card) {

		// Reads element 3, which makeCard fills with the order, so a jack gives 11, a king 13 and
		// an ace 1.
		return Integer.parseInt( card.elementAt(3).toString());
	}
	
	public static String getSuit(Vector card ) {
		return (String) card.elementAt(0);
	}

	public static String getRank(Vector card) {
		return (String) card.elementAt(1);
	}
}
