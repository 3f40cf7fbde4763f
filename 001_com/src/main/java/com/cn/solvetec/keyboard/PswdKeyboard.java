/*
 * Builds a password keypad as a vertical LinearLayout whose key views are all created in code,
 * then routes every key press through one SolvetecKeyboard instance. A constructor creates that
 * instance, asks it for the key-label string keyVal, and runs one layout builder: the first
 * constructor uses the plain builders and the second uses the _MobileBank ones. Each builder
 * clears the container, creates a fresh EditText and the key rows, and tags every key with an
 * Integer that onClick hands to the fkb method picked by KeyboardType. praseClickResult then
 * redraws the display through inputText, deletes a character, switches layout, or on OK copies the
 * display text into the PswdEntity from fkb and notifies the OK listener. The change* methods set
 * KeyboardType, save the display text, rebuild the layout and append the saved text to the new
 * EditText, which keeps the dispatch state in step with the keys on screen.
 */
package com.cn.solvetec.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.util.Locale;

/**
 * On-screen password keypad with number, lowercase, uppercase and symbol layouts. Each key carries
 * an Integer tag, and the tag, not the label, is handed to SolvetecKeyboard. It returns either a
 * count of entered characters or a negative command code. The display field shows either the key
 * labels or a mask string, depending on isShowInfo.
 */
@SuppressLint("ResourceAsColor")
public class PswdKeyboard extends LinearLayout implements
		android.view.View.OnClickListener {
	/**
	 * Log tag for the Logger calls in changeLetter and praseClickResult.
	 */
	private static final String TAG = PswdKeyboard.class.getSimpleName();

	/**
	 * Result codes -1 and -2 match no case in any switch of praseClickResult, so a press that
	 * yields them leaves both the display and the layout unchanged.
	 */
	private final int PWD_RESULT_FAILED = -1;
	private final int PWD_RESULT_FAILED_LENTH_ERROR = -2;
	/**
	 * Negative command codes that the fkb click methods return for non-character keys.
	 * praseClickResult maps each one to delete, confirm or a layout switch, and which codes are
	 * honoured depends on the current KeyboardType.
	 */
	private final int PWD_CLICK_SHIFT_BTN = -5;
	private final int PWD_CLICK_NUMBER_BTN = -6;
	private final int PWD_CLICK_ENG_BTN = -7;
	private final int PWD_CLICK_BACK_BTN = -8;
	private final int PWD_CLICK_OK_BTN = -9;
	private final int PWD_CLICK_SYMBOLS_BTN = -10;

	/**
	 * Tags for control keys on the letter layouts. Letter keys take tags 0 to 19 and 22 to 27,
	 * which leaves 20 and 21 free for shift and the number switch, and 28 to 32 for back, OK and
	 * the tabs.
	 */
	private final int PWD_LETTER_SHIFT = 20; // 大小写
	private final int PWD_LETTER_NUM = 21; // 数字
	private final int PWD_LETTER_BACK = 28;
	private final int PWD_LETTER_OK = 29;
	private final int PWD_LETTER_SYMBOLS_ABC = 30; // 符号

	private final int PWD_LETTER_ENG = 32; // 独立英文按钮

	/**
	 * Tags for control keys on the number layouts. Number keys use tags 0 to 8 plus 11 for the
	 * tenth key, which leaves 9 and 10 for the letter switch and back, 12 for OK and 13 for
	 * symbols.
	 */
	private final int PWD_NUMBER_ABC = 9; // abc
	private final int PWD_NUMBER_BACK = 10;
	private final int PWD_NUMBER_OK = 12;
	private final int PWD_NUMBER_SYMBOLS = 13; // 符号

	/**
	 * Tags for control keys on the symbol layout. The 32 symbol keys take tags 0 to 31, so the
	 * controls start at 32; that is the same value as PWD_LETTER_ENG, but only
	 * specialCharClickIndex sees it while the symbol layout is shown.
	 */
	private final int PWD_SYMBOLS_NUM = 33; // 数字
	private final int PWD_SYMBOLS_ABC = 34;
	private final int PWD_SYMBOLS_BACK = 32;
	private final int PWD_SYMBOLS_OK = 35;

	/**
	 * Null until the first OK press; setPswdEntity then replaces it with the entity from fkb on
	 * each OK.
	 */
	private PswdEntity pswdEntity = null;
	/**
	 * When true, the builders add a third symbols tab to the top bar, and initEditText gives the
	 * tabs narrower left margins.
	 */
	private boolean isShowSymbol = false;
	/**
	 * Chooses the display mode in inputText: true echoes the pressed key labels, false writes one
	 * mask string per entered character.
	 */
	private boolean isShowInfo;
	/**
	 * Recreated by every builder, so any reference taken before a layout switch points to a view
	 * that is no longer shown.
	 */
	private EditText editText = null;
	private TextView number = null, letters = null, symbols = null;
	/**
	 * Horizontal top bar holding the EditText and the mode tabs; initEditText replaces it on every
	 * call.
	 */
	private LinearLayout layout;

	/**
	 * Decides which fkb method decodes a tag in onClick and which switch handles a negative
	 * result. It must name the layout that is actually on screen, because the same tag value means
	 * different keys on different layouts.
	 */
	private int KeyboardType = KEYBOARD_SMALLENT;
	private OkClickListener okclick;
	private Context context = null;
	/**
	 * Scratch layout params reassigned many times by the builders. The _MobileBank row builders
	 * reuse whatever value initEditText_MobileBank or initNumber1_MobileBank last stored here.
	 */
	private LinearLayout.LayoutParams params = null;
	/**
	 * Tab layout params created in initEditText; they must exist before a builder assigns them to
	 * the tab views.
	 */
	private LinearLayout.LayoutParams changeNumber;
	private LinearLayout.LayoutParams changeLetters;
	private LinearLayout.LayoutParams changeSymbols;
	/**
	 * One instance lives for the whole keyboard, so every press in every layout reaches the same
	 * fkb object.
	 */
	private SolvetecKeyboard fkb = null;
	/**
	 * Public layout types for the constructors. KEYBOARD_SYMBOLS is private and only reachable
	 * through changeSymbols.
	 */
	public static final int KEYBOARD_NUMBER = 0;
	public static final int KEYBOARD_SMALLENT = 1;
	public static final int KEYBOARD_BIGENTG = 2;
	public static final int KEYBOARD_NUMBER_INIT = 3;
	private static final int KEYBOARD_SYMBOLS = 4;

	private CancelListener onCancelLinstener;
	/**
	 * Label string from fkb.initKeyboard. The builders slice it: characters 0 to 9 label the
	 * number keys, 10 to 35 the letter keys and 36 to 67 the symbol keys, so it needs at least 68
	 * characters before the symbol layout is built.
	 */
	private String keyVal = null;

	/**
	 * Only the value "LoginPage" makes the change* methods rebuild with the _MobileBank variants.
	 * It starts as an empty string so that equals can be called on it, and a caller must not pass
	 * null to the second constructor for the same reason.
	 */
	private String fromPage = "";

	/**
	 * Called from setPswdEntity after the entity's text has been set to the current display text.
	 */
	public interface OkClickListener {
		public void onOkClick(PswdEntity p);
	}

	/**
	 * Holds one listener; a second call replaces the first, and null turns notification off.
	 */
	public void setOnOKClickListener(OkClickListener o) {
		okclick = o;
	}

	/**
	 * Called when a key tagged 1000 (the close key on the four-column number layouts) is pressed.
	 */
	public interface CancelListener {
		public void onCancel();
	}

	/**
	 * Holds one listener; a second call replaces the first, and null turns the close callback off.
	 */
	public void setOnCancelLinstener(CancelListener onCancel) {
		onCancelLinstener = onCancel;
	}

	/**
	 * 数字\大写字母\小写字母
	 * 
	 * @param context
	 * @param layoutType
	 */
	public PswdKeyboard(Context context, int minLength, int maxLength,
                        int layoutType, boolean isShowInfo) {
		super(context);
		this.context = context;
		this.isShowInfo = isShowInfo;
		// fkb must exist and keyVal must be filled before the builder below runs, because every
		// builder reads keyVal.
		fkb = new SolvetecKeyboard();
		keyVal = fkb.initKeyboard(minLength, maxLength);
		// Sets the container background and orientation first; the builders only add children.
		initLayout(layoutType);
		// Any layoutType not listed falls to the default lowercase layout, and KeyboardType keeps
		// its initial KEYBOARD_SMALLENT, so dispatch still matches the keys; for example 7 behaves
		// like KEYBOARD_SMALLENT.
		switch (layoutType) {
		case KEYBOARD_NUMBER:
			// The four-column grid with a close key is used only here; changeNumber later builds
			// initNumber instead, though both decode taps with keyClickIndex.
			initNumber1();
			KeyboardType = KEYBOARD_NUMBER;
			break;
		case KEYBOARD_SMALLENT:
			initLetter();
			KeyboardType = KEYBOARD_SMALLENT;
			break;
		case KEYBOARD_BIGENTG:
			initBigLetter();
			KeyboardType = KEYBOARD_BIGENTG;
			break;
		case KEYBOARD_NUMBER_INIT:
			initNumber();
			KeyboardType = KEYBOARD_NUMBER_INIT;
			break;
		default:
			initLetter();
			break;
		}
	}

	/**
	 * 数字\大写字母\小写字母
	 * 
	 * @param context
	 * @param layoutType
	 */
	public PswdKeyboard(String fromPage, Context context, int minLength, int maxLength,
			int layoutType, boolean isShowInfo) {
		super(context);
		this.context = context;
		this.isShowInfo = isShowInfo;
		// Stored only for the later change* calls; the switch below always uses the _MobileBank
		// builders whatever fromPage holds.
		this.fromPage = fromPage;
		fkb = new SolvetecKeyboard();
		keyVal = fkb.initKeyboard(minLength, maxLength);
		initLayout(layoutType);
		switch (layoutType) {
			case KEYBOARD_NUMBER:
				initNumber1_MobileBank();
				KeyboardType = KEYBOARD_NUMBER;
				break;
			case KEYBOARD_SMALLENT:
				initLetter_MobileBank();
				KeyboardType = KEYBOARD_SMALLENT;
				break;
			case KEYBOARD_BIGENTG:
				initBigLetter_MobileBank();
				KeyboardType = KEYBOARD_BIGENTG;
				break;
			case KEYBOARD_NUMBER_INIT:
				initNumber_MobileBank();
				KeyboardType = KEYBOARD_NUMBER_INIT;
				break;
			default:
				initLetter_MobileBank();
				break;
		}
	}

	/**
	 * The plain number type gets its own background and centred children, while every other type
	 * sits on a transparent background.
	 */
	private void initLayout(int layoutType) {
		if (layoutType == KEYBOARD_NUMBER) {
			this.setBackgroundResource(R.drawable.password_background);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setOrientation(LinearLayout.VERTICAL);

		} else {
			this.setBackgroundResource(R.color.transparent);
			this.setOrientation(LinearLayout.VERTICAL);
		}

	}

	/**
	 * Builds the three-column number pad under the tab bar: rows of keys 0-2 and 3-5, keys 6-7
	 * with delete, keys 8-9 with OK.
	 */
	private void initNumber() {
		initEditText();
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Only characters 0 to 9 of keyVal are read here, one per key.
		char[] c = keyVal.toCharArray();
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		for (int i = 0; i < 3; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			// The last key in the row gets a smaller right margin so the row ends closer to the
			// edge.
			if (i != 2) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(3, 1,
						10, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						6, 12);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l1.setLayoutParams(params);
		for (int i = 3; i < 6; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 5) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(3, 1,
						10, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						6, 0);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2.setLayoutParams(params);
		// Width 0 with weight 1 lets the two keys and the delete key share the row equally.
		for (int i = 6; i < 8; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			((MarginLayoutParams) bt.getLayoutParams()).setMargins(3, 1, 10,
					12);
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l2.addView(bt);
		}

		// The delete key has no text; its drawable is its only visible sign.
		Button btDel = new Button(context);
		btDel.setLayoutParams(new LinearLayout.LayoutParams(0,
				getSize(50), 1));
		((MarginLayoutParams) btDel.getLayoutParams()).setMargins(1, 0, 6, 12);
		btDel.setTag(PWD_NUMBER_BACK); // 10
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.number_del);
		btDel.setTextColor(Color.WHITE);
		l2.addView(btDel);

		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l3.setLayoutParams(params);
		for (int i = 8; i < 10; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			if (i != 8) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(3, 1,
						10, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						10, 12);
			}

			bt.setText(c[i] + "");
			// The tenth key is tagged 11, not 9, because tags 9 and 10 belong to the letter switch
			// and back on number layouts.
			if (i == 9) {
				bt.setTag(11);
			} else {
				bt.setTag(i);
			}
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l3.addView(bt);
		}

		// The number tab is drawn in the highlight colour to mark the current mode; its tag 21 is
		// still passed to keyClickIndex like any key tag.
		number = new TextView(context);
		number.setLayoutParams(changeNumber);
		number.setText(R.string.pwd_keyboard_num);
		number.setTag(PWD_LETTER_NUM);
		number.setOnClickListener(this);
		number.setTextColor(getResources().getColor(
				R.color.keyboard_text_letter));
		layout.addView(number);

		letters = new TextView(context);
		letters.setLayoutParams(changeLetters);
		letters.setText(R.string.pwd_keyboard_letter);
		// Tag 9 makes keyClickIndex report the letter-switch command, which praseClickResult turns
		// into changeLetter.
		letters.setTag(PWD_NUMBER_ABC);
		letters.setOnClickListener(this);
		letters.setTextColor(Color.BLACK);
		layout.addView(letters);
		if (isShowSymbol) {
			symbols = new TextView(context);
			symbols.setLayoutParams(changeSymbols);
			symbols.setText(R.string.pwd_keyboard_symbol);
			symbols.setTag(PWD_NUMBER_SYMBOLS);
			symbols.setOnClickListener(this);
			symbols.setTextColor(Color.BLACK);
			layout.addView(symbols);
		}

		// OK shares the last row with keys 8 and 9, each with weight 1.
		Button bt = new Button(context);
		bt.setLayoutParams(new LinearLayout.LayoutParams(0,
				getSize(50), 1));
		bt.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		bt.setTag(PWD_NUMBER_OK); // 12
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_confirm);
		bt.setTextColor(Color.WHITE);
		l3.addView(bt);
		// Clearing first drops the old layout and its EditText; the caller has to copy any text it
		// wants to keep, which the change* methods do before calling a builder.
		removeAllViews();
		addView(layout);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);

	}

	/**
	 * Builds the four-column number pad without a tab bar: two rows of four keys, a row with keys
	 * 8 and 9, delete and close, and a full-width OK row.
	 */
	private void initNumber1() {
		
		// begin-添加所有键盘面板
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This one params object is shared by the EditText and all four rows, so each gets the
		// same bottom margin of 10 px.
		params.setMargins(0, 0, 0, 10);
		LinearLayout.LayoutParams mButtonStyleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50));
		editText = new EditText(context);
		editText.setLayoutParams(params);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_NULL);

		editText.setBackgroundResource(R.drawable.pass_textview_new);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setTextColor(Color.BLACK);
		// end-添加所有键盘面板
		
		char[] c = keyVal.toCharArray();
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < 4; i++) {
			Button bt = new Button(context);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0,
					getSize(50), 1);
			// A 15 px right margin separates the keys; the fourth key has none, so the row ends
			// flush.
			if (i != 3) {
				mParams.setMargins(0, 0, 15, 0);
			}
			bt.setLayoutParams(mParams);
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(params);
		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 4; i < 8; i++) {
			Button bt = new Button(context);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0,
					getSize(50), 1);
			 if (i != 7) {
				 mParams.setMargins(0, 0, 15, 0);
			 }
			bt.setLayoutParams(mParams);
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setLayoutParams(params);
		l2.setGravity(Gravity.CENTER_HORIZONTAL);

		Button btPass = new Button(context);

		Button bt = new Button(context);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0,
				getSize(50), 1);
		mParams.setMargins(0, 0, 15, 0);
		bt.setLayoutParams(mParams);
		bt.setText(c[8] + "");
		bt.setTag(8);
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_new);
		bt.setTextColor(Color.BLACK);
		l2.addView(bt);

		Button bt10 = new Button(context);
		LinearLayout.LayoutParams mParams10 = new LinearLayout.LayoutParams(0,
				getSize(50), 1);
		mParams10.setMargins(0, 0, 15, 0);
		bt10.setLayoutParams(mParams10);
		bt10.setText(c[9] + "");
		// Tag 11 for the tenth key, matching initNumber, because 9 and 10 are control tags.
		bt10.setTag(11);
		bt10.setOnClickListener(this);
		bt10.setBackgroundResource(R.drawable.pass_btn_new);
		bt10.setTextColor(Color.BLACK);
		l2.addView(bt10);
		
		Button btDel = new Button(context);
		LinearLayout.LayoutParams mParamsDel = new LinearLayout.LayoutParams(0,
				getSize(50), 1);
		mParamsDel.setMargins(0, 0, 15, 0);
		btDel.setLayoutParams(mParamsDel);
		btDel.setTag(PWD_NUMBER_BACK); // 10
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.number_del);
		btDel.setTextColor(Color.WHITE);
		l2.addView(btDel);

		Button btClose = new Button(context);
		LinearLayout.LayoutParams mParamsClose = new LinearLayout.LayoutParams(0,
				getSize(50), 1);
		mParamsClose.setMargins(0, 0, 0, 0);
		btClose.setLayoutParams(mParamsClose);
		btClose.setText(ResourceUtil2.getString2(R.string.password_input_close));
		// Tag 1000 triggers the cancel listener in onClick, and the same tag is then still sent to
		// keyClickIndex.
		btClose.setTag(1000);
		btClose.setOnClickListener(this);
		btClose.setBackgroundResource(R.drawable.pass_btn_new);
		btClose.setTextColor(Color.BLACK);
		l2.addView(btClose);
		
		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l3.setLayoutParams(params);
		l3.setGravity(Gravity.CENTER_HORIZONTAL);

		// The OK key fills its own row, unlike the weighted keys above.
		Button button = new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		button.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		button.setTag(PWD_NUMBER_OK); // 12
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.pass_btn_confirm);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		l3.addView(button);
		removeAllViews();
		
		addView(editText);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);

	}

	/**
	 * Builds the lowercase letter layout: tab bar, rows of 10 and 9 letters, shift plus 7 letters
	 * plus back, then a title key and OK.
	 */
	private void initLetter() {
		initEditText();
		number = new TextView(context);
		number.setLayoutParams(changeNumber);
		number.setText(R.string.pwd_keyboard_num);
		number.setTag(PWD_LETTER_NUM);
		number.setOnClickListener(this);
		number.setTextColor(Color.BLACK);
		layout.addView(number);

		letters = new TextView(context);
		letters.setLayoutParams(changeLetters);
		letters.setText(R.string.pwd_keyboard_letter);
		// Tag 32 is PWD_LETTER_ENG; this tab is highlighted because lowercase is the current mode.
		letters.setTag(PWD_LETTER_ENG);
		letters.setOnClickListener(this);
		letters.setTextColor(getResources().getColor(
				R.color.keyboard_text_letter));
		layout.addView(letters);
		if (isShowSymbol) {
			symbols = new TextView(context);
			symbols.setLayoutParams(changeSymbols);
			symbols.setText(R.string.pwd_keyboard_symbol);
			symbols.setTag(PWD_LETTER_SYMBOLS_ABC);
			symbols.setOnClickListener(this);
			symbols.setTextColor(Color.BLACK);
			layout.addView(symbols);
		}

		// Characters 10 to 35 give 26 letter labels; the explicit locale keeps the case change
		// independent of the device's default locale.
		char[] c = keyVal.substring(10, 36).toLowerCase(Locale.CHINESE)
				.toCharArray();
		
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(params);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < 10; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 9) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(2, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			// Removing the transformation stops the Button from showing its label in capitals, so
			// the lowercase text appears as stored.
			bt.setTransformationMethod(null);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Indents the nine-key row by 30 px on each side so it sits centred under the ten-key row.
		params.setMargins(30, 0, 30, 0);
		l1.setLayoutParams(params);
		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		// Keys 10 to 18 keep their index as tag.
		for (int i = 10; i < 19; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 18) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			bt.setTransformationMethod(null);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2.setLayoutParams(params);
		Button bt = new Button(context);
		// Shift is 1.5 times as wide as a letter key.
		bt.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1.5f));
		((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1, 4, 12);
		bt.setTag(PWD_LETTER_SHIFT);
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.mipmap.shift_normal);
		bt.setTextColor(Color.WHITE);
		bt.setTransformationMethod(null);
		l2.addView(bt);

		// Seven letters: index 19 keeps tag 19, and indices 20 to 25 get tags 22 to 27 (for
		// example index 20 gets 22), skipping the shift and number tags 20 and 21.
		for (int i = 19; i < 26; i++) {
			Button bt1 = new Button(context);
			bt1.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			if (i != 25) {
				((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1,
						4, 12);
			}
			bt1.setText(c[i] + "");
			bt1.setBackgroundResource(R.drawable.pass_btn_new);
			bt1.setTextColor(Color.BLACK);
			if (i > 19) {
				bt1.setTag(i + 2);
			} else {
				bt1.setTag(i);
			}
			bt1.setOnClickListener(this);
			bt1.setTransformationMethod(null);
			l2.addView(bt1);
		}
		// Back uses tag 28, after the last letter tag 27.
		Button bt1 = new Button(context);
		bt1.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1.5f));
		((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1, 3, 12);
		bt1.setTag(PWD_LETTER_BACK);
		bt1.setOnClickListener(this);
		bt1.setBackgroundResource(R.drawable.letter_del);
		l2.addView(bt1);

		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l3.setLayoutParams(params);
		// This title key has neither tag nor click listener; any view given this listener must
		// carry an Integer tag, since onClick unboxes it.
		Button bt3 = new Button(context);
		bt3.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 3f));
		((MarginLayoutParams) bt3.getLayoutParams()).setMargins(0, 0, 10, 0);
		bt3.setText(R.string.passwordkey_title);
		bt3.setBackgroundResource(R.drawable.pass_btn_new);
		bt3.setTextColor(Color.BLACK);
		l3.addView(bt3);

		Button bt4 = new Button(context);
		bt4.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1));
		bt4.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		// Tag 29 makes engKeyClickIndex return the OK command in this layout.
		bt4.setTag(PWD_LETTER_OK);
		bt4.setOnClickListener(this);
		l3.addView(bt4);
		bt4.setBackgroundResource(R.drawable.pass_btn_confirm);
		bt4.setTextColor(Color.WHITE);
		removeAllViews();
		addView(this.layout);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);
	}

	/**
	 * Same key positions and tags as initLetter, but with uppercase labels and a different shift
	 * drawable; the tab bar is filled after the rows but still added first below.
	 */
	private void initBigLetter() {
		initEditText();
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Uppercase copy of the same 26 characters, so each tag maps to the same position as in
		// the lowercase layout.
		char[] c = keyVal.substring(10, 36).toUpperCase(Locale.CHINESE)
				.toCharArray();

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < 10; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 9) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(2, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(30, 0, 30, 0);
		l1.setLayoutParams(params);
		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 10; i < 19; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 18) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2.setLayoutParams(params);
		Button bt = new Button(context);
		bt.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1.5f));
		((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1, 4, 12);
		bt.setTag(PWD_LETTER_SHIFT);
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.mipmap.big_shift);
		l2.addView(bt);

		for (int i = 19; i < 26; i++) {
			Button bt1 = new Button(context);
			bt1.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			if (i != 25) {
				((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1,
						4, 12);
			}
			bt1.setText(c[i] + "");
			bt1.setBackgroundResource(R.drawable.pass_btn_new);
			bt1.setTextColor(Color.BLACK);
			// Same tag shift as the lowercase layout: indices 20 to 25 become tags 22 to 27.
			if (i > 19) {
				bt1.setTag(i + 2);
			} else {
				bt1.setTag(i);
			}
			bt1.setOnClickListener(this);
			l2.addView(bt1);
		}
		Button bt1 = new Button(context);
		bt1.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1.5f));
		((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1, 3, 12);
		bt1.setTag(PWD_LETTER_BACK);
		bt1.setOnClickListener(this);
		bt1.setBackgroundResource(R.drawable.letter_del);
		bt1.setTextColor(Color.WHITE);
		l2.addView(bt1);

		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l3.setLayoutParams(params);
		Button bt3 = new Button(context);
		bt3.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 3f));
		((MarginLayoutParams) bt3.getLayoutParams()).setMargins(0, 0, 10, 0);
		bt3.setText(R.string.passwordkey_title);
		bt3.setBackgroundResource(R.drawable.pass_btn_new);
		bt3.setTextColor(Color.BLACK);
		l3.addView(bt3);

		// The tabs are created here, after the rows, but the bar holding them is added to the
		// container before the rows, so the on-screen order matches initLetter.
		number = new TextView(context);
		number.setLayoutParams(changeNumber);
		number.setText(R.string.pwd_keyboard_num);
		number.setTag(PWD_LETTER_NUM);
		number.setOnClickListener(this);
		number.setTextColor(Color.BLACK);
		layout.addView(number);

		letters = new TextView(context);
		letters.setLayoutParams(changeLetters);
		letters.setText(R.string.pwd_keyboard_letter);
		letters.setTag(PWD_LETTER_ENG);
		letters.setOnClickListener(this);
		letters.setTextColor(getResources().getColor(
				R.color.keyboard_text_letter));
		layout.addView(letters);
		if (isShowSymbol) {
			symbols = new TextView(context);
			symbols.setLayoutParams(changeSymbols);
			symbols.setText(R.string.pwd_keyboard_symbol);
			symbols.setTag(PWD_LETTER_SYMBOLS_ABC);
			symbols.setOnClickListener(this);
			symbols.setTextColor(Color.BLACK);
			layout.addView(symbols);
		}

		Button bt4 = new Button(context);
		bt4.setLayoutParams(new LinearLayout.LayoutParams(0, getSize(50), 1));
		bt4.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		bt4.setTag(PWD_LETTER_OK);
		l3.addView(bt4);
		bt4.setOnClickListener(this);
		bt4.setBackgroundResource(R.drawable.pass_btn_confirm);
		bt4.setTextColor(Color.WHITE);
		removeAllViews();
		addView(this.layout);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);

	}

	/**
	 * Builds the symbol layout: rows of 9, 9, 7 plus back, and 7 plus OK, with the tab bar above.
	 */
	private void initSymbols() {
		initEditText();
		number = new TextView(context);
		number.setLayoutParams(changeNumber);
		number.setText(R.string.pwd_keyboard_num);
		number.setTag(PWD_SYMBOLS_NUM);
		number.setOnClickListener(this);
		number.setTextColor(Color.BLACK);
		layout.addView(number);

		letters = new TextView(context);
		letters.setLayoutParams(changeLetters);
		letters.setText(R.string.pwd_keyboard_letter);
		letters.setTag(PWD_SYMBOLS_ABC);
		letters.setOnClickListener(this);
		letters.setTextColor(Color.BLACK);
		layout.addView(letters);
		if (isShowSymbol) {
			symbols = new TextView(context);
			symbols.setLayoutParams(changeSymbols);
			// The symbols tab gets no tag or listener here; it is only highlighted to mark the
			// current mode.
			symbols.setText(R.string.pwd_keyboard_symbol);
			symbols.setTextColor(getResources().getColor(
					R.color.keyboard_text_letter));
			layout.addView(symbols);
		}
		// Characters 36 to 67 supply the 32 symbol labels, read by index as tag.
		char[] d = keyVal.substring(36, 68).toCharArray();

		LinearLayout s = new LinearLayout(context);
		s.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		s.setLayoutParams(params);
		s.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < 9; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 8) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(2, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(d[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			s.addView(bt);
		}
		LinearLayout l11 = new LinearLayout(context);
		l11.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l11.setLayoutParams(params);
		l11.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 9; i < 18; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			if (i != 17) {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						9, 12);
			} else {
				((MarginLayoutParams) bt.getLayoutParams()).setMargins(1, 1,
						5, 12);
			}
			bt.setText(d[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new);
			bt.setTextColor(Color.BLACK);
			l11.addView(bt);
		}
		LinearLayout l21 = new LinearLayout(context);
		l21.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l21.setLayoutParams(params);
		// Indices 18 to 24 keep their index as tag, so the symbol tags stay contiguous from 0 to
		// 31.
		for (int i = 18; i < 25; i++) {
			Button bt1 = new Button(context);
			bt1.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1, 9, 12);
			bt1.setText(d[i] + "");
			bt1.setBackgroundResource(R.drawable.pass_btn_new);
			bt1.setTextColor(Color.BLACK);
			bt1.setTag(i);
			bt1.setOnClickListener(this);
			l21.addView(bt1);
		}
		Button bt1 = new Button(context);
		// Back and OK use weight 2.2 so they fill the space left after the seven symbol keys.
		bt1.setLayoutParams(new LinearLayout.LayoutParams(0,
				getSize(50), 2.2f));
		((MarginLayoutParams) bt1.getLayoutParams()).setMargins(1, 1, 3, 12);
		// Tag 32 is read by specialCharClickIndex as back, although the same value is the English
		// tab on letter layouts.
		bt1.setTag(PWD_SYMBOLS_BACK);
		bt1.setOnClickListener(this);
		bt1.setBackgroundResource(R.drawable.symbols_del);
		bt1.setTextColor(Color.WHITE);
		l21.addView(bt1);

		LinearLayout l31 = new LinearLayout(context);
		l31.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l31.setLayoutParams(params);
		for (int i = 25; i < 32; i++) {
			Button bt2 = new Button(context);
			bt2.setLayoutParams(new LinearLayout.LayoutParams(0,
					getSize(50), 1));
			((MarginLayoutParams) bt2.getLayoutParams()).setMargins(1, 1, 9, 12);
			bt2.setText(d[i] + "");
			bt2.setTag(i);
			bt2.setOnClickListener(this);
			bt2.setBackgroundResource(R.drawable.pass_btn_new);
			bt2.setTextColor(Color.BLACK);
			l31.addView(bt2);
		}
		Button bt3 = new Button(context);
		bt3.setLayoutParams(new LinearLayout.LayoutParams(0,
				getSize(50), 2.2f));
		bt3.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		// Tag 35 makes specialCharClickIndex return the OK command.
		bt3.setTag(PWD_SYMBOLS_OK);
		l31.addView(bt3);
		bt3.setOnClickListener(this);
		bt3.setBackgroundResource(R.drawable.pass_btn_confirm);
		bt3.setTextColor(Color.WHITE);
		removeAllViews();
		addView(this.layout);
		addView(s);
		addView(l11);
		addView(l21);
		addView(l31);

	}

	/**
	 * Creates a new top bar and EditText and the tab layout params used by the builder that called
	 * it. With weights 4, 1 and 1 the field gets 4/6 of the width; with the symbols tab it gets
	 * 4/7.
	 */
	@SuppressLint("ResourceAsColor")
	private void initEditText() {
		// A new bar each time, so tabs built for the previous layout are not carried over.
		layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		LinearLayout.LayoutParams editText_params = null;
		if (isShowSymbol) {
			editText_params = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 4);
			changeNumber = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			changeLetters = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			changeSymbols = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			editText_params.setMargins(10, 0, 0, 10);
			changeNumber.setMargins(5, 0, 0, 10);
			changeLetters.setMargins(0, 0, 0, 10);
			changeSymbols.setMargins(0, 0, 0, 10);
		} else {
			editText_params = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 4);
			changeNumber = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			changeLetters = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			editText_params.setMargins(10, 0, 0, 10);
			changeNumber.setMargins(12, 0, 0, 10);
			changeLetters.setMargins(0, 0, 0, 10);
		}

		editText = new EditText(context);
		editText.setLayoutParams(editText_params);
		editText.setSingleLine(true);
		// TYPE_NULL keeps the system soft keyboard from opening for this field, so its text
		// changes only through this class.
		editText.setInputType(InputType.TYPE_NULL);

		editText.setBackgroundResource(R.drawable.pass_textview_new);
		editText.setTextColor(Color.BLACK);
		layout.addView(editText);

	}

	/**
	 * Builds the mobile-bank number pad without tabs: three rows of three keys, then letter
	 * switch, delete, tenth key and OK. The rows reuse params set by initEditText_MobileBank, so
	 * that call must come first.
	 */
	private void initNumber_MobileBank() {
		initEditText_MobileBank();
		char[] c = keyVal.toCharArray();
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		for (int i = 0; i < 3; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(params);
		for (int i = 3; i < 6; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setLayoutParams(params);
		for (int i = 6; i < 9; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l2.addView(bt);
		}
		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l3.setLayoutParams(params);

		Button numberLe = new Button(context);
		numberLe.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		numberLe.setText(R.string.pwd_keyboard_shift_le);
		// Tag 9 asks keyClickIndex for the letter-switch command, as on the tab in initNumber.
		numberLe.setTag(PWD_NUMBER_ABC); // 9
		numberLe.setOnClickListener(this);
		numberLe.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		numberLe.setTextColor(Color.WHITE);
		numberLe.setTransformationMethod(null);
		l3.addView(numberLe);

		Button btDel = new Button(context);
		btDel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		btDel.setText(ResourceUtil2.getString2(R.string.creditman_xml_choose_del));
		btDel.setTag(PWD_NUMBER_BACK); // 10
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		btDel.setTextColor(Color.WHITE);
		l3.addView(btDel);

		Button bt = new Button(context);
		bt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		bt.setText(c[9] + "");
		// PWD_NUMBER_OK - 1 is 11, the same tag the tenth key gets on the other number layouts.
		bt.setTag(PWD_NUMBER_OK - 1); // 11
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt.setTextColor(Color.WHITE);
		l3.addView(bt);

		Button okBt = new Button(context);
		okBt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		okBt.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		okBt.setTag(PWD_NUMBER_OK); // 12
		okBt.setOnClickListener(this);
		okBt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		okBt.setTextColor(Color.WHITE);
		l3.addView(okBt);
		removeAllViews();
		addView(editText);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);
	}

	/**
	 * Builds the mobile-bank lowercase layout: rows of 9 and 9 letters, shift plus 8 letters, then
	 * number switch, delete and OK.
	 */
	private void initLetter_MobileBank() {
		initEditText_MobileBank();

		// Same 26 letter characters as initLetter, lowercased.
		String letter = keyVal.substring(10, 36).toLowerCase(Locale.CHINESE);

		char[] c = letter.toCharArray();
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);

		// >>>>>>>>>>>>>>>>>> 1
		for (int i = 0; i < 9; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));

			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			bt.setTransformationMethod(null);
			l.addView(bt);
		}

		// >>>>>>>>>>>>>>>>>>>>-- 2
		LinearLayout l11 = new LinearLayout(context);
		l11.setOrientation(LinearLayout.HORIZONTAL);
		l11.setLayoutParams(params);
		for (int i = 9; i < 18; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			bt.setTransformationMethod(null);
			l11.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setLayoutParams(params);
		Button bt = new Button(context);
		bt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		bt.setText(R.string.pwd_keyboard_shift_up);
		bt.setTag(PWD_LETTER_SHIFT);// 20
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt.setTextColor(Color.WHITE);
		bt.setTransformationMethod(null);
		l2.addView(bt);
		// Indices 18 and 19 keep their index as tag; 20 to 25 become 22 to 27 to skip the shift
		// and number tags.
		for (int i = 18; i < 26; i++) {
			Button bt1 = new Button(context);
			bt1.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt1.setText(c[i] + "");
			bt1.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt1.setTextColor(Color.WHITE);
			if (i > 19) {
				bt1.setTag(i + 2);
			} else {
				bt1.setTag(i);
			}
			bt1.setOnClickListener(this);
			bt1.setTransformationMethod(null);
			l2.addView(bt1);
		}

		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l3.setLayoutParams(params);

		Button numberSn = new Button(context);
		numberSn.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		numberSn.setText(R.string.pwd_keyboard_shift_sn);
		// Tag 21 makes engKeyClickIndex report the number-switch command here.
		numberSn.setTag(PWD_LETTER_NUM); // 21
		numberSn.setOnClickListener(this);
		numberSn.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		numberSn.setTextColor(Color.WHITE);
		l3.addView(numberSn);

		Button btDel = new Button(context);
		btDel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		btDel.setText(ResourceUtil2
				.getString2(R.string.creditman_xml_choose_del));
		btDel.setTag(PWD_LETTER_BACK); // 28
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		btDel.setTextColor(Color.WHITE);
		l3.addView(btDel);

		Button bt1 = new Button(context);
		bt1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		bt1.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		bt1.setTag(PWD_LETTER_OK); // 29
		l3.addView(bt1);
		bt1.setOnClickListener(this);
		bt1.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt1.setTextColor(Color.WHITE);
		removeAllViews();
		addView(editText);
		addView(l);
		addView(l11);
		addView(l2);
		addView(l3);
	}

	/**
	 * Builds the mobile-bank uppercase layout; positions and tags match initLetter_MobileBank,
	 * only the labels are uppercase and the shift key shows an arrow.
	 */
	private void initBigLetter_MobileBank() {
		initEditText_MobileBank();

		String letter = keyVal.substring(10, 36).toUpperCase(Locale.CHINESE);

		char[] c = letter.toCharArray();

		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		// >>>>>>>>>>>>>>>>> 1
		for (int i = 0; i < 9; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l.addView(bt);
		}
		// >>>>>>>>>>>>>>>>>> 2
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(params);
		for (int i = 9; i < 18; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setLayoutParams(params);
		Button bt = new Button(context);
		bt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		bt.setText("↑");
		bt.setTag(PWD_LETTER_SHIFT);
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt.setTextColor(Color.WHITE);
		l2.addView(bt);
		for (int i = 18; i < 26; i++) {
			Button bt1 = new Button(context);
			bt1.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSize(50), 1));
			bt1.setText(c[i] + "");
			bt1.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt1.setTextColor(Color.WHITE);
			// Same tag shift as the lowercase mobile layout, keeping each letter's tag at the same
			// position.
			if (i > 19) {
				bt1.setTag(i + 2);
			} else {
				bt1.setTag(i);
			}
			bt1.setOnClickListener(this);
			l2.addView(bt1);
		}
		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l3.setLayoutParams(params);

		Button numberSn = new Button(context);
		numberSn.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		numberSn.setText(R.string.pwd_keyboard_shift_sn);
		numberSn.setTag(PWD_LETTER_NUM); // 21
		numberSn.setOnClickListener(this);
		numberSn.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		numberSn.setTextColor(Color.WHITE);
		l3.addView(numberSn);

		Button btDel = new Button(context);
		btDel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		btDel.setText(ResourceUtil2
				.getString2(R.string.creditman_xml_choose_del));
		btDel.setTag(PWD_LETTER_BACK);
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		btDel.setTextColor(Color.WHITE);
		l3.addView(btDel);

		Button bt1 = new Button(context);
		bt1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getSize(50), 1));
		bt1.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		bt1.setTag(PWD_LETTER_OK);
		l3.addView(bt1);
		bt1.setOnClickListener(this);
		bt1.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt1.setTextColor(Color.WHITE);
		removeAllViews();
		addView(editText);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);
	}

	/**
	 * Builds the mobile-bank four-column number pad at a fixed width of 248 dp, with 54 by 50 dp
	 * keys and a close key.
	 */
	private void initNumber1_MobileBank() {
		// begin-添加所有键盘面板
		params = new LinearLayout.LayoutParams(getSize(248),
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 10);
		LinearLayout.LayoutParams mButtonStyleParams = new LinearLayout.LayoutParams(
				getSize(54), getSize(50));
		editText = new EditText(context);
		editText.setLayoutParams(params);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_NULL);
		editText.setBackgroundResource(R.drawable.pass_textview_new_mobilebank);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setTextColor(Color.BLACK);
		// end-添加所有键盘面板
		char[] c = keyVal.toCharArray();
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(params);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < 4; i++) {
			Button bt = new Button(context);
			// Every key shares mButtonStyleParams, so the margins set when i is 2 apply to all
			// keys using it, including the two already added.
			if (i == 2) {
				mButtonStyleParams.setMargins(8, 0, 8, 0);
			}
			bt.setLayoutParams(mButtonStyleParams);
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l.addView(bt);
		}
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(params);
		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 4; i < 8; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(mButtonStyleParams);
			bt.setText(c[i] + "");
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
			bt.setTextColor(Color.WHITE);
			l1.addView(bt);
		}
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setLayoutParams(params);
		l2.setGravity(Gravity.CENTER_HORIZONTAL);

		Button btPass = new Button(context);

		Button bt = new Button(context);
		bt.setLayoutParams(mButtonStyleParams);
		bt.setText(c[8] + "");
		bt.setTag(8);
		bt.setOnClickListener(this);
		bt.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt.setTextColor(Color.WHITE);
		l2.addView(bt);

		Button bt10 = new Button(context);
		bt10.setLayoutParams(mButtonStyleParams);
		bt10.setText(c[9] + "");
		// Tag 11 for the tenth key, as in initNumber1.
		bt10.setTag(11);
		bt10.setOnClickListener(this);
		bt10.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		bt10.setTextColor(Color.WHITE);
		l2.addView(bt10);

		Button btDel = new Button(context);
		btDel.setLayoutParams(mButtonStyleParams);
		btDel.setText(ResourceUtil2
				.getString2(R.string.password_input_back));
		btDel.setTextSize(14);
		btDel.setTag(PWD_NUMBER_BACK); // 10
		btDel.setOnClickListener(this);
		btDel.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		btDel.setTextColor(Color.WHITE);
		l2.addView(btDel);

		Button btClose = new Button(context);
		btClose.setLayoutParams(mButtonStyleParams);
		btClose.setText(ResourceUtil2
				.getString2(R.string.password_input_close));
		btClose.setTextSize(14);
		// Tag 1000 fires the cancel listener in onClick before the tag is also passed to
		// keyClickIndex.
		btClose.setTag(1000);
		btClose.setOnClickListener(this);
		btClose.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		btClose.setTextColor(Color.WHITE);
		l2.addView(btClose);
		LinearLayout l3 = new LinearLayout(context);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l3.setLayoutParams(params);
		l3.setGravity(Gravity.CENTER_HORIZONTAL);

		Button button = new Button(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		button.setText(ResourceUtil2.getString2(R.string.docardaction_enter));
		button.setTag(PWD_NUMBER_OK); // 12
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.pass_btn_new_mobile_bank);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		l3.addView(button);
		removeAllViews();
		addView(editText);
		addView(l);
		addView(l1);
		addView(l2);
		addView(l3);

	}

	/**
	 * Creates only the EditText for the mobile-bank layouts; it leaves the top bar untouched and
	 * resets params to full width for the rows built next.
	 */
	private void initEditText_MobileBank() {

		// begin-添加所有键盘面板
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The field gets a 20 px bottom margin of its own, separate from the shared row params.
		editTextParams.setMargins(0, 0, 0, 20);
		editText = new EditText(context);
		editText.setLayoutParams(editTextParams);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_NULL);

		editText.setBackgroundResource(R.drawable.pass_textview_new_mobilebank);
		editText.setTextColor(Color.BLACK);
		// end-添加所有键盘面板
	}

	/**
	 * Removes the one character before the cursor. When the cursor is at 0, or getSelectionStart
	 * reports -1 because there is no selection, nothing is removed; in masked mode the next key
	 * press rewrites the whole display from fkb's count anyway.
	 */
	private void delete() {
		int start = getEditTextCursorIndex(editText);
		if (start > 0) {
			Editable edit = editText.getText();
			edit.delete(start - 1, start);
		}
	}

	/**
	 * Returns null until the first OK press.
	 */
	public PswdEntity getPswdEntity() {
		return pswdEntity;
	}

	/**
	 * Stores the entity from fkb, sets its text to the current display text (mask strings when
	 * isShowInfo is false), then notifies the OK listener if one is set.
	 */
	private void setPswdEntity(PswdEntity pswdEntity) {
		this.pswdEntity = pswdEntity;
		this.pswdEntity.setText(getText());
		if (okclick != null) {
			okclick.onOkClick(this.pswdEntity);
		}
	}

	/**
	 * Every key tag passes through fkb before the view reacts, so fkb sees back, OK and switch
	 * presses as well as characters.
	 */
	@Override
	public void onClick(View view) {
		Integer tag = (Integer) view.getTag();
		// The close tag 1000 fires the cancel listener, and execution continues below so the tag
		// is also decoded by fkb.
		if (tag == 1000 && onCancelLinstener != null) {
			onCancelLinstener.onCancel();
		}
			// KEYBOARD_NUMBER and KEYBOARD_NUMBER_INIT both fall to the final branch and decode
			// with keyClickIndex.
			if (KeyboardType == PswdKeyboard.KEYBOARD_SMALLENT) {
				praseClickResult(fkb.engKeyClickIndex(tag), view);
			} else if (KeyboardType == PswdKeyboard.KEYBOARD_BIGENTG) {
				praseClickResult(fkb.BigEngKeyClickIndex(tag), view);
			} else if (KeyboardType == PswdKeyboard.KEYBOARD_SYMBOLS) {
				praseClickResult(fkb.specialCharClickIndex(tag), view);
			} else {
				praseClickResult(fkb.keyClickIndex(tag), view);
			}

	}

	/**
	 * Switches to lowercase, using the mobile-bank builder only when fromPage is "LoginPage".
	 */
	public void changeLetter() {
		Logger.debug(TAG, "changeLetter");
		// Set before the rebuild so that the next onClick decodes with engKeyClickIndex.
		KeyboardType = PswdKeyboard.KEYBOARD_SMALLENT;
		// The text must be read now, because the builder replaces editText with an empty field.
		String text = editText.getText().toString();
		if (fromPage.equals("LoginPage")){
			initLetter_MobileBank();
		}else{
			initLetter();
		}
		// append copies the saved text into the new field, with the cursor at its end.
		editText.append(text);
		editText.requestFocus();
	}

	/**
	 * Switches to uppercase; same order as changeLetter: set the type, save the text, rebuild,
	 * restore.
	 */
	public void changeBigLetter() {
		KeyboardType = PswdKeyboard.KEYBOARD_BIGENTG;
		String text = editText.getText().toString();
		if (fromPage.equals("LoginPage")){
			initBigLetter_MobileBank();
		}else{
			initBigLetter();
		}
		editText.append(text);
		editText.requestFocus();
	}

	/**
	 * Sets KEYBOARD_NUMBER but builds the three-column pad (or its mobile version), never the
	 * four-column initNumber1 layout.
	 */
	public void changeNumber() {
		KeyboardType = PswdKeyboard.KEYBOARD_NUMBER;
		String text = editText.getText().toString();
		if(fromPage.equals("LoginPage")){
			initNumber_MobileBank();
		}else{
			initNumber();
		}
		editText.append(text);
		editText.requestFocus();
	}

	/**
	 * Has no mobile-bank variant; initSymbols is built whatever fromPage holds.
	 */
	public void changeSymbols() {
		KeyboardType = PswdKeyboard.KEYBOARD_SYMBOLS;
		String text = editText.getText().toString();
		initSymbols();
		editText.append(text);
		editText.requestFocus();
	}

	/**
	 * getSelectionStart returns -1 when the field has no selection.
	 */
	private int getEditTextCursorIndex(EditText mEditText) {
		return mEditText.getSelectionStart();
	}

	/**
	 * Returns what the field shows, which is the mask strings rather than the key labels when
	 * isShowInfo is false.
	 */
	public String getText() {
		return editText.getText().toString();
	}

	/** 处理返回值 */
	private void praseClickResult(int result, View view) {
		Logger.error(TAG, "result===" + result);
		// A result of 0 or more is passed to inputText as the number of entered characters.
		if (result >= 0) {
			inputText(result, view);
		} else if (KeyboardType == PswdKeyboard.KEYBOARD_NUMBER) {
			switch (result) {
			case PWD_CLICK_BACK_BTN:// -8
				delete();
				break;
			case PWD_CLICK_OK_BTN: // -9
				setPswdEntity(fkb.getPassEntity());
				break;
			case PWD_CLICK_ENG_BTN: // -7
				changeLetter();
				break;
			case PWD_CLICK_SYMBOLS_BTN: // -10
				changeSymbols();
				break;
			}
		} else if (KeyboardType == PswdKeyboard.KEYBOARD_NUMBER_INIT) {
			switch (result) {
			case PWD_CLICK_BACK_BTN:// -8
				delete();
				break;
			case PWD_CLICK_OK_BTN: // -9
				setPswdEntity(fkb.getPassEntity());
				break;
			case PWD_CLICK_ENG_BTN: // -7
				changeLetter();
				break;
			case PWD_CLICK_SYMBOLS_BTN: // -10
				changeSymbols();
				break;
			}
		} else if (KeyboardType == PswdKeyboard.KEYBOARD_SMALLENT) {
			switch (result) {
			case PWD_CLICK_BACK_BTN:// -8
				delete();
				break;
			case PWD_CLICK_OK_BTN: // -9
				setPswdEntity(fkb.getPassEntity());
				break;
			// On lowercase, shift switches to uppercase; on uppercase below, the same code
			// switches back to lowercase.
			case PWD_CLICK_SHIFT_BTN: // -5
				changeBigLetter();
				break;
			case PWD_CLICK_NUMBER_BTN: // -6
				changeNumber();
				break;
			case PWD_CLICK_SYMBOLS_BTN: // -10
				changeSymbols();
				break;
			}
		} else if (KeyboardType == PswdKeyboard.KEYBOARD_BIGENTG) {
			switch (result) {
			case PWD_CLICK_BACK_BTN: // -8
				delete();
				break;
			case PWD_CLICK_OK_BTN: // -9
				setPswdEntity(fkb.getPassEntity());
				break;
			case PWD_CLICK_SHIFT_BTN: // -5
				changeLetter();
				break;
			case PWD_CLICK_NUMBER_BTN: // -6
				changeNumber();
				break;
			case PWD_CLICK_SYMBOLS_BTN: // -10
				changeSymbols();
				break;
			}
		} else if (KeyboardType == PswdKeyboard.KEYBOARD_SYMBOLS) {
			switch (result) {
			case PWD_CLICK_BACK_BTN: // -8
				delete();
				break;
			case PWD_CLICK_OK_BTN: // -9
				setPswdEntity(fkb.getPassEntity());
				break;
			case PWD_CLICK_ENG_BTN: // -7
				changeLetter();
				break;
			case PWD_CLICK_NUMBER_BTN: // -6
				changeNumber();
				break;
			}
		}
	}

	/**
	 * Converts dp to pixels for the current screen density and truncates; for example 50 dp at
	 * density 1.5 gives 75 px, and at density 2.0 gives 100 px.
	 */
	private int getSize(int sizeDp) {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				sizeDp, metric);

	}

	/**
	 * Rebuilds the whole display on every character press, then places the cursor at index kclick.
	 */
	private void inputText(int kclick, View view) {
		StringBuffer sb = new StringBuffer();
		// Echo mode appends the pressed key's label to the trimmed current text, so for "ab" and
		// key "c" the field becomes "abc"; kclick is used only for the cursor here.
		if (isShowInfo) {
			String v = editText.getText().toString().trim();
			if (v != null) {
				sb.append(v);
			}
			sb.append(((Button) view).getText());

		} else {
			// Masked mode writes kclick copies of the mask string, for example three copies after
			// the third character; with kclick 0 the field becomes empty.
			for (int i = 0; i < kclick; i++) {
				sb.append(ResourceUtil2
						.getString2(R.string.pwd_keyboard_hide_le));
			}
		}
		editText.setText(sb);
		// The cursor is moved only when at least one character has been entered; with kclick 3 it
		// is placed at index 3.
		if(kclick > 0){
			Selection.setSelection(editText.getText(), kclick);
		}
	}

}
