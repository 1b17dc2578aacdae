package com.weltemex.tripawaySp.activity;

public class FindPassWordActivity extends BaseActivity {
}
