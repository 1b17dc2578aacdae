package com.weltemex.tripawaySp.activity;

public class ModifyInfoActivity extends BaseActivity {
}
