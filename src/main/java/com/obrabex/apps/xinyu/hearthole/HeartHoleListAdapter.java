/*
 * Binds a list of MainHeartHoleEntity to list rows and reuses row views: a new row builds its row
 * view and stores it in the root view's tag, and a recycled row reads it back before rendering the
 * new item.
 */
package com.obrabex.apps.xinyu.hearthole;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Home list rows, each drawn by a MainEntityHeartHoleView kept in the row's tag.
 */
public class HeartHoleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The reference is kept as given, so changes to it show only after notifyDataSetChanged.
     */
    private List<MainHeartHoleEntity> entities;

    public HeartHoleListAdapter(Context context, List<MainHeartHoleEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public MainHeartHoleEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainEntityHeartHoleView rowView;
        if (convertView == null) {
            rowView = new MainEntityHeartHoleView(context);
            convertView = rowView.getView();
            convertView.setTag(rowView);
        } else {
            // A recycled row was made by this method, so its tag holds the row view set above.
            rowView = (MainEntityHeartHoleView) convertView.getTag();
        }
        rowView.renderWithData(getItem(position));
        return convertView;
    }
}
