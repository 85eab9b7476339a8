/*
 * Plays a dialogue script in which each row holds text, a portrait number and a side code. start
 * shows row 0, and update moves to the next row whenever the ScrollText box reports that its
 * scroll has finished. draw paints the portrait and a translucent panel at the bottom of the
 * screen. After the last row the single instance is dropped, so getInstance builds a fresh one for
 * the next dialogue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogManager {
    private Placeholder menu; // 未使用
    private ScrollText textBox;
    private String[][] script;
    private int scriptIndex;
    private int photoSide;
    private Image photo;
    public static boolean showing;
    
    private static DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private DialogManager() {
        this.menu = new Placeholder();
        this.textBox = new ScrollText(1, GameCanvas.width - 10, 50, -1, -65536, 0, 0);
        this.textBox.fontId = 8;
    }
    

public final void update() {
        if (textBox.updateScroll()) {
            scriptIndex++;
            // With a 3-row script, finishing row 2 raises scriptIndex to 3, which passes length -
            // 1. The dialogue state is then reset and GameEngine is told through dialogFinished.
            if (scriptIndex > script.length - 1) {
                if (instance != null) {
                    textBox.reset();
                    showing = false;
                    scriptIndex = 0;
                    script = null;
                    instance = null;
                }
                GameEngine.getInstance().dialogFinished();
            } else {
                showLine(script[scriptIndex][0], Integer.parseInt(script[scriptIndex][1]), Integer.parseInt(script[scriptIndex][2]));
            }
        }
    }
    
    public final void start(String[][] script) {
        this.script = script;
        showLine(this.script[0][0], Integer.parseInt(this.script[0][1]), Integer.parseInt(this.script[0][2]));
    }

    private void showLine(String text, int entity, int side) {
        textBox.setText(text);
        // Portrait numbers are 1-based. A value of 0 keeps the previous photo, and n loads image n
        // - 1 from photo.pak, which is unloaded again straight away.
        if (entity != 0) {
            Utils.loadPak("/photo.pak");
            photo = Utils.loadImage(entity - 1);
            Utils.unloadPak();
        }
        this.photoSide = side;
        showing = true;
    }

    public final void draw(Graphics g) {
        int offsetY = GameEngine.softKeysShown ? 30 : 0;
        
        // Side 1 puts the portrait at the left edge and any other nonzero side at the right. Both
        // sit on the screen bottom, raised 30 pixels when soft keys are shown.
        if (photoSide != 0) {
            if (photoSide == 1) {
                Utils.drawImage(g, photo, 0, GameCanvas.height - photo.getHeight() - offsetY, 2);
            } else {
                Utils.drawImage(g, photo, GameCanvas.width - photo.getWidth(), GameCanvas.height - photo.getHeight() - offsetY, 0);
            }
        }
        
        Utils.fillRect(g, 0, GameCanvas.height - 60 - offsetY, GameCanvas.width, 60, -1442840576);
        Utils.drawLine(g, 0, GameCanvas.height - 60 - offsetY, GameCanvas.width, GameCanvas.height - 60 - offsetY, -16382458);
        Utils.drawLine(g, 0, GameCanvas.height - 60 - offsetY + 1, GameCanvas.width, GameCanvas.height - 60 - offsetY + 1, -8355712);
        Utils.drawLine(g, 0, GameCanvas.height - 60 - offsetY + 2, GameCanvas.width, GameCanvas.height - 60 - offsetY + 2, -9342607);
        Utils.drawLine(g, 0, GameCanvas.height - 60 - offsetY + 3, GameCanvas.width, GameCanvas.height - 60 - offsetY + 3, -16382458);
        textBox.paintAt(g, 10, GameCanvas.height - 60 - offsetY, GameCanvas.width - 10, 60, 3);
    }
}
