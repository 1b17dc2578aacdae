/*
 * Dialog listing the entries of my_product_status_array, with check marks taken from a static map
 * of index to flag in which only index 0 starts checked. statusMap, statusStr and
 * productStatusListView are static, so all callers share them. The list view field always points
 * at the list of the dialog created most recently.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltemex.tripawaySp.R;

import java.util.HashMap;

public class MyProductStatusDialog extends Dialog {

    private static String[] statusStr;
    public static ListView productStatusListView;
    /**
     * Public, so callers can change which rows are checked; the next createDialog applies the map
     * to the new list.
     */
    public static HashMap<Integer, Boolean> statusMap = new HashMap<>();

    static {
        statusMap.put(0, true);
        statusMap.put(1, false);
        statusMap.put(2, false);
    }


    public MyProductStatusDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyProductStatusDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyProductStatusDialog(Context context) {
        super(context);
    }

    public static MyProductStatusDialog createDialog(Context context, int layout) {
        statusStr = context.getResources().getStringArray(
                R.array.my_product_status_array);
        MyProductStatusDialog myProductStatusDialog = new MyProductStatusDialog(
                context, R.style.Affirm_Dialog_Style);
        myProductStatusDialog.setContentView(layout);
        productStatusListView = (ListView) myProductStatusDialog
                .findViewById(R.id.my_product_status_listview);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                context, R.layout.item_my_product_status_listview, statusStr);
        productStatusListView.setAdapter(statusAdapter);
        // Each array index needs a key in statusMap, because get(i) is unboxed to a boolean. The
        // default map covers three rows, indices 0 to 2.
        for (int i = 0; i < statusAdapter.getCount(); i++) {
            productStatusListView.setItemChecked(i, statusMap.get(i));
        }
        return myProductStatusDialog;
    }
}
