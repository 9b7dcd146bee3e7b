package unnamed;

import java.util.TimerTask;

/**
 * Задание таймера, вызывающее периодическую обработку у соединения.
 */
public final class TimeoutTask extends TimerTask
{
    //соединение, которое обслуживает задание
    private SocketClient client = null;

    //методы - интерфейс класса

    /**
     * Создать корректное задание таймаута.
     * @param client Соединение для обработки.
     */
    public TimeoutTask(SocketClient client)
    {
        //сохранить соединение
        this.client = client;
    }

    /**
     * Запустить реализацию.
     */
    public final void run()
    {
        // Runs on the Timer's background thread each time the schedule fires, not on the UI
        // thread.
        client.sendPingIfIdle();
    }
}
