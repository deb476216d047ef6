/*
 * Lists SelectBean work types on the project detail screen, each row showing the type name and one
 * number whose meaning is fixed by the type given at construction. Rows are inflated from
 * proj_detail_worktype_item and recycled through a holder kept in the view tag.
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

/**项目详情页面工作类型适配器
 *
 *type:1 显示人数，其他显示工龄
 */
public class ProjectdetailWorktypeAdapter extends BaseAdapter{
	private List<SelectBean> list;
	private LayoutInflater li;
	/**
	 * 1 selects the person count; any other value selects the work age.
	 */
	private int type;
	public ProjectdetailWorktypeAdapter(Context cxt,List<SelectBean> l,int type) {
		list=l;
		li=LayoutInflater.from(cxt);
		this.type=type;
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
			h=new Holder();
			view=li.inflate(R.layout.proj_detail_worktype_item, null);
			h.tvText=(TextView)view.findViewById(R.id.proj_detail_item_tv_worktype);
			h.tvText1=(TextView)view.findViewById(R.id.proj_detail_item_tv_person_cnt);
			view.setTag(h);
		} else {
			h=(Holder)view.getTag();
		}
		h.tvText.setText(list.get(position).getSname());
		// For example, a person count of 3 shows 3人 under type 1, and a work age of 5 shows 5年
		// under any other type.
		if(type==1){
			h.tvText1.setText(list.get(position).getPerson_cnt()+"人");
		}else {
			h.tvText1.setText(list.get(position).getWorkage()+"年");
		}
		return view;
	}

	private class Holder {
		private TextView tvText;
		private TextView tvText1;
	}

}
