/*
 * Shows a fixed help screen with its own layout and title explaining how to publish a product.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;

import com.weltemex.tripawaySp.R;

/**
 * 如何发布产品
 **/
public class HowReleaseProductActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_release_product);
        setSecondTitle("如何发布产品");
    }
}
