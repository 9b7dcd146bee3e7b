package unnamed;

import java.util.Vector;

/**
 * Элементы полосы под игровым полем: картинки и надписи.
 */
public class ResourceLoader
{
    //высота полосы, которая остаётся свободной под доской
    private static final int reservedHeight = 18;

    //загруженные элементы полосы по порядку вывода
    protected Vector items = new Vector();

    /**
     * Высота полосы под доской.
     * @return Высота в пикселях.
     */
    public static int getReservedHeight()
    {
        return reservedHeight;
    }

    /**
     * Загрузить элемент полосы.
     * @param path Путь к картинке или текст надписи.
     * @param kind 0 - картинка, иначе надпись.
     * @return Загруженный элемент.
     */
    public final TextImageItem loadItem(String path, int kind)
    {
        TextImageItem item = new TextImageItem(path, kind);
        items.addElement(item);
        return item;
    }
}
