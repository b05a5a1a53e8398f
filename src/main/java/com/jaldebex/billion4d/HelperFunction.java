/*
 * Static helpers shared across screens. checkResponse and strToInt guard text that comes from the
 * server and the database. mqd runs SQL and returns a cursor already on its first row, or null.
 * The date helpers build the yyyyMMdd and related strings that callers compare and display. The
 * rest show dialogs and a single toast, pop fragment back stacks and list the orderings of a
 * four-character number.
 */
package com.jaldebex.billion4d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

public final class HelperFunction {
    private static final String TAG = "HelperFunction";

    private static Toast toast;

    /**
     * True only when result is non-null and starts with G.myPrefix; null and shorter text give
     * false.
     */
    public static boolean checkResponse(String result) {
        boolean res = false;

        if (result != null && result.length() >= G.myPrefix.length() && result.substring(0, G.myPrefix.length()).equals(G.myPrefix)) {
            res = true;
        }

        return res;
    }

    /**
     * context must be an Activity; the cast throws ClassCastException otherwise.
     */
    public static void myAlertBuilder(Context context, String title, String message, String positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * func_positive runs when the positive button is pressed; its Boolean result is ignored, and
     * any exception it throws is printed, not passed on.
     */
    public static void myConfirmationBuilder(Context context, String title, String message, String positive, String negative, final Callable<Boolean> func_positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            func_positive.call();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static final String currentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Digits only, so two dates in this form order the same way as their integer values, which
     * FragmentSpecialDraw relies on.
     */
    public static final String currentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static final String currentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Adds dashes only to an eight-character string, e.g. 12345678 becomes 1234-56-78; any other
     * length comes back unchanged.
     */
    public static final String formatDate(String date) {
        String res = date;

        if (date.length() == 8) {
            res = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }

        return res;
    }

    /**
     * A string that does not parse as yyyyMMdd leaves dayOfWeek at 0, which matches no case, so
     * XXX is returned.
     */
    public static final String getWeekDay(String date) {
        String res = "XXX";

        int dayOfWeek = 0;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date dt = format.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(dt);

            dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                res = "SUN";
                break;

            case Calendar.MONDAY:
                res = "MON";
                break;

            case Calendar.TUESDAY:
                res = "TUE";
                break;

            case Calendar.WEDNESDAY:
                res = "WED";
                break;

            case Calendar.THURSDAY:
                res = "THU";
                break;

            case Calendar.FRIDAY:
                res = "FRI";
                break;

            case Calendar.SATURDAY:
                res = "SAT";
                break;
        }

        return res;
    }

    /**
     * Returns null after closing the cursor when there are no rows; otherwise returns the cursor
     * moved to its first row. Callers must check for null and close what they get.
     */
    public static final Cursor mqd(SQLiteDatabase db, String sql) {
        HelperFunction.log(TAG, sql);

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
        }

        else {
            cursor.close();
            cursor = null;
        }

        return cursor;
    }

    /**
     * Returns the distinct orderings of a four-character string, or an empty list for any other
     * length. Each of the 24 steps either rotates left by one (i%4 > 0) or swaps the first two
     * characters (i = 0, 4, 8, 20) or the last two (i = 12, 16). From ABCD the steps start BACD,
     * ACDB, CDBA, DBAC and reach all 24 orderings; repeated characters give fewer, e.g. 1122 gives
     * 6.
     */
    public static final ArrayList<String> countMix(String str) {
        ArrayList<String> res = new ArrayList<String>();
        res.clear();

        String temp = "";

        if (str.length() == 4) {
            temp = str;

            for (int i = 0; i < 24; i++) {
                if (i % 4 > 0) {
                    str = "";
                    for (int j = 1; j < temp.length(); j++) {
                        str += temp.substring(j, j+1);
                    }

                    str += temp.substring(0,1);

                    temp = str;
                }

                else if ((i/4-1) % 4 <= 1) {
                    // At i = 0, (i/4-1) % 4 is -1 in Java, so the first step also takes this swap
                    // branch.
                    str = "";
                    str += temp.substring(1, 2) + temp.substring(0, 1);
                    for (int j = 2; j < temp.length(); j++) {
                        str += temp.substring(j, j+1);
                    }

                    temp = str;
                }

                else if ((i/4-1) % 4 >= 2) {
                    str = "";
                    str += temp.substring(temp.length()-1, temp.length()) + temp.substring(temp.length()-2, temp.length()-1);
                    for (int j = temp.length()-3; j >= 0; j--) {
                        str = temp.substring(j, j+1) + str;
                    }

                    temp = str;
                }

                if (!res.contains(temp)) {
                    res.add(temp);
                }
            }
        }

        return res;
    }

    public static final void log(String tag, String desc) {
        Log.d(tag, desc);
    }

    /**
     * Pending transactions run before each pop so the pop sees them; context must be an Activity.
     */
    public static final void popBackStack(Context context, int int_pop) {
        for (int i = 0; i < int_pop; i++) {
            ((Activity) context).getFragmentManager().executePendingTransactions();
            ((Activity) context).getFragmentManager().popBackStackImmediate();
        }
    }

    public static final void popAllBackStack(Context context) {
        // The count is read once, so the number of pops is fixed at the start.
        int iPop = ((Activity) context).getFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < iPop; i++) {
            ((Activity) context).getFragmentManager().executePendingTransactions();
            ((Activity) context).getFragmentManager().popBackStackImmediate();
        }
    }

    public static final void showToast(Context context, String text) {
        // Cancels the previous toast so only one shows; on the first call toast is still null, and
        // the catch lets that pass.
        try {
            toast.cancel();
        }
        catch (Exception e) {}

        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns -1 when str is null or not a valid int, so a bad value compares lower than any
     * non-negative number.
     */
    public static int strToInt(String str) {
        int res = -1;

        try {
            res = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
