package com.weltemex.tripawaySp.activity;

public class GrouponProductNewDetailActivity extends BaseActivity {
}
