package com.weltemex.tripawaySp.activity;

public class TripOrdeDetailActivity extends BaseActivity {
}
