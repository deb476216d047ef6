/*
 * Fills a popup list with the names of SelectBean options, one popu_area_item row each, recycling
 * rows through a holder kept in the view tag. getItem and getItemId both return the position, so
 * the bean itself is reached through the list by that index.
 */
package net.belmeria.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.work.R;

import java.util.List;

import net.belmeria.app.bean.SelectBean;

/**选择弹窗adapter
 */
public class PopuSelectAdapter extends BaseAdapter {

	private List<SelectBean> list;
	private LayoutInflater li;

	public PopuSelectAdapter(Context cxt, List<SelectBean> l) {
		list = l;
		li = LayoutInflater.from(cxt);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) {
		Holder h;
		// A row is inflated only when none is recycled, but the text is set on every call.
		if (view == null) {
			h = new Holder();
			view = li.inflate(R.layout.popu_area_item, null);
			h.tvText = (TextView) view.findViewById(R.id.select_area_tv_text);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		h.tvText.setText(list.get(position).getSname());
		return view;
	}

	private class Holder {
		private TextView tvText;
	}

}
