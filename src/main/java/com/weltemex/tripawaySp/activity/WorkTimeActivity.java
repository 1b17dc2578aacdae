package com.weltemex.tripawaySp.activity;

public class WorkTimeActivity extends BaseActivity {
}
