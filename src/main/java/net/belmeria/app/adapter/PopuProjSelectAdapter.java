/*
 * Fills a popup list of SelectBean options, each row showing the option name and a marker view
 * whose background depends on the option's select id. Rows are always inflated from popu_proj_item
 * and recycled through a holder kept in the view tag. getItem and getItemId both return the
 * position rather than the bean.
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
 * @功能描述：工程类型选择
 */
public class PopuProjSelectAdapter extends BaseAdapter {

	private List<SelectBean> list;
	private LayoutInflater li;

	public PopuProjSelectAdapter(Context cxt, List<SelectBean> l) {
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
			view = li.inflate(R.layout.popu_proj_item, null);
			h.tvText = (TextView) view.findViewById(R.id.select_proj_tv_text);
			h.sel=view.findViewById(R.id.select_proj_v_sel);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		// Ids 1001 to 1005 each pick their own drawable. Any other id falls back to bg_white, so
		// the background is set on every call and a recycled row never keeps the previous marker.
		int imgId=R.drawable.bg_white;
		if(list.get(position).getSelectid()==1001){
			imgId=R.drawable.proj_type_sel1;
		}else if(list.get(position).getSelectid()==1002){
			imgId=R.drawable.proj_type_sel2;
		}else if(list.get(position).getSelectid()==1003){
			imgId=R.drawable.proj_type_sel3;
		}else if(list.get(position).getSelectid()==1004){
			imgId=R.drawable.proj_type_sel4;
		}else if(list.get(position).getSelectid()==1005){
			imgId=R.drawable.proj_type_sel5;
		}
		h.sel.setBackgroundResource(imgId);
		h.tvText.setText(list.get(position).getSname());
		return view;
	}

	private class Holder {
		private TextView tvText;
		private View sel;
	}

}
