/*
 * Draws one image with its center at half the stored width and half the stored height; the
 * constructor takes height before width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CenteredImage {
    private Image image;
    private int height;
    private int width;

    public CenteredImage(Image image, int height, int width) {
        this.image = image;
        this.height = height;
        this.width = width;
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.image, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
