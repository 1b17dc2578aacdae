package com.weltemex.tripawaySp.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltemex.tripawaySp.R;

/**
 * Four buttons act as tabs. Each shows one child fragment in R.id.fragment1, and exactly one
 * button is selected at a time.
 */
public class AcceptedFragment extends BaseFragment {
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private alltravFragment alltravFragment;
	private nottravFragment nottravFragment;
	private overtravFragment overtravFragment;
	private travFragment travFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.acceptedfragment, null);
		button1 = (Button) rootView.findViewById(R.id.button1);
		button2 = (Button) rootView.findViewById(R.id.button2);
		button3 = (Button) rootView.findViewById(R.id.button3);
		button4 = (Button) rootView.findViewById(R.id.button4);

		button1.setSelected(true);
		button2.setSelected(false);
		button3.setSelected(false);
		button4.setSelected(false);
		// The first tab's fragment is shown at once, matching button1's initial selection.
		init_date();
		button1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				button1.setSelected(true);
				button2.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(false);

				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				// Every created child is hidden first so that only the chosen one stays visible.
				hideFragments(transaction);
				// Children are created on their first click and then kept, so later clicks only
				// show them.
				if (alltravFragment == null) {
					alltravFragment = new alltravFragment();
					transaction.add(R.id.fragment1, alltravFragment);
				}
				transaction.show(alltravFragment);
				// Unlike commit, this does not throw after the state is saved, but the change may
				// be lost on restore.
				transaction.commitAllowingStateLoss();

			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				button2.setSelected(true);
				button1.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(false);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				hideFragments(transaction);
				if (nottravFragment == null) {
					nottravFragment = new nottravFragment();
					transaction.add(R.id.fragment1, nottravFragment);
				}
				transaction.show(nottravFragment);
				transaction.commitAllowingStateLoss();
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				button4.setSelected(true);
				button2.setSelected(false);
				button1.setSelected(false);
				button3.setSelected(false);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				hideFragments(transaction);
				// A newly added fragment is already visible, so show is needed only in the else
				// branch.
				if (overtravFragment == null) {
					overtravFragment = new overtravFragment();
					transaction.add(R.id.fragment1, overtravFragment);
				} else {
					transaction.show(overtravFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				button3.setSelected(true);
				button2.setSelected(false);
				button1.setSelected(false);
				button4.setSelected(false);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				hideFragments(transaction);
				if (travFragment == null) {
					travFragment = new travFragment();
					transaction.add(R.id.fragment1, travFragment);
				} else {
					transaction.show(travFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
		return rootView;
	}

	@SuppressLint("NewApi")
	private void init_date() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		alltravFragment = new alltravFragment();
		// replace removes whatever the container holds, including a fragment left from an earlier
		// view creation.
		transaction.replace(R.id.fragment1, alltravFragment);
		transaction.commit();
	}

	/**
	 * Tabs never opened are null and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (alltravFragment != null) {
			transaction.hide(alltravFragment);
		}
		if (nottravFragment != null) {
			transaction.hide(nottravFragment);
		}
		if (overtravFragment != null) {
			transaction.hide(overtravFragment);
		}
		if (travFragment != null) {
			transaction.hide(travFragment);
		}
	}
}
