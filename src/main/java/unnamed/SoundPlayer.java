/*
 * Plays a melody on a worker thread: each row of three values becomes a Note, and run plays the
 * notes in order, sleeping to fill each step's duration, then clears the worker. isRunning and
 * awaitFinish read the worker reference. After run ends, both report no activity and start creates
 * a new thread.
 */
package unnamed;

import java.util.Vector;

public final class SoundPlayer implements Runnable {
    private Thread worker;
    private Vector steps;
    private static int NOTE_A = 69;
    private static int NOTE_C_SHARP = 73;
    private static int NOTE_D = 74;
    private static int NOTE_E = 76;
    private static int NOTE_F_SHARP = 78;
    private static int NOTE_G = 79;
    private static int SEMITONES_OCTAVE = 12;
    public static int[][] introMelody;
    public static int[][] alertMelody;
    public static int[][] moveMelody;
    public static int[][] keyMelody;

    public SoundPlayer(int[][] melody) {
        if (melody == null) {
            return;
        }

        this.steps = new Vector();
        this.addSteps(melody);
    }

    private void addSteps(int[][] melody) {
        for(int i = 0; i < melody.length; ++i) {
            // Only the first three values of each row are used.
            this.addStep(new int[]{melody[i][0], melody[i][1], melody[i][2]});
        }

    }

    private void addStep(int[] step) {
        Note note = new Note(step[0], step[1], step[2]);
        this.steps.addElement(note);
    }

    private Note stepAt(int index) {
        return (Note)this.steps.elementAt(index);
    }

    private void playStep(int index) {
        this.stepAt(index).play();
    }

    public final void start() {
        if (this.worker == null) {
            this.worker = new Thread(this);
        }

        this.worker.start();
    }

    private void waitForStep(int index) {
        long startTime = System.currentTimeMillis();
        this.playStep(index);
        long elapsed;
        // Adds 100 ms to the time spent in play. For example, a duration of 125 and a 5 ms play
        // give 105, so it sleeps 20 ms, while a play of 25 ms or more skips the sleep.
        if ((elapsed = System.currentTimeMillis() - startTime + 100L) < this.stepAt(index).duration) {
            try {
                Thread.sleep(this.stepAt(index).duration - elapsed);
            } catch (InterruptedException e) {
            }
        }

    }

    public final void run() {
        for(int i = 0; i < this.steps.size(); ++i) {
            this.waitForStep(i);
        }

        // Cleared so that isRunning turns false and the next start builds a fresh thread.
        this.worker = null;
    }

    public final boolean isRunning() {
        // Copied into a local so the null check and the call use the same reference while run may
        // clear the field.
        Thread thread = this.worker;
        return thread == null ? false : thread.isAlive();
    }

    public final void awaitFinish() {
        Thread thread = this.worker;
        if (thread == null) {
            return;
        }

        try {
            thread.join();
        } catch (InterruptedException e) {
        }

    }

    static {
        // Subtracting SEMITONES_OCTAVE lowers a note by one octave. The intro's last step has 250
        // instead of 125 in its second value, and moveMelody and keyMelody are short cues of three
        // steps and one step.
        introMelody = new int[][]{{NOTE_A, 125, 99}, {NOTE_D - SEMITONES_OCTAVE, 125, 99}, {NOTE_E - SEMITONES_OCTAVE, 125, 99}, {NOTE_A - SEMITONES_OCTAVE, 125, 99}, {NOTE_F_SHARP - SEMITONES_OCTAVE, 250, 99}};
        alertMelody = new int[][]{{NOTE_G, 125, 100}, {NOTE_D + SEMITONES_OCTAVE, 125, 100}, {NOTE_C_SHARP + SEMITONES_OCTAVE, 125, 100}, {NOTE_D + SEMITONES_OCTAVE, 125, 100}};
        moveMelody = new int[][]{{NOTE_D - SEMITONES_OCTAVE, 125, 100}, {NOTE_F_SHARP - SEMITONES_OCTAVE, 125, 100}, {NOTE_A, 125, 100}};
        keyMelody = new int[][]{{NOTE_A + SEMITONES_OCTAVE, 125, 100}};
    }
}
