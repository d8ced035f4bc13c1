/*
 * Replacement for the maker's "more apps" list adapter (k.gcm.lib), which no registry serves.
 * Each row shows an app's name and its icon, loaded through ImageLoader with the given default
 * icon meanwhile and on failure; a tap opens that app's store page.
 */
package k.gcm.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import k.gcm.lib.Utils;
import k.gcm.lib.model.MoreAppsModel;

public class MoreAppsAdapter extends BaseAdapter {
    private final Context context;
    private final DisplayImageOptions options;
    private ArrayList<MoreAppsModel> list;

    public MoreAppsAdapter(Context context, ArrayList<MoreAppsModel> list, int defaultIcon) {
        this.context = context;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIcon)
                .showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon)
                .build();
    }

    public void updateList(ArrayList<MoreAppsModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.activity_list_item, null);
        }
        final MoreAppsModel app = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(app.name);
        ImageLoader.getInstance().displayImage(app.iconUrl,
                (ImageView) convertView.findViewById(android.R.id.icon), options);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openStorePage(context, app.packageName);
            }
        });
        return convertView;
    }
}
