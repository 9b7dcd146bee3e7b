package unnamed;

/**
 * Сообщение о состоянии соединения для мидлета.
 */
public final class ConnectionMessage
{
    public String text;

    public ConnectionMessage(String text)
    {
        this.text = text;
    }
}
