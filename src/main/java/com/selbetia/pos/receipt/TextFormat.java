/*
 * A changeable holder for one piece of formatted text: its kind, alignment, size and font style,
 * plus text, hint, subtitle and footer strings. The enum fields start as Text, Center, Medium and
 * Regular. The strings stay null until they are set.
 */
package com.selbetia.pos.receipt;

public class TextFormat {
    public enum TextKind { Text }
    public enum TextSize { Small, Medium, Large }
    public enum FontStyle { Regular, Bold, Italic }
    public enum TextAlignment { Left, Center, Right, TwoWaySplit, ThreeWaySplit, ThreeWaySplitCentered }

    private TextKind type = TextKind.Text;
    private TextAlignment alignment = TextAlignment.Center;
    private TextSize size = TextSize.Medium;
    private FontStyle style = FontStyle.Regular;
    private String text;
    private String hint;
    /**
     * There is no setter for this field, so getSubtitle returns null on every instance.
     */
    private String subtitle;
    private String footer;

    /**
     * type can be set but has no getter here.
     */
    public void setType(TextKind newType) {
        this.type = newType;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(TextAlignment newAlignment) {
        this.alignment = newAlignment;
    }

    public TextSize getSize() {
        return size;
    }

    public void setSize(TextSize size) {
        this.size = size;
    }

    public FontStyle getStyle() {
        return style;
    }

    public void setStyle(FontStyle style) {
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
