/*
 * A singleton screen runs a paid text-message order: it shows the fees, sends one message per
 * confirm on a worker thread, and applies a mode-specific change to the save data or session once
 * the count is reached. open loads or resumes progress from a save record chosen by the mode, and
 * enter loads the images. update drives the state field, which run and sendSms also write. State 0
 * waits for confirm, 2 blocks input while a message is being sent, and 1 shows the result until
 * the next confirm. After each successful send the progress is written back, so a later open can
 * resume it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsOrderScreen implements GameState, Runnable {

	private static int MODE_SINGLE = 1;
	private static int MODE_MULTI = 3;
	/**
	 * This is also the save record number that open loads and sendSms writes, and update chooses
	 * the final change by it.
	 */
	private int sendMode = 1;
	private static int MODE_ZERO = 0;
	private static int STATE_DONE = 1;
	private static int STATE_SENT = 2;
	private int state = 0;

	private CachedImage bgImage;

	private CachedImage buttonImage;

	private CachedImage btnWordImage;

	private IconButton sendButton;

	private IconButton cancelButton;

	private int callbackId;

	private static SmsOrderScreen instance;

	private RichText hintText;

	private PayInfo smsPlan;

	private SaveManager smsStore;

	private SaveData2 smsRecord;

	private int sentCount = 0;

	private String bodyText = "";

	private String sendAddress = "";

	private String sendBody = "";

	private String nextAddress = "";

	private String nextBody = "";

	private Thread worker = new Thread(this);

	private int sendIndex;

	private int totalCount = 0;

	private int unitFee = 0;

	/**
	 * 0 means a free first message to sendAddress is still due; any successful send sets it to 1.
	 */
	private int freeFlag;

	public static SmsOrderScreen getInstance() {
		if (instance == null) {
			instance = new SmsOrderScreen();
		}
		return instance;
	}

	public final void enter() {
		buttonImage = Widget2.createSprite("button_1");
		btnWordImage = Widget2.createSprite("btn_word", 31, 15);
		bgImage = Widget2.createSprite("bg_1");
		sendButton = new IconButton(buttonImage, btnWordImage, 0, 4);
		cancelButton = new IconButton(buttonImage, btnWordImage, 3, 3);
	}

	public final void exit() {
		bgImage = null;
		buttonImage = null;
		btnWordImage = null;
		sendButton = null;
		instance = null;
		cancelButton = null;
		CachedImage.evict("button_4");
		CachedImage.evict("btn_word");
		CachedImage.evict("bg_1");
	}

	public final void update() {
		// Keys 65536 and 328192 both confirm and 131072 cancels; none of them does anything while
		// state is 2.
		if (!GameView.isKeyPressed(65536) && !GameView.isKeyPressed(328192)) {
			if (GameView.isKeyPressed(131072)) {
				if (state == STATE_SENT) {
					return;
				}
				ScreenManager.getInstance().setScreen(callbackId);
				if (sendMode == MODE_MULTI && GameView.getInstance().session != null) {
					GameView.getInstance().itemUsed = false;
				}
			}
		} else if (state == STATE_SENT) {
			return;
		} else {
			if (state == 0) {
				if (freeFlag == 0 && sentCount == 0) {
					worker = null;
					worker = new Thread(this);
					worker.start();
					return;
				} else if (sentCount < totalCount) {
					worker = null;
					worker = new Thread(this);
					worker.start();
				}
			} else if (sentCount < totalCount) {
				// Returning from state 1 with messages left, the progress hint is rebuilt and
				// state goes back to 0, so the next confirm starts the next send.
				StringBuffer sb = new StringBuffer();
				sb.append(new StringBuffer().append("*9共要发送").append(totalCount).append("条信息").toString());
				sb.append(new StringBuffer().append("已发送").append(sentCount).append("条.将要发送第").append(sentCount + 1).append("条,点击“选择”继续.").toString());
				sb.append(bodyText);
				hintText = RichText.parse(sb.toString(), 200);
				state = 0;
			}

			// While messages remain this returns. Once sentCount equals totalCount the change
			// below is applied and the screen goes back to callbackId. With totalCount 0, a
			// confirm in state 0 completes at once.
			if (totalCount != sentCount) {
				return;
			}

			if (sendMode == MODE_SINGLE) {
				SaveData record = GameView.getInstance().profile.getData();
				record.kills = 10000;
				record.lives = 1;
				// Mode 1 writes the same data to record sendIndex and to record 1, so setSendIndex
				// must be called before the order completes.
				GameView.getInstance().profile.saveRecord(sendIndex);
				GameView.getInstance().profile.saveRecord(1);
			} else if (sendMode == 2) {
				GameView.getInstance().profile.getData().lives = 1;
				GameView.getInstance().profile.saveRecord(1);
			} else if (GameView.getInstance().session != null) {
				GameView.getInstance().session.enemyCount = 0;
				GameView.getInstance().itemUsed = false;
			}

			ScreenManager.getInstance().setScreen(callbackId);
		}
	}

	public final void setSendIndex(int sendIndex) {
		this.sendIndex = sendIndex;
	}

	public final void open(String vasName, int returnTo, int mode, String totalFee) {
		int i = 0;
		smsStore = SaveManager.getInstance();
		// An empty store gets records 1 to 3 first, so loadRecord(mode) has a record to read for
		// each mode.
		if (SaveManager.getRecordCount() <= 0) {
			smsStore.saveRecord(1);
			smsStore.saveRecord(2);
			smsStore.saveRecord(3);
		}
		sendMode = mode;
		smsStore.loadRecord(mode);
		smsRecord = smsStore.getGameState();
		smsPlan = ChargeCodes.createPayInfo("580", "002", "01", "102", totalFee);
		// A record whose level is below its kills holds an order that stopped midway.
		if (smsRecord.level < smsRecord.kills) {
			i = 1;
		}

		// an unfinished order continues from the saved record
		boolean resume = (i != 0);
		if (resume) {
			// These fields mirror the ones sendSms saves, so both mappings must change together.
			sentCount = smsRecord.level;
			unitFee = smsRecord.stage;
			freeFlag = smsRecord.gold;
			totalCount = smsRecord.kills;
			bodyText = smsRecord.title;
			sendAddress = smsRecord.subtitle;
			sendBody = smsRecord.description;
			nextAddress = smsRecord.extra;
			nextBody = smsRecord.note;
		} else {
			sentCount = 0;

			// Example: a plan of 3 paid messages with a free address and code gives freeFlag 0 and
			// totalCount 4; without them it gives freeFlag 1 and totalCount 3.
			int noFreeMessage = (smsPlan.getSmsDest() == null || smsPlan.getSmsCode() == null) ? 1 : 0;

			freeFlag = noFreeMessage;
			unitFee = smsPlan.getCount();
			totalCount = smsPlan.getAmount() + (smsPlan.getSmsDest() == null || smsPlan.getSmsCode() == null ? 0 : 1);
			bodyText = smsPlan.getDescription();
			sendAddress = smsPlan.getSmsDest();
			sendBody = smsPlan.getSmsCode();
			nextAddress = smsPlan.getDest();
			nextBody = smsPlan.getCode();
			// Null becomes an empty string for the free-message address and body only.
			if (sendAddress == null) {
				sendAddress = "";
			}

			if (sendBody == null) {
				sendBody = "";
			}
		}

		callbackId = returnTo;
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append("*9").append(vasName).toString());
		sb.append(new StringBuffer().append("信息费:").append(unitFee).append("元/条.").toString());
		sb.append(new StringBuffer().append("共需要发送:").append(totalCount).append("条短信,(不含通信费),合计").append(totalFee).append("元.客服电话：012345678900.").toString());
		sb.append(bodyText);
		if (freeFlag == 0 && sentCount == 0) {
			sb.append("第一条免费短信用来接收,免费游戏信息.");
		}

		hintText = RichText.parse(sb.toString(), 200);
	}

	/**
	 * Returns true only when the send call completes. State is left at 2 for run to replace after
	 * its pause.
	 */
	private boolean sendSms(String address, String body) {
		MessageConnection msgConn = null;
		String url = new StringBuffer().append("sms://").append(address).toString();

		try {
			hintText = RichText.parse("*9发送中请稍后............", 200);
			state = STATE_SENT;
			msgConn = (MessageConnection) Connector.open(url);
			TextMessage message = (TextMessage) msgConn.newMessage("text");
			message.setPayloadText(body);
			msgConn.send(message);
			// Progress advances only after send returns, so a failure leaves sentCount unchanged
			// and the next confirm retries the same message.
			++sentCount;
			freeFlag = 1;
			// keep progress so an interrupted order can be resumed
			smsRecord.level = sentCount;
			smsRecord.kills = totalCount;
			smsRecord.stage = unitFee;
			smsRecord.gold = freeFlag;
			smsRecord.subtitle = sendAddress;
			smsRecord.description = sendBody;
			smsRecord.extra = nextAddress;
			smsRecord.note = nextBody;
			smsRecord.title = bodyText;
			smsStore.saveRecord(sendMode);
			return true;
		} catch (Exception e) {
			try {
				if (msgConn != null) {
					msgConn.close();
				}
				return false;
			} catch (IOException closeError) {
				closeError.printStackTrace();
				return false;
			}
		} finally {
			if (msgConn != null) {
				try {
					msgConn.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}
	}

	public final void paint(Graphics g) {
		if (bgImage == null) {
			return;
		}

		bgImage.draw(g, 0, 0);
		if (state != STATE_SENT) {
			sendButton.paint(g, 0x8A, UiConfig.SCREEN_HEIGHT - 0x28);
			cancelButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 0x28);
		}

		if (hintText != null) {
			hintText.draw(g, 20, 10);
		}

	}

	public final void run() {
		StringBuffer msg = new StringBuffer();
		GameView.getInstance();
		GameView.clearKeys();
		if (state != 0) {
			return;
		}

		// The free message goes to sendAddress and every paid one to nextAddress with the same
		// body. Each branch sends one message, waits 2000 ms, then sets state 1 with a success or
		// failure hint.
		if (freeFlag == 0 && sentCount == 0) {
			try {
				boolean sent = sendSms(sendAddress, sendBody);
				Thread.sleep(2000);
				if (sent) {
					msg.append("*9发送信息成功！");
				} else {
					msg.append("*9发送信息失败！");
				}

				state = STATE_DONE;
				hintText = RichText.parse(msg.toString(), 200);
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (sentCount >= totalCount) {
			return;
		}
		try {
			boolean sent = this.sendSms(nextAddress, nextBody);
			Thread.sleep(2000);
			if (sent) {
				msg.append("*9发送信息成功！");
			} else {
				msg.append("*9发送信息失败！");
			}

			hintText = RichText.parse(msg.toString(), 200);
			state = STATE_DONE;
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
