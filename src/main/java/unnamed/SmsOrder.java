/*
 * Runs a purchase dialog whose confirmation sends a text message and records the progress.
 * selectItem picks an item and builds its payload and prompt. update reads keys each frame and
 * moves a static state byte through prompt, sending, sent, failed, cancelled and leaving. paint
 * draws whatever that state shows, and run sends the message on a worker thread. Per-item send
 * counts and purchase flags live in static arrays that saveState writes to record 2 and loadState
 * reads back. selectItem must run before update or paint, because both index arrays with itemIndex
 * and update uses dialog.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javay.microedition.io.Connector;

import main.GameMIDlet;

public final class SmsOrder implements Runnable {
	
	/**
	 * Destination used by run; it is rebuilt from configuration on every run, then prefixed with
	 * the sms scheme, so the prefix never doubles.
	 */
	private static String destAddress = "init";

	/**
	 * Message body chosen by selectItem; run replaces it only when the destination comes back
	 * empty.
	 */
	private static String payloadText = "init";

	/**
	 * Selected item, 0 to 3; it stays -1 until selectItem is called, so update and paint need a
	 * selection first.
	 */
	private static int itemIndex = -1;

	/**
	 * Created by the first selectItem and reused afterwards; update calls it without a null check.
	 */
	private static ScrollText dialog = null;

	/**
	 * Sends needed per item when the sms type is not 0.
	 */
	private static final byte[] requiredCounts = { 1, 1, 1, 1 };
	/**
	 * Sends needed when the sms type is 0; item 0 then needs two messages and the others need one.
	 */
	private static final byte[] requiredCountsAlt = { 2, 1, 1, 1 };

	/**
	 * Items 0 and 3 stay purchased for good; items 1 and 2 reset their count and can be bought
	 * again.
	 */
	private static final boolean[] oneTime = { true, false, false, true };

	/**
	 * Messages sent so far per item; kept across restarts through record 2.
	 */
	private static byte[] sentCounts = { 0, 0, 0, 0 };

	/**
	 * Purchase flags for one-time items, stored after the counts.
	 */
	private static boolean[] purchased = { false, false, false, false };

	// 0 prompt, 1 sending, 2 sent, 3 send failed, 4 send cancelled, 5 leaving
	private static byte state = 0;
	/**
	 * Prompts used when the sms type is not 0, indexed by itemIndex, with a fifth entry after the
	 * four items.
	 */
	private static final String[] promptsAlt = {
		"\u5f00\u542f\u6b63\u7248\u6fc0\u6d3b\uff0c\u6fc0\u6d3b\u540e\u53ef\u5f00\u542f\u540e\u7eed\u6240\u6709\u5173\u5361\uff0c\u53ea\u9700\u4fe1\u606f\u8d394\u5143\uff0c\u53d1\u9001\u4e00\u6761\u77ed\u4fe14\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Activate
																																						// Full
																																						// Version
		"\u8d2d\u4e70\u539f\u5730\u590d\u6d3b\uff0c\u8d2d\u4e70\u540e\u53ef\u7acb\u5373\u5728\u6b7b\u4ea1\u7684\u5730\u65b9\u6ee1\u8840\u590d\u6d3b\u5e76\u4e14\u4f1a\u65e0\u654c\u4e00\u6bb5\u65f6\u95f4\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u9001\u4e00\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Live
																																																																														// Again
		"\u8d2d\u4e70\u6e38\u620f\u5e01\uff0c\u8d2d\u4e70\u540e\u53ef\u7acb\u5373\u83b7\u5f97\u6e38\u620f\u5e013000G\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u9001\u4e00\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Game
																																										// Money
		"\u8d2d\u4e70\u5f39\u836f\u65e0\u9650\uff0c\u8d2d\u4e70\u540e\u4fbf\u53ef\u6446\u8131\u6218\u6597\u4e2d\u5f39\u836f\u8017\u5c3d\u7684\u5c34\u5c2c\uff0c\u6240\u6709\u6b66\u5668\u5747\u6ca1\u6709\u5b50\u5f39\u9650\u5236\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u9001\u4e00\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Endless
																																																																																													// Ammo
		"\u60a8\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u6b64\u8ba1\u8d39\u70b9" // (purchased)
	};
	/**
	 * Prompts for sms type 0, in the same order as promptsAlt.
	 */
	private static final String[] prompts = {
		"\u5f00\u542f\u6b63\u7248\u6fc0\u6d3b\uff0c\u6fc0\u6d3b\u540e\u53ef\u5f00\u542f\u540e\u7eed\u6240\u6709\u5173\u5361\uff0c\u53ea\u9700\u4fe1\u606f\u8d394\u5143\uff0c\u53d1\u90012\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Activate
																																					// Full
																																					// Version
		"\u8d2d\u4e70\u539f\u5730\u590d\u6d3b\uff0c\u8d2d\u4e70\u540e\u53ef\u7acb\u5373\u5728\u6b7b\u4ea1\u7684\u5730\u65b9\u6ee1\u8840\u590d\u6d3b\u5e76\u4e14\u4f1a\u65e0\u654c\u4e00\u6bb5\u65f6\u95f4\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Live
																																																																														// Again
		"\u8d2d\u4e70\u6e38\u620f\u5e01\uff0c\u8d2d\u4e70\u540e\u53ef\u7acb\u5373\u83b7\u5f97\u6e38\u620f\u5e013000G\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Game
																																										// Money
		"\u8d2d\u4e70\u5f39\u836f\u65e0\u9650\uff0c\u8d2d\u4e70\u540e\u4fbf\u53ef\u6446\u8131\u6218\u6597\u4e2d\u5f39\u836f\u8017\u5c3d\u7684\u5c34\u5c2c\uff0c\u6240\u6709\u6b66\u5668\u5747\u6ca1\u6709\u5b50\u5f39\u9650\u5236\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe12\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09", // Endless
																																																																																													// Ammo
		"\u60a8\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u6b64\u8ba1\u8d39\u70b9" // (purchased)
	};

	/**
	 * Reloads from storage before answering, so the flag matches the saved record; if no record
	 * exists the in-memory value stands. itemIdx must be 0 to 3.
	 */
	public static boolean isPurchased(int itemIdx) {
		loadState();
		return purchased[itemIdx];
	}

	/**
	 * Sets the item and refreshes saved progress, then builds the payload. For sms type 0 the
	 * GameMIDlet fields and fixed codes are joined with single spaces; otherwise the first element
	 * of getSmsInfo for the item's slot is used.
	 */
	public final void selectItem(int idx) {
		itemIndex = idx;

		loadState();

		switch (itemIndex) {
			case 0:
				payloadText = (SmsConfig.getSmsType() == 0 ? GameMIDlet.SmsCode2 + " " + "163" + " " + "002" + " " + "Z600" + " " + GameMIDlet.ChannelFirst + " " + GameMIDlet.ChannelSecond + " " + GameMIDlet.InterChannel + " " + GameMIDlet.Term + " " + GameMIDlet.QQ + " " + "01" + " " + "01" + " " + "Z600" : GameMIDlet.mQQSms.getSmsInfo(1, 0)[0]);
				break;
			case 1:
				payloadText = (SmsConfig.getSmsType() == 0 ? GameMIDlet.SmsCode2 + " " + "163" + " " + "002" + " " + "Z600" + " " + GameMIDlet.ChannelFirst + " " + GameMIDlet.ChannelSecond + " " + GameMIDlet.InterChannel + " " + GameMIDlet.Term + " " + GameMIDlet.QQ + " " + "03" + " " + "02" + " " + "Z600" : GameMIDlet.mQQSms.getSmsInfo(2, 0)[0]);
				break;
			case 2:
				payloadText = (SmsConfig.getSmsType() == 0 ? GameMIDlet.SmsCode2 + " " + "163" + " " + "002" + " " + "Z600" + " " + GameMIDlet.ChannelFirst + " " + GameMIDlet.ChannelSecond + " " + GameMIDlet.InterChannel + " " + GameMIDlet.Term + " " + GameMIDlet.QQ + " " + "06" + " " + "03" + " " + "Z600" : GameMIDlet.mQQSms.getSmsInfo(3, 0)[0]);
				break;
			case 3:
				// Item 3 reuses item 1's codes and slot 2 here, while run reads its destination
				// from slot 3.
				payloadText = (SmsConfig.getSmsType() == 0 ? GameMIDlet.SmsCode2 + " " + "163" + " " + "002" + " " + "Z600" + " " + GameMIDlet.ChannelFirst + " " + GameMIDlet.ChannelSecond + " " + GameMIDlet.InterChannel + " " + GameMIDlet.Term + " " + GameMIDlet.QQ + " " + "03" + " " + "02" + " " + "Z600" : GameMIDlet.mQQSms.getSmsInfo(2, 0)[0]);
				break;
		}

		// The dialog is sized from the screen size at its first use only.
		if (dialog == null) {
			dialog = new ScrollText(0, GameCanvas.screenWidth - 20,
					GameCanvas.screenHeight - 30, -1, -16777216, 0, 0);
			dialog.fontSize = 3;
		}
		// Resetting to 0 clears any result screen left over from an earlier purchase.
		state = 0;
		String dialogText = SmsConfig.getSmsType() == 0 ? prompts[itemIndex] : promptsAlt[itemIndex];
		dialog.setText(dialogText);
	}

	/**
	 * Writes the four counts as bytes and then the four flags as booleans, eight bytes in all.
	 * loadState reads in the same order, so the two loops must stay in step. An IOException is
	 * swallowed and nothing is saved.
	 */
	private static void saveState() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream di = new DataOutputStream(bo);
		try {
			int i;
			for (i = 0; i < sentCounts.length; i++) {
				di.writeByte(sentCounts[i]);
			}
			for (i = 0; i < purchased.length; i++) {
				di.writeBoolean(purchased[i]);
			}
			di.close();

			final byte[] data = bo.toByteArray();
			bo.close();
			Utils.saveRecord(2, data);
		} catch (final IOException e) {
		}
	}

	/**
	 * Returns false and leaves the arrays untouched when record 2 is missing. A record shorter
	 * than eight bytes throws partway through, after earlier entries were already overwritten, and
	 * also returns false.
	 */
	private static boolean loadState() {
		final byte[] input = Utils.loadRecord(2);
		if (input == null) {
			return false;
		}

		try {
			final DataInputStream inputstream = new DataInputStream(
					new ByteArrayInputStream(input));
			int i;
			for (i = 0; i < sentCounts.length; i++) {
				sentCounts[i] = inputstream.readByte();
			}
			for (i = 0; i < purchased.length; i++) {
				purchased[i] = inputstream.readBoolean();
			}
			inputstream.close();
			return true;
		} catch (final IOException e) {
		}

		return false;
	}

	/**
	 * Called each frame. Starting a send spawns a thread running run, which sets state 1 and then
	 * 2, 3 or 4. Leaving sets state 5 and either hands control to GameCanvas directly or breaks
	 * out to the final setScreen(1).
	 */
	public final void update() {
		dialog.updateScroll();

		switch (state) {
			case 0:

				// A one-time item that is already bought offers only the key tested with 131072,
				// which breaks out to setScreen(1).
				if (oneTime[itemIndex] && purchased[itemIndex]) {
					if (GameCanvas.isKeyPressed(131072)) {
						state = 5;
						break;
					}
					return;
				}

				// The worker sets state to 1 only once it reaches its try block.
				if (GameCanvas.isKeyPressed(65536)) {
					final Thread spr = new Thread(this);
					spr.start();
					return;
				}

				// Cancelling returns items 0 and 1 through setState(2) and items 2 and 3 through
				// setScreen(1).
				if (GameCanvas.isKeyPressed(131072)) {
					state = 5;
					switch (itemIndex) {
						case 0:
							GameCanvas.setState(2);
							break;
						case 1:
							GameCanvas.setState(2);
							break;
						case 2:
							GameCanvas.setScreen(1);
							break;
						case 3:
							GameCanvas.setScreen(1);
							break;
					}
					return;
				}

				return;
			// While sending, keys are ignored until the worker sets a result.
			case 1:
				return;
			case 2:

				// Completion compares the count with the table for the current sms type. Example:
				// with type 0, item 0 needs 2. After one send the count is 1, so the send-again
				// branch below runs; after the second send it is 2 and this branch runs.
				if (sentCounts[itemIndex] >= (SmsConfig.getSmsType() == 0 ? requiredCountsAlt[itemIndex] : requiredCounts[itemIndex])) {
					if (GameCanvas.isKeyPressed(131072)) {
						state = 5;

						// One-time items set and save their flag. Item 0 then calls activate(2)
						// and returns, and item 3 breaks out to setScreen(1).
						if (oneTime[itemIndex]) {
							purchased[itemIndex] = true;
							saveState();

							if (itemIndex == 0) {
								GameEngine.getInstance().activate(2);
								return;
							}
							if (itemIndex == 3) {
								break;
							}
							return;
						}

						// Repeatable items restart their count at 0, so a later purchase needs
						// fresh sends. They grant their reward, then save both the game and the
						// counts before leaving.
						sentCounts[itemIndex] = 0;
						if (itemIndex == 1) {
							GameEngine.getInstance().revive();
						} else if (itemIndex == 2) {
							GameEngine.getInstance().addMoney(3000);

						}
						GameEngine.getInstance().save();
						saveState();
						break;
					}
					return;
				}

				// When not enough messages have gone out yet, the same key sends the next one.
				if (GameCanvas.isKeyPressed(65536)) {
					final Thread spr = new Thread(this);
					spr.start();
					return;
				}

				if (GameCanvas.isKeyPressed(131072)) {
					state = 5;
					// Saving here keeps the partial count, so a later visit resumes from it.
					saveState();
					switch (itemIndex) {
						case 0:
							GameCanvas.setState(2);
							break;
						case 1:
							GameCanvas.setState(2);
							break;
						case 2:
							GameCanvas.setScreen(1);
							break;
						case 3:
							GameCanvas.setScreen(1);
							break;
					}
					return;
				}

				return;
			case 3:

				// State becomes 1 before the thread starts, so the next frame does not enter this
				// retry branch again.
				if (GameCanvas.isKeyPressed(65536)) {
					state = 1;
					final Thread spr = new Thread(this);
					spr.start();
					return;
				}

				if (GameCanvas.isKeyPressed(131072)) {
					state = 5;
					switch (itemIndex) {
						case 0:
							GameCanvas.setState(2);
							break;
						case 1:
							GameCanvas.setState(2);
							break;
						case 2:
							GameCanvas.setScreen(1);
							break;
						case 3:
							GameCanvas.setScreen(1);
							break;
					}
					return;
				}

				return;
			// After a refused send, leaving is the only option offered.
			case 4:
				if (GameCanvas.isKeyPressed(131072)) {
					state = 5;
					switch (itemIndex) {
						case 0:
							GameCanvas.setState(2);
							break;
						case 1:
							GameCanvas.setState(2);
							break;
						case 2:
							GameCanvas.setScreen(1);
							break;
						case 3:
							GameCanvas.setScreen(1);
							break;
					}
					return;
				}

				return;
			default:
				return;
		}
		// Reached only through a break: from a bought one-time item's screen, or after a completed
		// purchase of item 3 or a repeatable item.
		GameCanvas.setScreen(1);
	}

	/**
	 * Static and driven only by state, itemIndex and the arrays; it first clears the whole screen.
	 */
	public static void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		switch (state) {
			case 0:

				if (oneTime[itemIndex] && purchased[itemIndex]) {
					// Centres the text horizontally because subtraction binds before the shift: a
					// width of 240 and a text width of 60 give x = 90.
					Utils.drawString(g, "\u5df2\u7ecf\u8d2d\u4e70",
							GameCanvas.screenWidth - Utils.stringWidth("\u5df2\u7ecf\u8d2d\u4e70") >> 1,
							(GameCanvas.screenHeight >> 1) - Utils.fontHeight - 2, 16777215, 16777215, 0);
					g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5,
							Graphics.RIGHT | Graphics.BOTTOM);
					return;
				}

				dialog.paint(g, 0, 0);
				g.drawString("\u53d1\u9001", 5, GameCanvas.screenHeight - 5, Graphics.LEFT
						| Graphics.BOTTOM);
				g.drawString("\u53d6\u6d88", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5,
						Graphics.RIGHT | Graphics.BOTTOM);
				return;
			case 1:
				g.setColor(16777215);
				// frameCount modulo 3 cycles through one, two and three dots, and the trailing
				// spaces pad each string to the same length.
				if (Utils.frameCount % 3 == 0) {
					g.drawString("\u53d1\u9001\u4e2d.  ", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				} else if (Utils.frameCount % 3 == 1) {
					g.drawString("\u53d1\u9001\u4e2d.. ", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawString("\u53d1\u9001\u4e2d...", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				}
				return;
			case 2:

				g.setColor(16777215);

				if (sentCounts[itemIndex] >= (SmsConfig.getSmsType() == 0 ? requiredCountsAlt[itemIndex] : requiredCounts[itemIndex])) {
					g.drawString("\u8d2d\u4e70\u6210\u529f.", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
					g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 5,
							GameCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
					return;
				}

				// The remaining count is taken from requiredCountsAlt; with a requirement of 2 and
				// one message sent, it shows 1.
				g.drawString("\u60a8\u8fd8\u9700\u53d1\u9001"
						+ (requiredCountsAlt[itemIndex] - sentCounts[itemIndex]) + "\u6761.",
						GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString("\u53d1\u9001", 5, GameCanvas.screenHeight - 5,
						Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("\u53d6\u6d88", GameCanvas.screenWidth - 5,
						GameCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
				return;
			case 3:

				g.setColor(16777215);
				g.drawString("\u53d1\u9001\u5931\u8d25.", GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString("\u91cd\u8bd5", 5, GameCanvas.screenHeight - 5,
						Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("\u53d6\u6d88", GameCanvas.screenWidth - 5,
						GameCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
				return;
			case 4:
				g.setColor(16777215);
				g.drawString("\u60a8\u5df2\u53d6\u6d88\u53d1\u9001.",
						GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER
								| Graphics.TOP);
				g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 5,
						GameCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
				return;
			case 5:
				g.setColor(16777215);
				if (Utils.frameCount % 3 == 0) {
					g.drawString("\u8bf7\u7a0d\u540e.  ", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				} else if (Utils.frameCount % 3 == 1) {
					g.drawString("\u8bf7\u7a0d\u540e.. ", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawString("\u8bf7\u7a0d\u540e...", GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				}
				return;
		}
	}

	/**
	 * Runs on its own thread. It maps the item to a slot (0 to 1, 1 to 2, 2 and 3 to 3) to read
	 * the destination when the sms type is not 0.
	 */
	public final void run() {
		int x = 0;
		switch (itemIndex) {
			case 0:
				x = 1;
				break;
			case 1:
				x = 2;
				break;
			case 2:
				x = 3;
				break;
			case 3:
				x = 3;
				break;
		}
		destAddress = (SmsConfig.getSmsType() == 0 ? GameMIDlet.SmsDest2 : GameMIDlet.mQQSms.getSmsInfo(x, 0)[1]);

		// An empty destination makes both the destination and the payload fall back to fixed
		// values.
		if (destAddress.length() <= 0) {
			destAddress = "1066000000";
			payloadText = "JG 163 002#Z600";
		}

		try {
			state = 1;
			// The connection opens on the sms URL, and the message is then addressed to that same
			// URL.
			final MessageConnection conn = (MessageConnection) Connector.open("sms://" + destAddress);
			destAddress = "sms://" + destAddress;
			final TextMessage msg = (TextMessage) conn.newMessage("text");
			msg.setAddress(destAddress);
			msg.setPayloadText(payloadText);
			conn.send(msg);
			conn.close();

			// The count is raised and saved only after send returns, so a failed send is never
			// counted.
			state = 2;
			sentCounts[itemIndex]++;
			saveState();

		} catch (final SecurityException se) {
			// A SecurityException, which the messaging API raises when sending is not permitted,
			// becomes state 4; any other exception becomes state 3, which offers a retry.
			state = 4;
		} catch (final Exception e) {
			state = 3;
		}
	}
}
