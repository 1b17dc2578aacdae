/*
 * An EditText that shows a clear icon at its right edge only while it has focus and holds text,
 * and empties itself when that icon is tapped. init picks the icon and registers the view as its
 * own focus listener and text watcher. Both callbacks route through showDrawableVisible, which
 * puts the icon into or takes it out of the right compound slot. onTouchEvent treats a non-null
 * right drawable as "icon shown".
 */
package com.weltemex.tripawaySp.editText;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.DensityUtil;

/**
 * 
 * 
 * @ClassName: DeletedEditText
 * @Description: EditText控件自定义
 * 
 */
public class DeletedEditText extends EditText implements View.OnFocusChangeListener,
		TextWatcher {

	/**
	 * Last focus state from onFocusChange, read by onTextChanged, which gets no focus argument.
	 */
	private boolean hasFocus;

	public boolean isHasFocus() {
		return hasFocus;
	}

	public void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

	public DeletedEditText(Context context) {
		this(context, null);
	}

	/**
	 * The clear icon, kept even while hidden so showDrawableVisible can put it back.
	 */
	private Drawable mdrawable;

	public DeletedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DeletedEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public void init() {
		// Index 2 of getCompoundDrawables is the right drawable; one set in XML is reused as the
		// icon, otherwise the login_delete resource is loaded.
		mdrawable = getCompoundDrawables()[2];

		if (mdrawable == null) {
			mdrawable = getContext().getResources().getDrawable(
					R.drawable.login_delete);
		}

		// setCompoundDrawables draws with these bounds rather than the intrinsic size: 25dp wide,
		// starting 15dp left of the slot, and 25dp tall.
		mdrawable.setBounds(DensityUtil.dip2px(getContext(), -15.0F),
				DensityUtil.dip2px(getContext(), 0.0F),
				DensityUtil.dip2px(getContext(), 10.0F),
				DensityUtil.dip2px(getContext(), 25.0F));

		// The field starts false, so the icon begins hidden.
		showDrawableVisible(false);

		// The view listens to itself; a later setOnFocusChangeListener call replaces this and the
		// icon stops following focus.
		setOnFocusChangeListener(this);

		addTextChangedListener(this);
	}

	public void showDrawableVisible(boolean visiable) {
		// Passing null hides the icon; the other three slots are re-read and kept.
		Drawable right = visiable ? mdrawable : null;
		/* 参3为右侧图标，其余位置不变。 */
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		this.hasFocus = hasFocus;
		EditText editText = (EditText) view;

		if (hasFocus) {
			// Text is trimmed here, so whitespace-only text hides the icon on gaining focus, while
			// onTextChanged, which checks raw length, shows it.
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				showDrawableVisible(false);
			} else {
				showDrawableVisible(true);
			}
		} else {
			showDrawableVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		// This public method overrides TextView.onTextChanged and also serves the registered
		// TextWatcher, so it can run twice for one edit; both runs give the same result.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (hasFocus) {
			if (text.length() > 0) {
				showDrawableVisible(true);
			} else {
				showDrawableVisible(false);
			}
		} else {
			showDrawableVisible(false);
		}
	}

	/**
	 * In pixels, not dp.
	 */
	private static int TOUCH_MARGIN = 10;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the icon is shown, an ACTION_UP on it clears the text and is consumed here; any
		// other touch goes on to super.
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			// TOUCH_MARGIN widens the hit area by 10px on each side. With width 400, total right padding
			// 60 and right padding 10, x must fall in 330..400.
			boolean isInnerWidth = x >= (getWidth() - getTotalPaddingRight()) - TOUCH_MARGIN && x <= (getWidth() - getPaddingRight()) + TOUCH_MARGIN;
			// Top offset of the vertically centred icon, using its intrinsic height: height 100
			// and icon 50 give 25, so y must be in 15..85.
			int drawableHeight = (getHeight() - getCompoundDrawables()[2].getIntrinsicHeight()) / 2;
			boolean isInnerHeight = y >= (drawableHeight - TOUCH_MARGIN) && y <= (getCompoundDrawables()[2].getIntrinsicHeight() + drawableHeight) + TOUCH_MARGIN;
			
			if (isInnerWidth && isInnerHeight) {
				// Clearing runs onTextChanged with empty text, which hides the icon.
				this.setText(null);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
