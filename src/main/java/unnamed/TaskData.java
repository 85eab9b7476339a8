/*
 * Holds one quest read from a resource file and drives the quest list and detail screens. load
 * parses the binary layout, in a fixed order, into the public arrays. nextStep walks through
 * steps: a value under 50 becomes currentStep, and 50 or more sets currentCount to the value minus
 * 50. The static methods share cursor, scrollOffset and selected with SpriteRegistry.tasks.
 * handleInput fills messageBox and stores selected before it switches screens, and drawDetail then
 * reads that selected task.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskData
{
    public byte giver;
    public byte receiver;


    public String[][] choices;
    public String[][] rewards;

    public int[] groups;
    public String[][][] stages;
    private String title, summary, hint, description;

    public byte[] ids;
    public short[] values;

    public byte[] steps;

    public byte stepIndex;
    public boolean done;
    public byte extra;

    public byte kind;
    public byte currentStep;
    public byte currentCount;
    public static int rowHeight, rowWidth, rowPitch, visibleRows;
    private static int cursor, scrollOffset;
    private static int selected;
    public static ScrollText messageBox;
    
    /**
     * A read failure is printed and the partly filled task is still returned, so callers always
     * get a TaskData rather than null.
     */
    public static TaskData load(String name) {
        TaskData task = new TaskData();
        try {
            Utils.stream = Utils.openStream("/" + name);
            
            task.kind = Utils.stream.readByte();
            
            task.giver = Utils.stream.readByte();
            
            // Counts are signed bytes, so each list holds at most 127 entries.
            byte length = Utils.stream.readByte();
            task.choices = new String[length][3];
            
            for (int i = 0; i < length; i++) {
                task.choices[i][0] = Utils.stream.readUTF();
                task.choices[i][1] = Utils.stream.readUTF();
                task.choices[i][2] = Utils.stream.readUTF();
            }
            
            task.receiver = Utils.stream.readByte();
            
            length = Utils.stream.readByte();
            task.rewards = new String[length][3];
            
            for (int i = 0; i < length; i++) {
                task.rewards[i][0] = Utils.stream.readUTF();
                task.rewards[i][1] = Utils.stream.readUTF();
                task.rewards[i][2] = Utils.stream.readUTF();
            }
            
            length = Utils.stream.readByte();
            task.groups = new int[length];
            task.stages = new String[length][][];
            
            for (int i = 0; i < length; i++) {
                byte group = Utils.stream.readByte();
                byte stageCount = Utils.stream.readByte();
                task.groups[i] = group;
                // stageCount sets how many stage rows follow in the later loop, so the two passes
                // must stay in this order.
                task.stages[i] = new String[stageCount][3];
            }
            
            for (int i = 0; i < task.stages.length; i++) {
                for (int j = 0; j < task.stages[i].length; j++) {
                    task.stages[i][j][0] = Utils.stream.readUTF();
                    task.stages[i][j][1] = Utils.stream.readUTF();
                    task.stages[i][j][2] = Utils.stream.readUTF();
                }
            }
            
            // The file stores description before hint. handleInput later shows summary,
            // description and hint in that order.
            task.title = Utils.stream.readUTF();
            task.summary = Utils.stream.readUTF();
            task.description = Utils.stream.readUTF();
            task.hint = Utils.stream.readUTF();
            
            // ids and values are parallel arrays: entry i is read as a byte id followed by a
            // short.
            length = Utils.stream.readByte();
            task.ids = new byte[length];
            task.values = new short[length];
            
            for (int i = 0; i < length; i++) {
                task.ids[i] = Utils.stream.readByte();
                task.values[i] = Utils.stream.readShort();
            }
            
            length = Utils.stream.readByte();
            task.steps = new byte[length];
            
            for (int i = 0; i < length; i++) {
                task.steps[i] = Utils.stream.readByte();
            }
            
            task.stepIndex = 0;
            // The first step is decoded the same way as in nextStep. For example, 53 sets
            // currentCount to 3 and leaves currentStep at 0, while 7 sets currentStep to 7. A file
            // with zero steps makes steps[0] throw, and the catch absorbs it.
            if (task.steps[0] < 50) {
                task.currentStep = task.steps[0];
            } else {
                task.currentCount = (byte) (task.steps[0] - 50);
            }
            
            Utils.stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }



    /**
     * Both fields are zeroed first so that only the one matching the new step is set. stepIndex
     * indexes steps directly, so callers must not advance past the last entry.
     */
    public final void nextStep() {
        this.stepIndex++;
        this.currentStep = 0;
        this.currentCount = 0;
        
        if (this.steps[this.stepIndex] < 50) {
            this.currentStep = this.steps[this.stepIndex];
        } else {
            this.currentCount = (byte) (this.steps[this.stepIndex] - 50);
        }
    }
    

public static void handleInput() {
        // While GameEngine's inputLock is positive, all keys are ignored.
        if (GameEngine.getInstance().inputLock > 0) {
            return;
        }
        
        if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            if (SpriteRegistry.tasks[cursor] != null) {
                if (SpriteRegistry.tasks[cursor] == null) {
                    GameEngine.getInstance().showMessage("\u4efb\u52a1\u672a\u5f00\u542f!");
                    return;
                }
                // A multi-step task still on its first step, whose current step equals the giver,
                // counts as not started, so its details stay hidden.
                if (SpriteRegistry.tasks[cursor].steps.length > 1 && SpriteRegistry.tasks[cursor].stepIndex == 0 && SpriteRegistry.tasks[cursor].currentStep == SpriteRegistry.tasks[cursor].giver) {
                    GameEngine.getInstance().showMessage("\u4efb\u52a1\u672a\u5f00\u542f!");
                    return;
                }
                // The detail text is the summary, description and hint separated by blank lines.
                // selected is stored before switching to screen 15, where drawDetail reads it.
                TaskData.messageBox.setText(SpriteRegistry.tasks[cursor].summary + "\n\n" + SpriteRegistry.tasks[cursor].description + "\n\n" + SpriteRegistry.tasks[cursor].hint);
                TaskData.selected = cursor;
                GameCanvas.setScreen(15);
            } else {
                GameEngine.getInstance().showMessage("\u4efb\u52a1\u672a\u5f00\u542f!");
            }
        } else if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.setScreen(14);
        } else if (GameCanvas.isKeyPressed(4100)) {
            // scrollOffset is the highlighted row in the visible window, clamped to 0..visibleRows
            // - 1, and cursor is the task index, clamped to 0..20. Moving both together keeps the
            // first visible index, cursor - scrollOffset, fixed until the highlight reaches a
            // window edge. Example: with visibleRows 5, cursor 4 and offset 4, one more increment
            // gives cursor 5 and offset 4, so the window now starts at task 1.
            if (--TaskData.scrollOffset < 0) {
                TaskData.scrollOffset = 0;
            }
            if (--TaskData.cursor < 0) {
                TaskData.cursor = 0;
            }
        } else if (GameCanvas.isKeyPressed(8448)) {
            if (++TaskData.scrollOffset > visibleRows - 1) {
                TaskData.scrollOffset = visibleRows - 1;
            }
            if (++TaskData.cursor > 20) {
                TaskData.cursor = 20;
            }
        }
    }

    public static void draw(Graphics g) {
        g.setColor(658970);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(14342874);
        g.drawRect(8, 20, GameCanvas.width - 16, GameCanvas.height - 40 - GameEngine.getInstance().images[2].getHeight());
        g.drawImage(GameEngine.getInstance().images[19], 15, 10, 20);
        // The scroll bar is sized for 21 entries, the same count as the 0..20 range of cursor.
        Utils.drawScrollBar(g, GameCanvas.width - 20, 40, 6, visibleRows * rowPitch - 4, visibleRows, 21, TaskData.cursor, 14342874);
        for (int i = 0; i < visibleRows; ++i) {
            g.drawRect(15, 40 + i * rowPitch, rowWidth, rowHeight);
        }
        // The marker image sits on row scrollOffset; row j shows task j + cursor - scrollOffset.
        g.drawImage(GameEngine.getInstance().images[18], 20, 45 + scrollOffset * rowPitch, 20);
        Utils.setFontSize(8);
        for (int j = 0; j < visibleRows; ++j) {
            // A missing task, or one that fails the not-started test used in handleInput, is
            // listed as "????".
            if (SpriteRegistry.tasks[j + cursor - scrollOffset] == null) {
                // (rowPitch - fontHeight) >> 1 centres the text in its row; for example, pitch 30
                // and font height 16 give an offset of 7.
                Utils.drawString(g, "????", 25 + GameEngine.getInstance().images[18].getWidth(), 40 + j * rowPitch + (rowPitch - Utils.fontHeight >> 1), 16777215, 16777215, 0);
            } else if (SpriteRegistry.tasks[j + cursor - scrollOffset].steps.length > 1 && SpriteRegistry.tasks[j + cursor - scrollOffset].stepIndex == 0 && SpriteRegistry.tasks[j + cursor - scrollOffset].currentStep == SpriteRegistry.tasks[j + cursor - scrollOffset].giver) {
                Utils.drawString(g, "????", 25 + GameEngine.getInstance().images[18].getWidth(), 40 + j * rowPitch + (rowPitch - Utils.fontHeight >> 1), 16777215, 16777215, 0);
            } else {
                Utils.drawString(g, SpriteRegistry.tasks[j + cursor - scrollOffset].title, 25 + GameEngine.getInstance().images[18].getWidth(), 40 + j * rowPitch + (rowPitch - Utils.fontHeight >> 1), 16777215, 16777215, 0);
            }
        }
    }

    /**
     * Shows the task stored in selected: its title, the giver and receiver names looked up in
     * GameEngine.names by their byte ids, a completion tag when done is set, and the messageBox
     * text filled by handleInput.
     */
    public static void drawDetail(Graphics g) {
        g.setColor(658970);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(16777215);
        g.drawRect(10, 10, GameCanvas.width - 20, 75);
        g.drawLine(15, 35, GameCanvas.width - 15, 35);
        g.drawRect(10, 95, GameCanvas.width - 20, GameCanvas.height - 105 - GameEngine.getInstance().images[2].getHeight());
        Utils.setFontSize(8);
        Utils.drawString(g, SpriteRegistry.tasks[TaskData.selected].title, 15, 10 + (25 - Utils.fontHeight >> 1), 16777215, 0, 0);
        Utils.drawString(g, "\u53d1\u5e03\u4eba:  " + GameEngine.names[SpriteRegistry.tasks[TaskData.selected].giver], 15, 35 + (25 - Utils.fontHeight >> 1), 16777215, 0, 0);
        Utils.drawString(g, "\u63a5\u6536\u4eba:  " + GameEngine.names[SpriteRegistry.tasks[TaskData.selected].receiver], 15, 60 + (25 - Utils.fontHeight >> 1), 16777215, 0, 0);
        if (SpriteRegistry.tasks[TaskData.selected].done) {
            Utils.drawString(g, "[\u5df2\u5b8c\u6210]", GameCanvas.width - 15 - Utils.stringWidth("[\u5df2\u5b8c\u6210]"), 35 + (25 - Utils.fontHeight >> 1), 7470884, 7470884, 0);
        }
        TaskData.messageBox.paint(g, 15, 105);
    }
}
