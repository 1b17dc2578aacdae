package com.weltemex.tripawaySp.activity;

public class CommunityActivity extends BaseActivity {
}
