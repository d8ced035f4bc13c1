/*
 * A list preference whose choices are the installed activities that accept an image ACTION_SEND,
 * each shown with its icon. Labels become the entries and package names the stored values; both
 * are built once in the constructor, so apps installed later appear only when the preference is
 * created again. Tapping a row stores its package name at once, with no confirm button, by sending
 * the tap through the positive-button path.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class ShareAppListPreference extends ListPreference {

    /**
     * mEntries, mValues and mItems share indices: index i holds the label, the package name and
     * the list row of the same app.
     */
    private String[] mEntries;
    private String[] mValues;
    private ListItem mItems[];
    private Context mContext;
    /**
     * Index of the tapped row, set in the click handler just before the positive path runs; it
     * starts at 0.
     */
    private int mClickedDialogEntryIndex;

    public ShareAppListPreference(Context context) {
        super(context);

        mContext = context;
        initEntriesValues();
        setEntries(mEntries);
        setEntryValues(mValues);
        setDefaultValue(null);

    }

    public ShareAppListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initEntriesValues();
        setEntries(mEntries);
        setEntryValues(mValues);
        setDefaultValue(null);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        ListAdapter adapter = new ArrayAdapter<ListItem>(mContext,
                android.R.layout.select_dialog_item, android.R.id.text1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Icons are 32 dp square with 5 dp padding; adding 0.5f rounds to the nearest
                // pixel, e.g. density 1.5 gives 48 px and 8 px.
                int dp32 = (int) (32 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds
                // must be set before it is called.
                mItems[position].icon.setBounds(0, 0, dp32, dp32);
                tv.setCompoundDrawables(mItems[position].icon, null, null, null);
                int dp5 = (int) (5.0f * mContext.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        // With a list adapter set, a tap on a row closes the dialog at once instead of waiting for
        // a button.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickedDialogEntryIndex = which;
                // Passing BUTTON_POSITIVE records a positive result, so the dismiss that follows
                // leads to onDialogClosed(true) and the tapped value is saved.
                ShareAppListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // The package at the tapped index is stored only when the change listeners accept it.
        if (positiveResult && mClickedDialogEntryIndex >= 0 && mValues != null) {
            String value = mValues[mClickedDialogEntryIndex];
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private void initEntriesValues() {
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        mItems = new ListItem[resInfos.size()];
        int i = 0;
        Drawable icon;
        for (ResolveInfo resInfo : resInfos) {
            CharSequence c = resInfo.loadLabel(pm);
            icon = resInfo.loadIcon(pm);
            mItems[i++] = new ListItem(c.toString(), icon, resInfo.activityInfo.packageName);
        }

        mValues = new String[mItems.length];
        mEntries = new String[mItems.length];

        for (i = 0; i < mItems.length; i++) {
            mEntries[i] = mItems[i].name;
            mValues[i] = mItems[i].packageName;
        }

    }

}
