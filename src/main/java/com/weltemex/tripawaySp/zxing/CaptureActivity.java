package com.weltemex.tripawaySp.zxing;

import com.weltemex.tripawaySp.activity.BaseActivity;

public class CaptureActivity extends BaseActivity {
}
