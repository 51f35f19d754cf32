package unnamed;

/**
 * Default text colours of a Dialog or Menu2: the text colour, the outline colour and the outline
 * mode (0 plain, 1 shadow, 2 outline, as in TextRenderer.drawString).
 */
public class TextStyle {
    public final int color;
    public final int outlineColor;
    public final byte mode;

    public TextStyle(int color, int outlineColor, byte mode) {
        this.color = color;
        this.outlineColor = outlineColor;
        this.mode = mode;
    }
}
