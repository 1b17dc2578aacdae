package com.weltemex.tripawaySp.activity;

public class LocationSelectAreaActivity extends BaseActivity {
}
