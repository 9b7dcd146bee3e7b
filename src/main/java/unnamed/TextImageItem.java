/*
 * One element of a horizontal row, painted either as an image (kind 0) or as white text in a
 * shared small font. paint returns the x coordinate just past the element, so callers can place
 * items one after another. Kind 0 either loads its image from the text as a resource path or takes
 * a supplied image. Clearing visible skips drawing but still returns the advanced x, so the row
 * layout keeps the space.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextImageItem {
    private String text = "";
    public boolean visible = true;
    private int kind;
    private Image image;
    /**
     * Shared by all items; fontHeight exposes its height for sizing rows.
     */
    private static Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public TextImageItem(String text, int kind) {
        this.init(text, kind);
    }

    public TextImageItem(Image image) {
        this.kind = 0;
        this.image = image;
    }

    // Kind 0 treats the text as an image resource path
    private void init(String text, int kind) {
        this.kind = kind;
        this.text = text;
        if (this.kind == 0) {
            this.loadImage();
        }

    }

    public final void setImage(Image image) {
        this.kind = 0;
        this.image = image;
    }

    public final int paint(Graphics graphics, int x, int y, int height) {
        return this.kind == 0 ? this.paintImage(graphics, x, y, height) : this.paintText(graphics, x, y);
    }

    public static int fontHeight() {
        return labelFont.getHeight();
    }

    private int paintImage(Graphics graphics, int x, int y, int height) {
        if (this.visible) {
            // Drawn 1 pixel in from x and centered on the row's vertical middle.
            graphics.drawImage(this.image, x + 1, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        return x + this.image.getWidth();
    }

    private void loadImage() {
        try {
            this.image = Image.createImage(this.text);
        } catch (IOException e) {
        }

    }

    private int paintText(Graphics graphics, int x, int y) {
        // Font and color are restored afterwards, so the caller's Graphics state is unchanged.
        Font previousFont = graphics.getFont();
        if (this.visible) {
            graphics.setFont(labelFont);
            int previousColor = graphics.getColor();
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.text, x + 1, y, Graphics.LEFT | Graphics.TOP);
            graphics.setFont(previousFont);
            graphics.setColor(previousColor);
        }

        // Example: text 40 pixels wide painted at x 10 returns 50; the 1-pixel inset is not added.
        return x + labelFont.stringWidth(this.text);
    }
}
