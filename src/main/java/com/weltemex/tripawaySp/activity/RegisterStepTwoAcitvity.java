package com.weltemex.tripawaySp.activity;

public class RegisterStepTwoAcitvity extends BaseActivity {
}
