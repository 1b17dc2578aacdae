package com.weltemex.tripawaySp.activity;

public class HouseProductDetailActivity extends BaseActivity {
}
