package com.weltemex.tripawaySp.activity;

public class CountryActivity extends BaseActivity {
}
