package net.belmeria.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.work.R;

import java.util.List;

import net.belmeria.app.bean.SelectBean;

/**简历详情页面工作类型adapter
 */
public class WorkerResumeWorkageAdapter extends BaseAdapter{
	private List<SelectBean> list;
	private LayoutInflater li;
	private int type;//1:填入工龄
	
	public WorkerResumeWorkageAdapter(Context cxt,List<SelectBean> l,int type) {
		list=l;
		li=LayoutInflater.from(cxt);
		this.type=type;
	}

	public int getCount() {
		return list.size();
	}
	/**
	 * getItem returns the position, not the bean, so callers index the list.
	 */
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
			view=li.inflate(R.layout.worker_workage_item, null);
			h.tvText=(TextView)view.findViewById(R.id.workerresume_item_tv_worktype);
			// The work-age cell is an EditText, so the user can edit the value shown.
			h.tvText1=(EditText)view.findViewById(R.id.workerresume_item_tv_workage);
			view.setTag(h);
		} else {
			h=(Holder)view.getTag();
		}
		h.tvText.setText(list.get(position).getSname());
		// Type 1 writes the work age, e.g. 5 gives "5". With any other type only a positive age (one
		// carried over from the saved resume) is written, and the field is otherwise left untouched.
		if(type==1 || list.get(position).getWorkage()>0){
			h.tvText1.setText(list.get(position).getWorkage()+"");
		}
		return view;
	}

	private class Holder {
		private TextView tvText;
		private EditText tvText1;
	}

}
