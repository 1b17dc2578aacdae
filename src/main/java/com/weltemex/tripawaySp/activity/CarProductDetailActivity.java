package com.weltemex.tripawaySp.activity;

/**
 * 交通产品详情：与 ProductDetailNewActivity 相同的画面
 */
public class CarProductDetailActivity extends ProductDetailNewActivity {
}
