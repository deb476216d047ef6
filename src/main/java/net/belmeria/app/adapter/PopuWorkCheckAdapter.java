/*
 * Renders a multi-select popup list of SelectBean options, each row showing the option name and a
 * check marker whose background reflects the bean's ischeck flag. Rows come from popu_work_item
 * and are recycled through a holder kept in the view tag. The position serves as both the item and
 * the id.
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

/**
 * 
 * @描述：工作类型多选
 */
public class PopuWorkCheckAdapter extends BaseAdapter {

	private List<SelectBean> list;
	private LayoutInflater li;

	public PopuWorkCheckAdapter(Context cxt, List<SelectBean> l) {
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
		if (view == null) {
			h = new Holder();
			view = li.inflate(R.layout.popu_work_item, null);
			h.tvText = (TextView) view.findViewById(R.id.fm_resume_item_text);
			h.check = view.findViewById(R.id.fm_resume_item_check);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		h.tvText.setText(list.get(position).getSname());
		// Only ischeck 1 shows the checked drawable, and any other value shows the unchecked one.
		// Both branches set a background, so a recycled row never keeps the previous option's
		// state.
		if (list.get(position).getIscheck() == 1) {// 是否被选中
			h.check.setBackgroundResource(R.drawable.item_check_p);
		} else {
			h.check.setBackgroundResource(R.drawable.item_check_n);
		}
		return view;
	}

	private class Holder {
		private TextView tvText;
		private View check;
	}

}
