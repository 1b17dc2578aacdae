package com.weltemex.tripawaySp.activity;

/**
 * 团体产品详情：与 ProductDetailNewActivity 相同的画面
 */
public class GrouponProductNewDetailActivity extends ProductDetailNewActivity {
}
