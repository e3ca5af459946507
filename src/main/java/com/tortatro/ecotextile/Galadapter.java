/*
 * Adapter over a list of gallery maps for a ListView. Each row reuses the recycled view or
 * inflates gallery_list, fills the name, description and date from catname, catdesc and date, and
 * hands the url of the gallery's first picture to its ImageLoader. The item id is simply the
 * position. Gadapter extends it and reuses its fields.
 */
package com.tortatro.ecotextile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery's rows: name, description, date and first picture of each gallery.
 */
public class Galadapter extends BaseAdapter {
	/**
	 * These are package-visible so that Gadapter can read activity, data and imageLoader.
	 */
	Activity activity;
	ArrayList<HashMap<String, Object>> data;
	ImageLoader imageLoader;

	public Galadapter(Activity a, ArrayList<HashMap<String, Object>> d, int type) {
		activity = a;
		data = d;
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is refilled in place, and every field is set again below, so no stale
		// text survives.
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(R.layout.gallery_list, null);
		HashMap<String, Object> gallery = data.get(position);
		((TextView) vi.findViewById(R.id.title)).setText("" + gallery.get("catname"));
		((TextView) vi.findViewById(R.id.artist)).setText("" + gallery.get("catdesc"));
		((TextView) vi.findViewById(R.id.duration)).setText("" + gallery.get("date"));
		// "img" must be a list of picture maps with at least one entry. An empty list makes get(0)
		// throw.
		ArrayList<HashMap<String, Object>> img = (ArrayList<HashMap<String, Object>>) gallery.get("img");
		imageLoader.DisplayImage("" + img.get(0).get("imgurl"), (ImageView) vi.findViewById(R.id.list_image));
		return vi;
	}
}
