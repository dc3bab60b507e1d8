/*
 * Static helpers that show a toast from a string resource id or a plain string, for a short or
 * long time. One more helper shows a short toast centred on the screen.
 */
package com.pp4.www.worldshare.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
    public static void shortShow(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void longShow(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    public static void shortShow(Context context, String res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void longShow(Context context, String res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    public static void showToastCenter(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        // CENTER with zero offsets puts the toast in the middle rather than at the default
        // position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
