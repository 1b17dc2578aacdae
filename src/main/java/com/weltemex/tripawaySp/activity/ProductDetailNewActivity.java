package com.weltemex.tripawaySp.activity;

public class ProductDetailNewActivity extends BaseActivity {
}
