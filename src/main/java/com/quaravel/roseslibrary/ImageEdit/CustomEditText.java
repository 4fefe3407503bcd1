package com.quaravel.roseslibrary.ImageEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that reports the back key, which closes the keyboard, so the typed value can be
 * applied then.
 */
public class CustomEditText extends AppCompatEditText {

	public interface OnBackPressedListener {
		void onEditTextBackPressed();
	}

	private OnBackPressedListener listener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
			listener.onEditTextBackPressed();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
