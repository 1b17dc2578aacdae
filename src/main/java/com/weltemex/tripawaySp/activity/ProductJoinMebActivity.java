package com.weltemex.tripawaySp.activity;

public class ProductJoinMebActivity extends BaseActivity {
}
