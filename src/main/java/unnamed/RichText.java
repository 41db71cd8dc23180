package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped, colour-tagged message text. Markup:
 *
 * <ul>
 *   <li><code>#NN</code> inserts a fixed-width gap</li>
 *   <li><code>^N</code> sets the alignment; 2 centres each text segment,
 *       any other value shifts it by {@code indent}</li>
 *   <li><code>*N</code> switches the text colour to palette entry N</li>
 *   <li><code>&amp;</code> forces a line break</li>
 *   <li>character code 3 inserts a marker entry</li>
 *   <li>text up to and including a second <code>$</code> becomes one
 *       special segment; parsing of tags stops there</li>
 * </ul>
 */
public final class RichText {
	private Vector segments;
	/** Scratch list that the layout pass builds; it then replaces
	 *  {@code segments} and is dropped. */
	private Vector lineSegments;
	private int maxWidth;
	private int lineWidth;
    /** Pixel offset added to text segments that are not centred. */
    public int indent;
	/** Total laid-out height in pixels. */
	public int totalHeight;
    /** Width of the gap inserted by a <code>#NN</code> tag. */
    private static int spaceWidth;
    private static Font font;
    /** Baseline of the active font, used as the line height. */
    public static int baseline;

    static {
        spaceWidth = 15;
        font = UiConfig.smallFont;
        baseline = font.getBaselinePosition();
    }
    /**
     * Empty RichText - segments and lineSegments will be populated by
     * {@link #parse(String, int)}.
     */
    public RichText() {
        this.indent = 0;
        this.segments = new Vector();
        if (this.lineSegments == null) {
            this.lineSegments = new Vector();
        }
    }
    /**
     * Tokenise {@code text} into segments and lay them out for the given
     * wrap width.
     *
     * @param text   markup string
     * @param width  pixel wrap width
     */
    public static RichText parse(String text, int width) {
        RichText rt = new RichText();
        rt.maxWidth = width;
        if (rt.lineSegments == null) {
            rt.lineSegments = new Vector();
        }
        rt.lineSegments.removeAllElements();
        rt.segments.removeAllElements();
        int last = 0;
        boolean firstLiteral = false;
        int i;
        for (i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '#') {
                if (i + 2 < text.length() && Character.isDigit(text.charAt(i + 1)) && Character.isDigit(text.charAt(i + 2))) {
                    if (last < i) {
                        rt.segments.addElement(new MenuEntry(text.substring(last, i)));
                    }
                    rt.segments.addElement(new MenuEntry((byte)0, Byte.parseByte(text.substring(i + 1, i + 3))));
                    i += 2;
                    last = i + 1;
                }
            }
            else if (text.charAt(i) == '^') {
                if (i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
                    if (last < i) {
                        rt.segments.addElement(new MenuEntry(text.substring(last, i)));
                    }
                    rt.segments.addElement(new MenuEntry((byte)4, Byte.parseByte(text.substring(i + 1, i + 2))));
                    ++i;
                    last = i + 1;
                }
            }
            else if (text.charAt(i) == '*') {
                if (i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
                    if (last < i) {
                        rt.segments.addElement(new MenuEntry(text.substring(last, i)));
                    }
                    rt.segments.addElement(new MenuEntry((byte)2, Byte.parseByte(text.substring(i + 1, i + 2))));
                    ++i;
                    last = i + 1;
                }
            }
            else if (text.charAt(i) == '&') {
                rt.segments.addElement(new MenuEntry(text.substring(last, i)));
                rt.segments.addElement(new MenuEntry((byte)5, (byte)0));
                rt.totalHeight += RichText.baseline;
                last = i + 1;
            }
            else if (text.charAt(i) == '\u0003') {
                rt.segments.addElement(new MenuEntry(text.substring(last, i)));
                rt.segments.addElement(new MenuEntry((byte)6, (byte)0));
                last = i + 1;
            }
            else if (text.charAt(i) == '$') {
                if (firstLiteral) {
                    rt.segments.addElement(new MenuEntry(text.substring(last, i + 1), (byte)7));
                    last = i + 1;
                    break;
                }
                firstLiteral = true;
            }
        }
        if (last < text.length()) {
            rt.segments.addElement(new MenuEntry(text.substring(last, text.length())));
        }
        rt.layout();
        return rt;
    }

    private static Font fontFor(byte code) {
        if (code == 0) {
            return UiConfig.smallFont;
        }
        if (code == 1) {
            return UiConfig.mediumFont;
        }
        return UiConfig.largeFont;
    }

    /**
     * Rebuild {@code segments} for the current font/maxWidth. Text entries
     * are word-wrapped through {@link #wrapText}; other entries are copied
     * through. The result is built in {@code lineSegments}, then promoted to
     * {@code segments}.
     */
    private void layout() {
        this.lineWidth = 0;
        this.totalHeight = 0;
        if (this.lineSegments == null) {
            return;
        }
        for (int length = this.segments.size(), i = 0; i < length; ++i) {
            final MenuEntry menuEntry = (MenuEntry)this.segments.elementAt(i);
            if (menuEntry.kind == 3) {
                RichText.font = fontFor(menuEntry.value);
                RichText.baseline = RichText.font.getBaselinePosition();
                this.lineSegments.addElement(menuEntry);
            }
            else if (menuEntry.kind == 5) {
                this.lineWidth = 0;
                this.lineSegments.addElement(menuEntry);
                this.totalHeight += RichText.baseline;
            }
            else if (menuEntry.kind == 1 || menuEntry.kind == 7) {
                this.wrapText(menuEntry.label, this.maxWidth - this.lineWidth, RichText.font, menuEntry.kind);
            }
            else if (menuEntry.kind == 0) {
                if (this.maxWidth - this.lineWidth < RichText.spaceWidth) {
                    this.lineSegments.addElement(new MenuEntry((byte)5, (byte)0));
                    this.totalHeight += RichText.baseline;
                    this.lineWidth = RichText.spaceWidth;
                }
                else {
                    this.lineWidth += RichText.spaceWidth;
                }
                this.lineSegments.addElement(menuEntry);
            }
            else {
                this.lineSegments.addElement(menuEntry);
            }
        }
        this.totalHeight += RichText.baseline;
        this.lineSegments.addElement(new MenuEntry((byte)5, (byte)0));
        this.segments = this.lineSegments;
        this.lineSegments = null;
    }

    private void wrapText(String string, int availableWidth, Font font, byte code) {
        nextPiece:
        while (string != null) {
            int stringWidth = font.stringWidth(string);
            if (this.lineWidth + stringWidth < this.maxWidth) {
                this.lineWidth += stringWidth;
                this.lineSegments.addElement(new MenuEntry(string, code));
                return;
            }
            for (int i = 0; i < string.length(); i++) {
                if (font.substringWidth(string, 0, i + 1) >= availableWidth) {
                    if (i == 0) {
                        // Nothing fits on the current line: start a new one and retry
                        this.lineSegments.addElement(new MenuEntry((byte)5, (byte)0));
                        this.totalHeight += RichText.baseline;
                        this.lineWidth = 0;
                        availableWidth = this.maxWidth;
                        continue nextPiece;
                    }
                    this.lineSegments.addElement(new MenuEntry(string.substring(0, i)));
                    this.lineSegments.addElement(new MenuEntry((byte)5, (byte)0));
                    this.totalHeight += RichText.baseline;
                    this.lineWidth = 0;
                    if (i < string.length()) {
                        string = string.substring(i, string.length());
                        availableWidth = this.maxWidth;
                        continue nextPiece;
                    }
                    return;
                }
            }
            return;
        }
    }
    public final int draw(Graphics graphics, int initX, int initY) {
        int startX = initX;
        int x = initX;
        int y = initY;
        graphics.setFont(RichText.font);
        int horizontalAlignment = 0;
        graphics.setColor(16777215);
        int length = this.segments.size();
        for (int j = 0; j < length; ++j) {
            final MenuEntry menuEntry;
            if ((menuEntry = (MenuEntry)this.segments.elementAt(j)).kind == 1) {
                int stringWidth = RichText.font.stringWidth(menuEntry.label);
                int segmentStart = x;
                if (horizontalAlignment == 2) {
                    x += ((this.maxWidth - stringWidth) >> 1);
                }
                if (horizontalAlignment != 2) {
                    x += this.indent;
                }
                graphics.drawString(menuEntry.label, x, y, 0);
                x = segmentStart + stringWidth;
            }
            else if (menuEntry.kind == 0) {
                x += RichText.spaceWidth;
            }
            else if (menuEntry.kind == 2) {
                graphics.setColor(Palette.colors[menuEntry.value]);
            }
            else if (menuEntry.kind == 5) {
                y += RichText.baseline;
                x = startX;
            }
            else if (menuEntry.kind == 3) {
                RichText.font = fontFor(menuEntry.value);
                graphics.setFont(RichText.font);
                RichText.baseline = RichText.font.getBaselinePosition();
            }
            else if (menuEntry.kind == 4) {
                horizontalAlignment = menuEntry.value;
            }
        }
        return y;
    }

}
