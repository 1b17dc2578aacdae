/*
 * Runs the third step of driver verification. The user can type an organization name and join it
 * over HTTP, scan a code, or skip to the final screen. onCreate reads the vehicle and city extras,
 * registers the screen with AppManager and wires the clickable layouts through init. Taps route
 * through onClick. A scan result comes back through onActivityResult and opens a bottom dialog. A
 * typed name goes to joinClub, whose success handler stores the organization details in
 * preferences and forwards them to AuthActivitySuccessStepEnd.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.zxing.CaptureActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views, so every tap arrives in onClick and is
 * told apart by view id.
 */
public class DriverAuthActivityStepThree extends BaseActivity implements View.OnClickListener{

    private EditText clubName;
    private LinearLayout nextStep;
    private LinearLayout skipStep;
    private String[] carPicKeys;//车照片的key
    private String cityName;
    private RelativeLayout scanLayout;
    /**
     * Kept as a field so the cancel listener built in joinClubPickerDialog closes the same dialog;
     * each scan result replaces it with a new instance.
     */
    private AlertDialog joinClubDialog;

    private String serialId;
    private String brandName;
    private LinearLayout mPersonalLy;
    private LinearLayout mCompanyLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_authentication_step_three);
        Intent it=getIntent();
        // Each extra is null when the caller did not supply it, and none of them is checked here.
        carPicKeys=it.getStringArrayExtra("carPicKeys");
        cityName=it.getStringExtra("city");
        serialId = it.getStringExtra("carSerial");
        brandName=it.getStringExtra("carName");
        AppManager.getAppManager().addActivity(this);
        init();
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there; an id
     * missing from that layout gives null and fails at setOnClickListener.
     */
    private void init() {
        nextStep = (LinearLayout) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);
        skipStep = (LinearLayout) findViewById(R.id.skipStep);
        skipStep.setOnClickListener(this);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
        scanLayout.setOnClickListener(this);
        clubName= (EditText) findViewById(R.id.club_name);
        setSecondTitle("司机认证");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Skipping forwards only the from marker, so the end screen gets none of the
            // organization extras that the joinClub success path adds.
            case R.id.skipStep:
                Intent it = new Intent(DriverAuthActivityStepThree.this,AuthActivitySuccessStepEnd.class);
                it.putExtra("from","driver");
                startActivity(it);
                activityAnimationOpen();
                break;
            case R.id.nextStep:
                // An empty name is rejected with a toast before any request is sent; otherwise the
                // name goes out with an empty orgId, so only the name identifies the organization.
                if(StringUtils.isEmpty(clubName.getText().toString())){
                    ToastUtil.showToast(DriverAuthActivityStepThree.this,"组织名称不能为空");
                }else{
                    String orgName=clubName.getText().toString();
                    joinClub("",orgName);
                }
                break;
            case R.id.scan_layout:
                Intent intent = new Intent(DriverAuthActivityStepThree.this, CaptureActivity.class);
                intent.putExtra("from", "driver");
                // Request code 1 is the value onActivityResult checks to recognise the scanner's
                // reply.
                startActivityForResult(intent, 1);
                activityAnimationOpen();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is only shown as a toast; the dialog that follows does not use
                // it and no join request is sent from this path.
                String text = data.getStringExtra("text");
                ToastUtil.showToast(DriverAuthActivityStepThree.this, text);
                joinClubPickerDialog();
            }
        }
    }
    @SuppressLint("ResourceAsColor")
    private void joinClubPickerDialog() {
        // show() comes before the window is sized and filled, because the dialog builds its own
        // content when first shown and would replace a layout set earlier.
        joinClubDialog = new AlertDialog.Builder(DriverAuthActivityStepThree.this).create();
        joinClubDialog.show();
        Window window = joinClubDialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width;
        // The display width stretches the dialog across the screen, and gravity BOTTOM places it
        // along the lower edge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            width = wm.getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        }
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only the width changes and the dialog keeps
        // its other window settings.
        lp.copyFrom(joinClubDialog.getWindow().getAttributes());
        lp.width = width;
        joinClubDialog.getWindow().setAttributes(lp);
        window.setContentView(R.layout.join_club_sucess);
        ImageView cancelButton = (ImageView)window.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinClubDialog.cancel();
            }
        });
    }

    private void joinClub(String orgId, String orgName){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orgId",orgId);
            jsonObject.put("orgName",orgName);
            StringEntity entity = new StringEntity(jsonObject.toString(),"utf-8");
            HttpUtil.post("http://app.travelclub.example/api/club/join",entity,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only a response whose code field equals this exact string counts as success;
                    // any other code shows the server's msg text as a toast.
                    if(response.optString("code").equals("00000")){
                        JSONObject data=response.optJSONObject("data");
                        // A success with missing or empty data does nothing: no preference is
                        // written and the screen stays open.
                        if(data!=null && data.length()!=0){
                            String orgId=data.optString("orgId");
                            String orgName=data.optString("orgName");
                            // Name, phone and logo are saved through PreferenceUtil before
                            // navigating and are also passed as extras, together with orgId, which
                            // is not stored.
                            PreferenceUtil.setOrgInfo(orgName);
                            String orgTel =data.optString("tel");
                            PreferenceUtil.setOrgTel(orgTel);
                            String orgLogo=data.optString("logo");
                            PreferenceUtil.setOrgLogo(orgLogo);

                            Intent it = new Intent(DriverAuthActivityStepThree.this,AuthActivitySuccessStepEnd.class);
                            it.putExtra("from","driver");
                            it.putExtra("orgId",orgId);
                            it.putExtra("orgName",orgName);
                            it.putExtra("tel",orgTel);
                            it.putExtra("logo",orgLogo);
                            startActivity(it);
                            activityAnimationOpen();
                        }
                    }else{
                        ToastUtil.showToast(DriverAuthActivityStepThree.this, response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failure goes only to the base handler, with no message from this screen.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } catch (Exception e) {
            // Exceptions from building the JSON or the entity, or thrown by HttpUtil.post, are
            // caught and printed, so the press then ends without feedback.
            e.printStackTrace();
        }
    }

}
