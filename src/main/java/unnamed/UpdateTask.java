package unnamed;

public final class UpdateTask extends GameLoop {
    private MenuCanvas menu;

    public UpdateTask(MenuCanvas menu) {
        this.menu = menu;
    }

    public final void init() {
        start();
    }

    public final void tick() {
        menu.paintFrame();
        delay(50L);
    }

}
