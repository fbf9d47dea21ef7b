/*
 * Builds a search bar from an inflated layout with an input field, a clear icon, a search icon and
 * a cancel label, and forwards user actions to listeners set by the caller. The search icon and
 * the Enter key pass the raw text to the SearchListener, and the cancel label calls the
 * CancelListener. Each text change toggles the clear icon. When the owning popup is a
 * SearchPopupWindow, text changes also drive its Handler: a non-empty query sends a request, and
 * an empty one queues message 2.
 */
package com.galsaza.view.customview;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.h.ui.dialog.SearchPopupWindow;
import com.galsaza.Harman.R;
import com.galsaza.utils.HttpParamUtils;
import com.galsaza.skin.ViewThemer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchView extends LinearLayout {
	View cview;
	EditText vinputer;
	ImageView vdel;
	TextView vCancel = null;
	ImageView vsearch;
	Context context;
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		SetUpView(context);
	}

	public SearchView(Context context) {
		super(context);
		SetUpView(context);
	}

	private PopupWindow parentContext = null;

	void SetUpView(Context context) {
		LayoutInflater lif = LayoutInflater.from(context);
		View view = lif.inflate(R.layout.search_view, null);
		this.addView(view);

		cview = view;
		ViewThemer.applyTheme(cview);
		vinputer = (EditText) view.findViewById(R.id.vsearch_inputer);
		vdel = (ImageView) view.findViewById(R.id.vsearch_del);
		vCancel = (TextView) view.findViewById(R.id.vcancel);
		vsearch = (ImageView) view.findViewById(R.id.vsearch);

		vinputer.setInputType(0x00080000);
		// The clear icon starts hidden and the cancel label invisible, so the label still holds
		// its space; setCancelVisible later swaps it with the search icon.
		vdel.setVisibility(View.GONE);
		vCancel.setVisibility(View.INVISIBLE);
		this.requestFocus();

		bindSlots();
	}

	void bindSlots() {
		vsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (searchListener != null) {
					searchListener.onSearch(vinputer.getText().toString());
				}
			}
		});

		vdel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vinputer.setText("");
				vdel.setVisibility(View.GONE);
			}
		});

		vCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
			}
		});

		vinputer.addTextChangedListener(new TextWatcher() {
			CharSequence last;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				last = s;
				// The icon follows the raw text while the query below is trimmed, so typing two
				// spaces shows the clear icon yet takes the empty-query branch.
				if (s != null && s.length() > 0) {
					vdel.setVisibility(View.VISIBLE);
				} else {
					vdel.setVisibility(View.GONE);
				}
				String query = s.toString().trim();

				if (query.length() > 0) {
					Handler _handler = null;
					if (parentContext != null
							&& parentContext instanceof SearchPopupWindow) {
						_handler = ((SearchPopupWindow) parentContext).handler;
						// Any queued message 1 on the popup's handler is dropped before a request
						// for the trimmed query is sent as parameter q; typing " ab " sends q=ab.
						_handler.removeMessages(1);

						List<NameValuePair> values = new ArrayList<NameValuePair>();
						values.add(new BasicNameValuePair("q", query));
						HttpParamUtils.sendRequest(_handler, values);
					}
				}

				if (query.length() == 0) {
					Handler _handler = null;
					if (parentContext != null
							&& parentContext instanceof SearchPopupWindow) {
						_handler = ((SearchPopupWindow) parentContext).handler;
						// Removing queued message 2 entries before sending one keeps repeated
						// clears from piling them up from here.
						_handler.removeMessages(2);

						_handler.sendEmptyMessage(2);
					}
				}

			}
		});

		vinputer.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down half of Enter, so one press searches once; returning
				// false still lets the field handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					hideSoftKeyboard();
					if (searchListener != null) {
						searchListener.onSearch(vinputer.getText().toString());
					}
				}
				return false;
			}
		});
	}

	public void setParentContext(PopupWindow parentContext) {
		this.parentContext = parentContext;
	}

	public PopupWindow getParentContext() {
		return parentContext;
	}

	public interface SearchListener {
		public void onSearch(String qstr);
	}

	public interface CancelListener {
		public void onCancel();
	}

	public void setCancelVisible(boolean bShow) {
		if (bShow) {
			this.vCancel.setVisibility(View.VISIBLE);
			this.vsearch.setVisibility(View.INVISIBLE);
		} else {
			this.vCancel.setVisibility(View.INVISIBLE);
			this.vsearch.setVisibility(View.VISIBLE);
		}
	}

	CancelListener cancelListener = null;

	public void setCancelListener(CancelListener listener) {
		this.cancelListener = listener;
	}

	SearchListener searchListener;

	public void setSearchListener(SearchListener checkListener) {
		this.searchListener = checkListener;
	}

	public void setInputText(String text) {
		if (vinputer == null) {
			return;
		}
		vinputer.setText(text);
		vinputer.requestFocus();

		// Places the cursor after the last character of the text now in the field.
		vinputer.setSelection(vinputer.getText().toString().length());
	}

	public String getInputText() {
		return vinputer.getText().toString();
	}

	String search_hint;

	/**
	 * A null string leaves the current hint in place.
	 */
	public void setSearchPlaceHolder(String str) {
		if (str != null) {
			vinputer.setHint(str);
		}
	}

	public void executeSearch() {
		// Goes through the search icon's click listener, so nothing happens without a
		// SearchListener.
		vsearch.performClick();
	}

	public EditText getEditText() {
		return vinputer;
	}

	String mEditHint = "";

	public void setEditTextHinterStr(String hinter) {
		// The hint is stored even when the field is missing and applied only when it exists.
		this.mEditHint = hinter;

		if (vinputer != null) {
			this.vinputer.setHint(mEditHint);
		}
	}

	public void showSoftKeyboard() {
		vinputer.requestFocus();
		InputMethodManager imm = (InputMethodManager) vinputer.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown only when the input method is active.
		if (imm.isActive()) {
			imm.showSoftInput(vinputer, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideSoftKeyboard() {
		cview.clearFocus();
		vinputer.clearFocus();
		InputMethodManager imm = (InputMethodManager) vinputer.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(vinputer.getWindowToken(), 0);
	}

	public void setLastSearchText(String lastSearchStr) {
		if (vinputer != null) {
			vinputer.setText(lastSearchStr);
			// lastSearchStr must not be null, since its length sets the cursor position at the end
			// of the text.
			vinputer.setSelection(lastSearchStr.length());
		}

	}

}
