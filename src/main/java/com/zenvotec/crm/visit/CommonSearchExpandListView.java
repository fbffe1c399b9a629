/*
 * Compound search bar stacked above an expandable list. init inflates the layout, finds the edit
 * box, popup icon, scan button, spinner and list, and routes their events to one
 * SearchBarListener. Every text edit reports the full text, the spinner reports its selected
 * position, and the icon and scan button report clicks. When no listener is set, these events are
 * dropped. setFilterType decides from a bit mask which controls become visible, and
 * setChooseItemInfo fills the spinner.
 */
package com.zenvotec.crm.visit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

public class CommonSearchExpandListView extends LinearLayout {
	/**
	 * Bit flags are combined with | and passed to setFilterType; for example, EDITTEXT|SCANBUTTON
	 * is 0x09.
	 */
	public static final int EDITTEXT = 0x01;
	public static final int POPWINDOW = 0x02;
	public static final int SPINNER = 0x04;
	public static final int SCANBUTTON = 0x08;

	private EditText mEditText;
	private ImageView mImage;
	private Button mBtnScan;
	private Spinner mSpinner;
	private ExpandableListView mListView;
	private InputMethodManager mInputMethodManager;
	private LinearLayout mLayout1;
	private SearchBarListener mListener;

	public interface SearchBarListener {
		public void updateByKeyWord(String keyword);

		public void updateBySpinnerIndex(int index);

		public void updateByPopwindow(View v);

		public void scan();

	}

	public void setSearchBarListener(SearchBarListener listener) {
		this.mListener = listener;
	}

	/**
	 * One shared click listener tells the two buttons apart by object identity.
	 */
	private YXOnClickListener btnListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			if (mListener != null) {
				if (v == mBtnScan) {
					mListener.scan();
				} else if (v == mImage) {
					mListener.updateByPopwindow(v);
				}
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires after every change, including clearing the box to an empty string, so the
			// listener refilters on each keystroke.
			if (mListener != null) {
				if (s != null) {
					mListener.updateByKeyWord(s.toString());
				}
			}
		}
	};

	public CommonSearchExpandListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.common_search_expandlistview, this);
		mEditText = (EditText) view.findViewById(R.id.edit_key);
		mImage = (ImageView) view.findViewById(R.id.image_choose);
		mBtnScan = (Button) view.findViewById(R.id.button_scan);
		mListView = (ExpandableListView) view.findViewById(R.id.expandlistview);
		mSpinner = (Spinner) view.findViewById(R.id.spinner_choose_sort);
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mLayout1 = (LinearLayout) findViewById(R.id.layout1);
		mEditText.setSingleLine();
		mEditText.addTextChangedListener(watcher);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
				// Returning true for NEXT consumes the action so focus stays in the box. DONE
				// hides the keyboard and returns false, which leaves the default handling in
				// place.
				if (actionid == EditorInfo.IME_ACTION_NEXT) {
					return true;
				} else if (actionid == EditorInfo.IME_ACTION_DONE) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key-down is consumed so it has no further effect; key-up and all other
				// keys pass through.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return event.getAction() == KeyEvent.ACTION_DOWN;
				}
				return false;
			}
		});

		mImage.setOnClickListener(btnListener);
		mBtnScan.setOnClickListener(btnListener);
	}

	public CommonSearchExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableListView getExpandableListView() {
		return mListView;
	}

	public Spinner getSpinner() {
		return mSpinner;
	}

	/**
	 * Controls are only ever made visible here; a missing flag leaves that control as the layout
	 * set it. Without SPINNER the box is 170dp wide, and with neither SPINNER nor POPWINDOW the
	 * later check widens it to 230dp. Example: 0x09 shows the box and the scan button, and the box
	 * ends at 230dp.
	 */
	public void setFilterType(int type) {
		ViewGroup.LayoutParams p = mLayout1.getLayoutParams();
		// Switching layout1 to wrap content lets its height follow whichever controls are shown.
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mLayout1.setLayoutParams(p);
		if ((type & CommonSearchExpandListView.EDITTEXT) == CommonSearchExpandListView.EDITTEXT) {
			mEditText.setVisibility(View.VISIBLE);
		}
		if ((type & CommonSearchExpandListView.POPWINDOW) == CommonSearchExpandListView.POPWINDOW) {
			mImage.setVisibility(View.VISIBLE);
		}
		if ((type & CommonSearchExpandListView.SPINNER) == CommonSearchExpandListView.SPINNER) {
			mSpinner.setVisibility(View.VISIBLE);
		}
		if ((type & CommonSearchExpandListView.SCANBUTTON) == CommonSearchExpandListView.SCANBUTTON) {
			mBtnScan.setVisibility(View.VISIBLE);
		}
		
		if (mSpinner != null && (type & SPINNER) != SPINNER) {
			mEditText.setWidth(GpsUtils.dip2px(170));
		}
		if ((type & CommonSearchExpandListView.POPWINDOW) != CommonSearchExpandListView.POPWINDOW) {
			if ((type & CommonSearchExpandListView.SPINNER) != CommonSearchExpandListView.SPINNER) {
				mEditText.setWidth(GpsUtils.dip2px(230));
			}
		}
	}

	public void setChooseItemInfo(String[] chooseNames, String prompt) {
		// Null or empty names leave the spinner without an adapter or a listener.
		if (chooseNames != null && chooseNames.length > 0) {
			/*
			 * 初始化适配器
			 */
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, chooseNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			mSpinner.setPrompt(prompt);
			mSpinner.setSelection(0);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (mListener != null) {
						// The position is the index into chooseNames.
						mListener.updateBySpinnerIndex(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		}
	}
}
