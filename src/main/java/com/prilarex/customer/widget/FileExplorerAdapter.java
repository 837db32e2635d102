/*
 * Binds FileData items into the row layout given to the constructor, which needs a tv_file_name
 * view; only the name is shown.
 */
package com.prilarex.customer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarex.customer.R;
import com.prilarex.customer.data.FileData;

import java.util.ArrayList;

/**
 * Rows of FileExplorer: one file or directory each; a directory's name ends with '/'.
 */
public class FileExplorerAdapter extends ArrayAdapter<FileData> {

	private int mResource;

	public FileExplorerAdapter(Context context, int resource, ArrayList<FileData> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list offers no recycled row; a reused row just gets its text
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		FileData data = getItem(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_file_name);
		// A directory named Music shows as Music/, while a file keeps its plain name.
		tvName.setText(data.isDir ? data.file_name + "/" : data.file_name);
		return convertView;
	}
}
