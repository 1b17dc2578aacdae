package com.weltemex.tripawaySp.activity;

public class GoWithDetailActivity extends BaseActivity {
}
