/*
 * Holds one tone's pitch, length and volume and plays it with Manager.playTone, silently skipping
 * the tone if MediaException is thrown.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Одна нота мелодии.
 */
public final class Note
{
    private int note;
    public long duration;
    private int volume;

    public Note(int note, int duration, int volume)
    {
        this.note = note;
        this.duration = duration;
        this.volume = volume;
    }

    public final void play()
    {
        try
        {
            // The long duration is cast to int milliseconds for playTone.
            Manager.playTone(note, (int)duration, volume);
        }
        catch(MediaException e)
        {
            //звук недоступен, игра продолжается без него
        }
    }
}
