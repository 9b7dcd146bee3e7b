/*
 * Game-loop tick that calls paintFrame on the GameScreen and then delay(50L).
 */
package unnamed;

public final class UpdateTask extends GameLoop {
    private GameScreen menu;

    public UpdateTask(GameScreen menu) {
        this.menu = menu;
    }

    public final void tick() {
        menu.paintFrame();
        delay(50L);
    }

}
