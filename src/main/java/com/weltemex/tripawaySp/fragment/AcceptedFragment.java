/*
 * A four-tab screen: four buttons each bring one child fragment into R.id.fragment1. The buttons'
 * selected flags mark the current tab, and each click sets exactly one of them. A click hides
 * every child already created, then adds its own child on first use or shows the existing one. The
 * children are kept in fields, so later clicks reuse them instead of creating new ones. At view
 * creation init_date puts a fresh alltravFragment in the container.
 */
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

public class AcceptedFragment extends BaseFragment {
	private Button allTravButton;
	private Button notTravButton;
	private Button travButton;
	private Button overTravButton;
	/**
	 * These fields share their names with their classes; `new alltravFragment()` below still names
	 * the class.
	 */
	private alltravFragment alltravFragment;
	private nottravFragment nottravFragment;
	private overtravFragment overtravFragment;
	private travFragment travFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the container supplies no layout params to the root view.
		View rootView = inflater.inflate(R.layout.acceptedfragment, null);
		allTravButton = (Button) rootView.findViewById(R.id.button1);
		notTravButton = (Button) rootView.findViewById(R.id.button2);
		travButton = (Button) rootView.findViewById(R.id.button3);
		overTravButton = (Button) rootView.findViewById(R.id.button4);

		allTravButton.setSelected(true);
		notTravButton.setSelected(false);
		travButton.setSelected(false);
		overTravButton.setSelected(false);
		// The first tab's fragment is shown at once, matching allTravButton's initial selection.
		init_date();
		allTravButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				allTravButton.setSelected(true);
				notTravButton.setSelected(false);
				travButton.setSelected(false);
				overTravButton.setSelected(false);

				// The activity-level FragmentManager from getFragmentManager, not a child manager,
				// holds these transactions.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				// Hiding first keeps only one child visible in the shared container.
				hideFragments(transaction);
				if (alltravFragment == null) {
					alltravFragment = new alltravFragment();
					// A fragment newly added is visible by default; the show call after it changes
					// nothing.
					transaction.add(R.id.fragment1, alltravFragment);
				}
				transaction.show(alltravFragment);
				// Unlike init_date's commit, this commits even after state has been saved, and the
				// change may be lost if the activity is restored.
				transaction.commitAllowingStateLoss();

			}
		});
		notTravButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				notTravButton.setSelected(true);
				allTravButton.setSelected(false);
				travButton.setSelected(false);
				overTravButton.setSelected(false);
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
		overTravButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				overTravButton.setSelected(true);
				notTravButton.setSelected(false);
				allTravButton.setSelected(false);
				travButton.setSelected(false);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm
						.beginTransaction();
				hideFragments(transaction);
				// Here, and for travFragment, show is only called in the else branch because a
				// fragment just added is already visible.
				if (overtravFragment == null) {
					overtravFragment = new overtravFragment();
					transaction.add(R.id.fragment1, overtravFragment);
				} else {
					transaction.show(overtravFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
		travButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				travButton.setSelected(true);
				notTravButton.setSelected(false);
				allTravButton.setSelected(false);
				overTravButton.setSelected(false);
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
		// replace first removes whatever sits in fragment1, including children kept from an
		// earlier view of this fragment.
		transaction.replace(R.id.fragment1, alltravFragment);
		transaction.commit();
	}

	/**
	 * Null children belong to tabs never opened and have nothing to hide.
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
