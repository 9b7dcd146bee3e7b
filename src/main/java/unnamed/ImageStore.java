package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageStore {
    private Image[] images = new Image[0];

    /**
     * Load the image from specified path and append
     * to the store if loaded
     *
     */

    public final int addFromPath(String name) {
        Image image;
        if ((image = loadImage(name)) != null) {
            appendImage(image);
        }
        return images.length - 1;
    }

    private void appendImage(Image image) {
        // The array grows by exactly one per append, copying every existing entry.
        Image[] all = new Image[images.length + 1];
        for (int i = 0; i < images.length; i++) {
            all[i] = images[i];
        }
        all[images.length] = image;

        images = all;
    }

    /**
     * Appends an image and returns it's id
     */

    public final int addImage(Image image) {
        appendImage(image);
        return images.length - 1;
    }

    /**
     * Load the image from specified path
     */
    private static Image loadImage(String name) {
        Image image = null;
        try {
            // A load failure is swallowed and reported as null.
            image = Image.createImage(name);
        } catch (IOException ie) {
        }

        return image;
    }

    /**
     * Returns loaded image by it's id
     *
     */
    public final Image getImage(int id) {
        // id must come from addImage or addFromPath. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return images[id];
    }
}
