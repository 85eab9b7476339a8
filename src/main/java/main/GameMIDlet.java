/*
 * Starts and runs the game. The constructor registers this MIDlet in Utils, builds the GameCanvas
 * and starts a thread whose run method executes the canvas loop and destroys the application once
 * that loop returns. startApp and pauseApp only forward to GameCanvas and ScreenTransition.
 * getInfo copies values from Edition into the public static strings, which hold "null" until it is
 * called.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.Edition;
import unnamed.GameCanvas;
import unnamed.Utils;
import unnamed.ScreenTransition;

public class GameMIDlet
extends MIDlet
implements Runnable {
    GameCanvas canvas;
    public static Edition mQQSms;
    // 通信部分 二代码计费 基站号 短信基站号 短信终端号 自由短信 自由基站 频道列表 首选频道 次选频道 qq群
    public static String SmsCode1 = "null";
    public static String SmsCode2 = "null";
    public static String SmsDest1 = "null";
    public static String SmsDest2 = "null";
    public static String Term = "null";
    public static String FreeCode = "null";
    public static String FreeDest = "null";
    public static String InterChannel = "null";
    public static String ChannelFirst = "null";
    public static String ChannelSecond = "null";
    public static String QQ = "null";
    /**
     * Each pair returned by getSmsInfo or getFreeInfo is split the same way: index 0 goes to a
     * code field and index 1 to the matching destination field.
     */
    public static final void getInfo() {
        String[] temp = Edition.getSmsInfo(1);
        SmsCode1 = temp[0];
        SmsDest1 = temp[1];
        temp = Edition.getSmsInfo(2);
        SmsCode2 = temp[0];
        SmsDest2 = temp[1];
        Term = Edition.getTerm();
        temp = Edition.getFreeInfo();
        FreeCode = temp[0];
        FreeDest = temp[1];
        InterChannel = Edition.getInterChannel();
        ChannelFirst = Edition.getChannelFirst();
        ChannelSecond = Edition.getChannelSecond();
        QQ = Edition.getQq();
    }
    

public GameMIDlet() {
        Utils.midlet = this;
        this.canvas = new GameCanvas();
        new Thread(this).start();
    }

    public void startApp() {
        GameCanvas.start();
    }

    public void pauseApp() {
        ScreenTransition.clear();
        GameCanvas.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    public void run() {
        this.canvas.loop();
        this.destroyApp(true);
    }
}
