package com.weltemex.tripawaySp.activity;

public class LeaderAuthActivity extends BaseActivity {
}
