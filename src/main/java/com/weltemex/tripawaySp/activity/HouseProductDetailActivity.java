package com.weltemex.tripawaySp.activity;

/**
 * 住宿产品详情：与 ProductDetailNewActivity 相同的画面
 */
public class HouseProductDetailActivity extends ProductDetailNewActivity {
}
