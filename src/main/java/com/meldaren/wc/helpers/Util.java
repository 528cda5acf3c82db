/*
 * Static helpers for screens: a modal loading dialog, ordinal numbers and podium colours built
 * from resources, and finding a view from its id name as a string. showProgress and hideProgress
 * form a pair, and hideProgress accepts null or an already dismissed dialog.
 */
package com.meldaren.wc.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.meldaren.wc.R;

public class Util {

    public static ProgressDialog showProgress(Activity activity) {
        return ProgressDialog.show(activity, null, activity.getString(R.string.loading), true);
    }

    public static void hideProgress(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 11 to 13 "11th" to "13th", 21 "21st".
     */
    public static String addOrdinal(int number, Context context) {
        int id;
        // The 11 to 13 check runs first, so 111 gives ordinal_n rather than ordinal_1. A negative
        // number has a negative remainder, so -1 falls through to ordinal_n.
        if (number % 100 >= 11 && number % 100 <= 13) {
            id = R.string.ordinal_n;
        } else if (number % 10 == 1) {
            id = R.string.ordinal_1;
        } else if (number % 10 == 2) {
            id = R.string.ordinal_2;
        } else if (number % 10 == 3) {
            id = R.string.ordinal_3;
        } else {
            id = R.string.ordinal_n;
        }
        return String.format(context.getString(id), number);
    }

    public static View findViewWithIdName(String idName, Activity activity, View rootView) {
        // getIdentifier returns 0 when no id has this name, and the lookup then searches for id 0.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return rootView.findViewById(id);
    }

    /**
     * Gold, silver and bronze for positions 0 to 2, grey after them.
     */
    public static int colorForPosition(int position, Context context) {
        int[] colors = {R.color.gold, R.color.silver, R.color.bronze};
        // Negative positions get grey as well.
        int color = position >= 0 && position < colors.length ? colors[position] : R.color.grey;
        return context.getResources().getColor(color);
    }
}
