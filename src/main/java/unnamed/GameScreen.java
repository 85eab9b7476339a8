package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas runs: update once a frame, then paint.
 */
public interface GameScreen {

    /**
     * Called once a frame unless the canvas is paused; paint follows.
     */
    void update();

    void paint(Graphics g);
}
