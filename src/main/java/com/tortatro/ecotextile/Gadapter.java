package com.tortatro.ecotextile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallerysub's pictures: one view a picture, tagged with its picture's map; desc shows the
 * description of the selected picture as it gives it.
 */
public class Gadapter extends Galadapter {
	public TextView desc;

	public Gadapter(Activity a, ArrayList<HashMap<String, Object>> d, int type) {
		super(a, d, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView == null ? new ImageView(activity) : (ImageView) convertView;
		iv.setLayoutParams(new android.widget.Gallery.LayoutParams(300, 225));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		HashMap<String, Object> picture = data.get(position);
		iv.setTag(picture);
		imageLoader.DisplayImage("" + picture.get("imgurl"), iv);
		if (desc != null && ((AdapterView<?>) parent).getSelectedItemPosition() == position)
			desc.setText("" + picture.get("description"));
		return iv;
	}
}
