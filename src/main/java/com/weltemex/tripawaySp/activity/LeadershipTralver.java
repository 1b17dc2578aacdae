/*
 * Shows one of three fragments in the container trafragment, chosen by three tab buttons that each
 * have an underline view. onCreate binds the views, then init_date selects the first tab and puts
 * a HandledFragment into the container, and then initView wires the click listeners. Each click
 * marks its own button as selected and shows only its own line. It then hides every fragment
 * already created and either adds its fragment, if the field is still null, or shows the kept
 * instance. The three fragment fields are the state shared by the listeners and hideFragments, so
 * a tab's fragment stays alive while hidden instead of being rebuilt on each switch.
 */
package com.weltemex.tripawaySp.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.fragment.AcceptedFragment;
import com.weltemex.tripawaySp.fragment.HandledFragment;
import com.weltemex.tripawaySp.fragment.RefusedFragment;

public class LeadershipTralver extends BaseActivity {
	private RelativeLayout secondLayout;

	private View line1, line2, line3;
	private ImageView back_left_iv;
	LinearLayout lealder;
	private Button handledBtn, acceptedBtn, refusedBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traverlist);

		setSecondTitle("我的出行单");
		secondLayout = (RelativeLayout) findViewById(R.id.second_title);
		// An alpha of 255 makes the title bar background fully opaque.
		secondLayout.getBackground().setAlpha(255);

		back_left_iv = (ImageView) findViewById(R.id.back_left_iv);
		back_left_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				activityAnimationClose();
			}
		});

		line1 = findViewById(R.id.line_1);
		line2 = findViewById(R.id.line_2);
		line3 = findViewById(R.id.line_3);
		lealder = (LinearLayout) findViewById(R.id.lealder);
		handledBtn = (Button) findViewById(R.id.text1);
		acceptedBtn = (Button) findViewById(R.id.text2);
		refusedBtn = (Button) findViewById(R.id.text3);
		// init_date must run after the findViewById calls because it uses the buttons and lines.
		// It runs before initView, so the first tab is already showing before any click can
		// arrive.
		init_date();
		initView();

	}
	/**
	 * Null means the tab's fragment has not been put into the container yet. The listeners test
	 * this to choose between add and show, and hideFragments tests it to skip tabs never opened.
	 */
	HandledFragment handledFragment;
	AcceptedFragment acceptedFragment;
	RefusedFragment refusedFragment;
	private void init_date() {
		handledBtn.setSelected(true);
		acceptedBtn.setSelected(false);
		refusedBtn.setSelected(false);
		line2.setVisibility(View.GONE);
		line1.setVisibility(View.VISIBLE);
		line3.setVisibility(View.GONE);
		FragmentManager fm=getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		handledFragment=new HandledFragment();
		// Because handledFragment is set here, a later click on the first tab finds the field
		// non-null and only shows the existing instance.
		transaction.replace(R.id.trafragment,handledFragment);
		transaction.commit();

	}

	@Override
	protected void initView() {
		handledBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handledBtn.setSelected(true);
				acceptedBtn.setSelected(false);
				refusedBtn.setSelected(false);
				line2.setVisibility(View.GONE);
				line1.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);
				FragmentManager fm=LeadershipTralver.this.getFragmentManager();
				FragmentTransaction transaction=fm.beginTransaction();
				// All fragments are hidden first so that only the one added or shown below stays
				// visible. Without this, the fragments would stack in the same container.
				hideFragments(transaction);
				if (handledFragment == null) {
					handledFragment=new HandledFragment();
					transaction.add(R.id.trafragment,handledFragment );
				}else{
					transaction.show(handledFragment);
				}
				// commitAllowingStateLoss lets the switch go through even after the activity's
				// state has been saved, where commit would throw.
				transaction.commitAllowingStateLoss();
			}
		});
		acceptedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptedBtn.setSelected(true);
				handledBtn.setSelected(false);
				refusedBtn.setSelected(false);
				line2.setVisibility(View.VISIBLE);
				line1.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				FragmentManager fm=LeadershipTralver.this.getFragmentManager();
				FragmentTransaction transaction=fm.beginTransaction();
				hideFragments(transaction);
				if (acceptedFragment == null) {
					acceptedFragment=new AcceptedFragment();
					transaction.add(R.id.trafragment,acceptedFragment );
				}else{
					transaction.show(acceptedFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
		refusedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handledBtn.setSelected(false);
				acceptedBtn.setSelected(false);
				refusedBtn.setSelected(true);
				line3.setVisibility(View.VISIBLE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				FragmentManager fm=LeadershipTralver.this.getFragmentManager();
				FragmentTransaction transaction=fm.beginTransaction();
				hideFragments(transaction);
				if (refusedFragment == null) {
					refusedFragment=new RefusedFragment();
					transaction.add(R.id.trafragment,refusedFragment );
				}else{
					transaction.show(refusedFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Hides every fragment that exists in one transaction. If the fragment about to be shown is
	 * hidden here, the later show in the same transaction makes it visible again.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (refusedFragment != null) {
			transaction.hide(refusedFragment);
		}
		if (acceptedFragment != null) {
			transaction.hide(acceptedFragment);
		}
		if (handledFragment != null) {
			transaction.hide(handledFragment);
		}
	}

}
