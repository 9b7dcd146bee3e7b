package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Полоса под доской: иконка хода и иконка нового сообщения чата.
 */
public final class OverlayPanel extends ResourceLoader
{
    //экран, внизу которого рисуется полоса
    private Canvas canvas;

    public OverlayPanel(Canvas canvas, BoardScreen screen)
    {
        this.canvas = canvas;
    }

    /**
     * Создать иконку хода, она рисуется первой.
     * @param image Начальная картинка.
     * @return Элемент иконки.
     */
    public final TextImageItem createTurnIcon(Image image)
    {
        TextImageItem item = new TextImageItem(image);
        items.insertElementAt(item, 0);
        return item;
    }

    /**
     * Нарисовать полосу со всеми элементами.
     * @param g Графический контекст.
     */
    public final void drawOverlay(Graphics g)
    {
        int height = getReservedHeight();
        int y = canvas.getHeight() - height;
        int x = 0;

        for(int i = 0; i < items.size(); i++)
        {
            x = ((TextImageItem)items.elementAt(i)).paint(g, x, y, height);
        }
    }
}
