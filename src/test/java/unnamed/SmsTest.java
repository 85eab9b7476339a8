/*
 * Drives the SMS purchase screens end to end. With no connection set, Connector.open throws, so
 * every order in test a ends in state 3 and nothing changes. Test b sets a Sending connection,
 * after which orders reach state 2 and the money, revive and full version take effect. Name order
 * makes a run before b, and the connection stays set in Connector's static field afterwards. Order
 * progress is read from SmsOrder's state field, and each wait polls for it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javay.microedition.io.Connector;

/**
 * SMS purchases: every send ends unpaid with the stand-in; a test's own sending connection makes
 * them take effect.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {

    /** A connection that sends: it keeps every message. */
    static final class Sending implements MessageConnection {
        /**
         * Holds every message passed to send, in order. Test b polls its size to know that an
         * order's second message has gone.
         */
        final Vector sent = new Vector();

        public Message newMessage(String type) {
            // A minimal text message that only stores its address and payload; it has no
            // timestamp.
            return new TextMessage() {
                private String address, text;

                public String getAddress() {
                    return address;
                }

                public void setAddress(String to) {
                    address = to;
                }

                public Date getTimestamp() {
                    return null;
                }

                public String getPayloadText() {
                    return text;
                }

                public void setPayloadText(String payload) {
                    text = payload;
                }
            };
        }

        public Message newMessage(String type, String address) {
            return newMessage(type);
        }

        /**
         * Every message counts as one segment, receive yields nothing and listeners are ignored,
         * since the tests only send.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() {
            return null;
        }

        public void send(Message message) {
            sent.addElement(message);
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    /**
     * SmsOrder.state is read as a boxed Byte, then widened to int.
     */
    private static int orderState() throws Exception {
        return ((Byte) GameDriver.field(SmsOrder.class, "state")).intValue();
    }

    /**
     * Polls until the order reaches the given state. A failed read counts as not there yet.
     */
    private static void waitOrderState(final int state) throws InterruptedException {
        GameDriver.waitFor("order state " + state, new GameDriver.Check() {
            public boolean done() {
                try {
                    return orderState() == state;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /**
     * Menu entry 5 opens the purchase list, screen 2. Index DOWN presses pick the entry and FIRE
     * opens its order screen, 3.
     */
    private static void openPurchase(int index) throws Exception {
        GameDriver.openMenuEntry(5);
        assertEquals(2, GameCanvas.screen);
        for (int i = 0; i < index; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameCanvas.screen);
    }

    @Test
    public void aEveryPurchaseFailsUnpaidAndCancelGoesWhereTheOrderSays() throws Exception {
        GameEngine game = GameDriver.play(99);
        // After a failed order, right soft goes back to the purchase list for entries 0 and 1 and
        // to the main menu for entries 2 and 3.
        int[] cancelTo = {2, 2, 1, 1};
        for (int i = 0; i < 4; i++) {
            openPurchase(i);
            assertEquals(0, orderState());
            GameDriver.press(GameDriver.LEFT_SOFT);
            // With no connection the send fails and the order settles in state 3.
            waitOrderState(3);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            assertEquals(cancelTo[i], GameCanvas.screen);
            if (GameCanvas.screen == 2) {
                // Two more right soft presses leave the purchase list, so the next openPurchase
                // starts from the same place as after entries 2 and 3.
                GameDriver.press(GameDriver.RIGHT_SOFT);
                GameDriver.press(GameDriver.RIGHT_SOFT);
            }
        }
        // Four failed orders leave the starting 1000 in place and item 0 unbought.
        assertEquals(1000, game.money);
        assertTrue(!SmsOrder.isPurchased(0));
    }

    @Test
    public void bWithASendingConnectionMoneyReviveAndTheFullVersionTakeEffect() throws Exception {
        GameEngine game = GameDriver.play(99);
        final Sending sending = new Sending();
        Connector.setConnection(sending);

        // Purchase 2 adds 3000, taking money from 1000 to 4000, and that total is the first int of
        // record 1.
        openPurchase(2);
        GameDriver.press(GameDriver.LEFT_SOFT);
        waitOrderState(2);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, GameCanvas.screen);
        assertEquals(4000, game.money);
        assertEquals("saved", 4000, new DataInputStream(new ByteArrayInputStream(Utils.loadRecord(1))).readInt());

        // Purchase 1 revives the player: hp 1 goes back to the maximum and invincibility starts.
        GameEngine.playerHp = 1;
        openPurchase(1);
        GameDriver.press(GameDriver.LEFT_SOFT);
        waitOrderState(2);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameEngine.playerMaxHp, GameEngine.playerHp);
        assertTrue(game.invincibleTimer > 0);

        openPurchase(0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        waitOrderState(2);
        // Purchase 0 needs a second LEFT_SOFT and a second message. Purchases 2 and 1 sent one
        // each, so the log reaches 4 only when both of purchase 0's messages are sent.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the second message", new GameDriver.Check() {
            public boolean done() {
                return sending.sent.size() == 4;
            }
        });
        waitOrderState(2);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals("activate goes on in the purchase list", 2, GameCanvas.screen);
        assertTrue(SmsOrder.isPurchased(0));
        assertEquals(4, sending.sent.size());

        // Once bought, entry 0 still opens its order screen, but confirming leaves the log at 4,
        // and right soft then goes to the main menu instead of the list.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameCanvas.screen);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals("bought already: nothing is sent", 4, sending.sent.size());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, GameCanvas.screen);
    }
}
