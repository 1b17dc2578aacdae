/*
 * Dialog filled with a layout given by the caller, themed with Affirm_Dialog_undisappear_Style and
 * sized to a width and height in pixels that the caller also supplies. createDialog builds it but
 * does not show it.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;

import com.weltemex.tripawaySp.R;

public class MyProductOrderConfirmDialog extends Dialog {

    public MyProductOrderConfirmDialog(Context context, boolean cancelable,
                                       OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyProductOrderConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyProductOrderConfirmDialog(Context context) {
        super(context);
    }

    public static MyProductOrderConfirmDialog createDialog(Context context, int layout, int width, int height) {
        MyProductOrderConfirmDialog myProductOrderConfirmDialog = new MyProductOrderConfirmDialog(context, R.style.Affirm_Dialog_undisappear_Style);
        myProductOrderConfirmDialog.setContentView(layout);
        // The size is written into the window's existing attributes object rather than through
        // setAttributes, before the caller shows the dialog.
        myProductOrderConfirmDialog.getWindow().getAttributes().width = width;
        myProductOrderConfirmDialog.getWindow().getAttributes().height = height;
        return myProductOrderConfirmDialog;
    }
}
