import javax.microedition.lcdui.Font;

/**
 * A helper interface containing the set of Fonts used in the game.
 *
 */
public interface Fonts {

    /** a small title font */
    Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** a general purpose font */
    Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** a general purpose small font */
    Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** a font for labels */
    Font labelFont = createLabelFont();

    /**
     * The label font is medium monospace plain, the same size and face as defaultFont.
     */
    static Font createLabelFont() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
}
