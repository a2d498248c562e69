/*
 * Supplies the cells of the activities grid: each cell is a freshly inflated category_image layout
 * showing, for its position, a drawable and a title taken from parallel resource arrays. Each cell
 * is tagged with the matching activities_array entry so a click handler can read it back. The item
 * count comes from the array passed in, so every resource array indexed by position must be at
 * least that long.
 */
package com.jaltevik.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevik.children_police.R;

public class GridAdapter extends BaseAdapter {


    public ImageView imageView;
    TextView mTitle;
    LayoutInflater inflater;
    Context mContext;

    String images[];

    public GridAdapter(Context mCon, String[] imgs) {
        mContext = mCon;
        images = imgs;

        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; a new view is inflated on every call, and the imageView and
        // mTitle fields end up pointing at the last cell built.
        convertView = inflater.inflate(R.layout.category_image, null);
        convertView.setTag(mContext.getResources().getStringArray(R.array.activities_array)[position]);
        imageView = (ImageView) convertView.findViewById(R.id.activityImg);
        mTitle = (TextView) convertView.findViewById(R.id.ActivityText);

        TypedArray imgs = mContext.getResources().obtainTypedArray(R.array.activities_array_imgs);
        // A -1 comes back when that entry holds no resource.
        int imgId = imgs.getResourceId(position, -1);
        imgs.recycle();

        imageView.setImageResource(imgId);

        mTitle.setText("" + mContext.getResources().getStringArray(R.array.activities_array_titles)[position]);

        return convertView;
    }
}
