package com.weltemex.tripawaySp.activity;

public class EditPhoneNumberActivity extends BaseActivity {
}
