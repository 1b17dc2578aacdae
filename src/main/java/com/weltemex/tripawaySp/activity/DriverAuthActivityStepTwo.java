package com.weltemex.tripawaySp.activity;

public class DriverAuthActivityStepTwo extends BaseActivity {
}
