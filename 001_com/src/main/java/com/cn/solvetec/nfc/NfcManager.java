/*
 * Connects an activity to its NfcAdapter for reading tags and sending NDEF text. init fetches the
 * adapter and builds the pending intent, filters and tech list that enableDispatch passes to
 * foreground dispatch. parseIntent turns a received intent into a string, and readPayload parses
 * that string into an NfcPayload. pushText posts a push request to handler, or writes to tag when
 * there is no adapter. The dispatch and push flags are static, so every instance shares them.
 */
package com.cn.solvetec.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.card.NfcCard;
import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

public class NfcManager {

	private static String tag2 = config.LOG_TAG;

	public static boolean nfcAvailable = true;

	private NdefMessage pushMessage;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	public NfcAdapter adapter;
	private String[][] techLists;

	private Activity activity;
	/**
	 * These flags stop enableDispatch, disableDispatch and disableNdefPush from repeating an
	 * adapter call already made by any instance.
	 */
	private static boolean dispatchEnabled = false;
	private static boolean ndefPushEnabled = false;

	public NfcManager(Activity context) {
		this.activity = context;
	}

	/**
	 * Creates a well-known NDEF text record holding {@code textToPush}.
	 * 
	 * <p> The first payload byte carries the UTF-16 flag in bit 7 and the
	 * length of the language code in the low bits, followed by the language
	 * code and the encoded text.
	 */
	private static NdefRecord createTextRecord(String textToPush,
			Locale locale, boolean encodeInUtf8) {
		Logger.error(tag2, "text--------" + textToPush);

		Preconditions.checkNotNull(textToPush);
		Preconditions.checkNotNull(locale);
		final byte[] langBytes = locale.getLanguage().getBytes(
				Charset.forName("US-ASCII"));
		final Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8")
				: Charset.forName("UTF-16");
		final byte[] textBytes = textToPush.getBytes(utfEncoding);
		// Status byte example: language "en" in UTF-8 gives 0 + 2 = 0x02, and in UTF-16 it gives
		// 0x80 + 2 = 0x82. Readers such as TextRecord take the length from the low six bits only.
		final int utfBit = encodeInUtf8 ? 0 : (1 << 7);
		final char status = (char) (utfBit + langBytes.length);
		final byte[] data = new byte[1 + langBytes.length + textBytes.length];
		data[0] = (byte) status;
		System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		System.arraycopy(textBytes, 0, data, 1 + langBytes.length,
				textBytes.length);
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, new byte[0], data);
		return record;
	}

	/**
	 * Returns null when parseIntent finds no text. NfcPayload.parse also gives null when the text
	 * lacks the "Type:...|" form.
	 */
	public NfcPayload readPayload(Intent intent) {
		String payload = parseIntent(intent);
		if (payload == null) {
			return null;
		}

		Logger.error("AcmeNfc", "" + payload);
		return NfcPayload.parse(payload);
	}

	/**
	 * With an adapter, the record is kept in pushMessage and message 1 tells handler to start
	 * foreground push. Without one, the text is written straight to the tag field.
	 */
	public void pushText(String message) {
		if (adapter != null) {
			Logger.error(tag2, "message:" + message);
			// create message
			pushMessage = new NdefMessage(
					new NdefRecord[] { createTextRecord(message, Locale.ENGLISH, true) });
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			writeTag(message);
		}

	}

	/**
	 * The data's bytes are encoded with ByteHexUtil and wrapped as "Type:<type>|<encoded>" before
	 * being pushed as text.
	 */
	public void pushTypedData(String type, String nfcDATA) {

		String data = ByteHexUtil.encode(nfcDATA.getBytes());
		NfcPayload nfc = new NfcPayload(type, data);
		Logger.error(tag2, "nfcData=====" + nfc.toString());
		pushText(nfc.toString());

	}

	protected void onPushStateChanged(boolean enabled) {
	}

	public boolean isDispatchEnabled() {
		return dispatchEnabled;
	}

	/**
	 * NDEF and tag actions return the first parsed item's text. The tech action reads an IsoDep
	 * card and builds a type "2" payload string. Any other action, or a failed read, gives null.
	 */
	public String parseIntent(Intent intent) {
		String action = intent.getAction();
		Logger.error(tag2, "action==== " + action);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Logger.error(tag2, "ACTION_NDEF_DISCOVERED intent 1");
			NdefMessage[] messages;

			Parcelable[] parcelableMessages = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (parcelableMessages != null) {
				messages = new NdefMessage[parcelableMessages.length];
				for (int i = 0; i < parcelableMessages.length; i++) {
					messages[i] = (NdefMessage) parcelableMessages[i];
				}
				Logger.error(tag2, "ACTION_NDEF_DISCOVERED intent 2");
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				messages = new NdefMessage[] { msg };
			}
			// Only the first message is parsed, and the loop returns the first item's text. With
			// no items, control falls through to the final return null.
			List<NfcItem> items = NdefParser.parse(messages[0]);

			int N = items.size();
			Logger.error(tag2, "----------records.size=" + N);
			for (int i = 0; i < N; i++) {
				NfcItem item = items.get(i);
				Logger.error(tag2, item.getText());
				return item.getText();

			}

		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			Logger.verbose(tag2, "TAG_DISCOVERED intent ");

			Parcelable[] parcelableMessages = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (parcelableMessages != null) {
				NdefMessage[] messages = new NdefMessage[parcelableMessages.length];
				for (int i = 0; i < parcelableMessages.length; i++) {
					messages[i] = (NdefMessage) parcelableMessages[i];
				}
				Logger.verbose(tag2, "TAG_DISCOVERED intent ");
				List<NfcItem> items = NdefParser.parse(messages[0]);

				int N = items.size();

				for (int i = 0; i < N; i++) {
					NfcItem item = items.get(i);

					Logger.error(tag2, item.getText());
					return item.getText();

				}

			} else {
				return null;
			}
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			Logger.verbose(tag2, "TECH_DISCOVERED intent ");
			Parcelable tmp = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tmp != null) {
				Tag iso_tag = (Tag) tmp;
				// IsoDep.get gives null for a tag without IsoDep, which leads to null. Otherwise
				// NfcCard connects to the tag before readCardData is called.
				IsoDep androidTag = IsoDep.get(iso_tag);
				boolean isCard = false;
				if (androidTag != null) {
					Logger.error(tag2, "---------------is IsoDep---");
					isCard = true;
					NfcCard.connect((Tag) tmp);

				}

				if (isCard) {
					String CaardData = NfcCard.readCardData();
					Logger.error(tag2, "getRecord=" + CaardData);

					// At least 20 characters are required, though only the first 10 form
					// BILLUSERID. For data starting "0A1B2C3D4E", accountId becomes "4E3D2C1B0A".
					if (CaardData != null && CaardData.length() >= 0x14) {
						String BILLUSERID = CaardData.substring(0, 0x0A);

						// Reverse the byte order of the first five bytes.
						String accountId = ""
								+ BILLUSERID.substring(0x08, 0x0A)
								+ BILLUSERID.substring(0x06, 0x08)
								+ BILLUSERID.substring(0x04, 0x06)
								+ BILLUSERID.substring(0x02, 0x04)
								+ BILLUSERID.substring(0x00, 0x02);
						// The accountID placeholder is replaced, and the encoded query follows
						// "Type:2|". readPayload therefore yields an NfcPayload of type "2".
						String url = "type=POWER&csn=bankcsn&version=01&BILLUSERID=accountID&backurl=\"\""
								.replace("accountID", accountId);
						Logger.error(tag2, "url=Type:2|" + url);

						return "Type:2|"
								+ ByteHexUtil.encode(url.getBytes());

					} else {
						return null;
					}

				} else {
					return null;
				}
			}

		}

		return null;
	}

	/**
	 * Message 1 starts push of pushMessage and calls onPushStateChanged only when the flag first
	 * turns on. Message 2 turns dispatch off. Every message is ignored while adapter is null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter != null) {
				Logger.error(tag2,
						"------------acmeNFC--->>--taskid=="
								+ activity.getTaskId());
				switch (msg.what) {
				case 1:
					// Enabling again replaces the pushed message; the flag notes that push is on.
					if (pushMessage != null) {
						adapter.enableForegroundNdefPush(activity, pushMessage);
						if (!ndefPushEnabled) {
							ndefPushEnabled = true;
							onPushStateChanged(ndefPushEnabled);
						}
					}
					break;
				case 2:
					Logger.error(tag2,
							"---------------------close-------------------");
					if (adapter != null) {
						Logger.error(tag2, "disableForegroundDispatch");
						disableDispatch();

					}
					break;
				}
			}
		}
	};

	/**
	 * Tag that writeTag writes to, which must be set before pushText falls back to writeTag.
	 */
	Tag tag = null;

	/**
	 * Writes a one-record UTF-8 text message when the tag connects and is writable. Ndef.get gives
	 * null for a tag without NDEF support, so connect then throws; that and any I/O failure are
	 * printed and dropped. The finally block closes any Ndef obtained.
	 */
	void writeTag(String message) {
		NdefRecord record = null;
		NdefRecord mimeRecord = createTextRecord(message, Locale.ENGLISH, true);
		record = mimeRecord;

		Ndef ndef = null;
		try {
			NdefMessage ndefmessage = new NdefMessage(new NdefRecord[] { record });
			ndef = Ndef.get(tag);
			ndef.connect();
			if (ndef.isConnected() && ndef.isWritable()) {
				ndef.writeNdefMessage(ndefmessage);
				Logger.debug(tag2, "write tag successfully");
			} else {
				Logger.debug(tag2,
						"the tag is not connected or not writeable");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ndef != null) {
				try {
					ndef.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isNdefPushEnabled() {
		return ndefPushEnabled;
	}

	/**
	 * Must run before enableDispatch or pushText, because it sets adapter, which is null on
	 * devices without NFC. The SINGLE_TOP intent sends tags to an existing top instance through
	 * onNewIntent. The filter accepts text/plain NDEF, and the tech list names NfcF.
	 */
	public void init() {
		adapter = NfcAdapter.getDefaultAdapter(activity);
		pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(
				activity, activity.getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}

		intentFilters = new IntentFilter[] { ndef, };
		techLists = new String[][] { new String[] { NfcF.class.getName() } };

	}

	/**
	 * Needs init and NFC switched on, and a repeat call while the shared flag is set does nothing.
	 */
	public void enableDispatch() {
		if (adapter != null && adapter.isEnabled() && !dispatchEnabled) {
			adapter.enableForegroundDispatch(activity, pendingIntent,
					intentFilters, techLists);
			dispatchEnabled = true;
			Logger.error(tag2,
					"---------------enableNFC------Dispatch---------------------taskid=="
							+ activity.getTaskId());
		}

	}

	public void disableDispatch() {
		if (adapter != null && dispatchEnabled) {

			adapter.disableForegroundDispatch(activity);
			dispatchEnabled = false;
			Logger.error(tag2,
					"---------------disableNFC------Dispatch---------------------taskid=="
							+ activity.getTaskId());

		}
	}

	/**
	 * Acts only after push was started through the handler with a message set, then clears the
	 * flag and reports the change.
	 */
	public void disableNdefPush() {
		if (adapter != null && ndefPushEnabled && pushMessage != null) {
			adapter.disableForegroundNdefPush(activity);
			ndefPushEnabled = false;
			onPushStateChanged(ndefPushEnabled);
			Logger.error(tag2,
					"---------------disable----NdefPush-------------------taskid=="
							+ activity.getTaskId());
		}

	}

	/**
	 * Reads the card and reverses the id's byte pairs as parseIntent does, but puts the id into a
	 * full request URL that is only logged.
	 */
	private Runnable logUrlTask = new Runnable() {

		@Override
		public void run() {

			String CaardData = NfcCard.readCardData();
			Logger.error(tag2, "getRecord=" + CaardData);

			if (CaardData != null && CaardData.length() >= 0x14) {
				String BILLUSERID = CaardData.substring(0, 0x0A);

				String accountId = ""
						+ BILLUSERID.substring(0x08, 0x0A)
						+ BILLUSERID.substring(0x06, 0x08)
						+ BILLUSERID.substring(0x04, 0x06)
						+ BILLUSERID.substring(0x02, 0x04)
						+ BILLUSERID.substring(0x00, 0x02);
				String url = "http://203.0.113.10:9090/app/shopForward.do?type=POWER&csn=0000000110&version=01&BILLUSERID="
						+ accountId + "&backurl=\"\"";
				Logger.error(tag2, "url=" + url);

			}

		}
	};
}
