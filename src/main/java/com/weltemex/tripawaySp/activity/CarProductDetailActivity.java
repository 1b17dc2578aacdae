package com.weltemex.tripawaySp.activity;

public class CarProductDetailActivity extends BaseActivity {
}
