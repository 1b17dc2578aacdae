/*
 * Base for the app's fragments: a no-op click listener for subclasses, a toast builder around a
 * custom view, and helpers that set the activity's open and close transition animations.
 */
package com.weltemex.tripawaySp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected View.OnClickListener	onMfragmentClick	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// The switch has no cases, so this listener ignores
															// every click.
															switch (v.getId()) {
															}
														}
													};

	public Toast showToast(View view) {
		// The toast is built but not shown; the caller must call show(), and may set duration or
		// gravity first.
		Toast toast = new Toast(getActivity());
		toast.setView(view);
		return toast;
	}

	/** acivity 动画 跳转 */
	protected void animationOpen() {
		// overridePendingTransition affects only a transition already started, so call this right
		// after startActivity; getActivity() is null while detached.
		getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
	}

	/** acivity 动画 关闭 */
	protected void animationClose() {
		getActivity().overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
	}

}
