package unnamed;

import java.util.TimerTask;

/**
 * Задание таймера, вызывающее периодическую обработку у соединения.
 */
public final class TimeoutTask extends TimerTask
{
    //соединение, которое обслуживает задание
    private SocketClient game = null;

    //методы - интерфейс класса

    /**
     * Создать корректное задание таймаута.
     * @param g Соединение для обработки.
     */
    public TimeoutTask(SocketClient g)
    {
        //сохранить соединение
        game = g;
    }

    /**
     * Запустить реализацию.
     */
    public final void run()
    {
        game.sendPingIfIdle();
    }
}
