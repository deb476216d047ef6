/*
 * Shows SelectBean names in a popup list using the same popu_area_item layout and text id as
 * PopuSelectAdapter. Rows are recycled through a holder kept in the view tag, and the position
 * serves as both the item and the item id.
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

/** 工作弹窗adapter
 */
public class PopuWorkAdapter extends BaseAdapter {

	private List<SelectBean> list;
	private LayoutInflater li;

	public PopuWorkAdapter(Context cxt, List<SelectBean> l) {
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
		// Lookup happens once per inflated row, and the name is rewritten on every call.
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
