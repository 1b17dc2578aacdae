package com.weltemex.tripawaySp.activity;

public class ChatActivity extends BaseActivity {
}
