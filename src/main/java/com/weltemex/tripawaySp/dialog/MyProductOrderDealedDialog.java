/*
 * Activity that shows one confirm dialog at a time, holding a round avatar, a name and an
 * introduction text. createDialog builds the dialog only while the field is null, fills its views
 * and shows it. The close icon cancels the dialog, clears the field and finishes the activity.
 */
package com.weltemex.tripawaySp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.BaseActivity;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyProductOrderDealedDialog extends BaseActivity{

    private MyProductOrderConfirmDialog myProductOrderConfirmDialog;
    /**
     * The dialog size comes from screenWidth and screenHeight inherited from BaseActivity. While a
     * dialog is already held, a second call changes nothing, not even the texts or the image.
     */
    public void createDialog(Context context,String zhName,String introduce,String headIconUrl) {

        if(myProductOrderConfirmDialog==null){
            myProductOrderConfirmDialog = MyProductOrderConfirmDialog
                    .createDialog(context, R.layout.activity_my_product_order_operate_dialog, screenWidth,screenHeight);
            RoundImageView roundIv=(RoundImageView)myProductOrderConfirmDialog.findViewById(R.id.my_product_order_operate_head_iv);
            TextView customerZhNameTv=(TextView) myProductOrderConfirmDialog.findViewById(R.id.my_product_order_operate_zhCN_name_tv);
            TextView productOrderOperateIntroduceTv=(TextView)myProductOrderConfirmDialog.findViewById(R.id.my_product_order_operate_introduce_tv);
            ImageView cancelIv=(ImageView)myProductOrderConfirmDialog.findViewById(R.id.my_product_order_operate_closed_iv);
            cancelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myProductOrderConfirmDialog != null) {
                        myProductOrderConfirmDialog.cancel();
                        // Clearing the field lets a later createDialog call build a new dialog.
                        myProductOrderConfirmDialog = null;
                    }
                    finish();
                }
            });
            productOrderOperateIntroduceTv.setText(introduce);
            // The shared ImageLoader loads the avatar asynchronously, and the dialog is shown
            // without waiting for it.
            ImageLoader.getInstance().displayImage(headIconUrl, roundIv);
            customerZhNameTv.setText(zhName);
            myProductOrderConfirmDialog.show();
        }

    }

}
