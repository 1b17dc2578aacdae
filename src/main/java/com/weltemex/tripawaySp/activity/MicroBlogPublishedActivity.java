package com.weltemex.tripawaySp.activity;

public class MicroBlogPublishedActivity extends BaseActivity {
}
