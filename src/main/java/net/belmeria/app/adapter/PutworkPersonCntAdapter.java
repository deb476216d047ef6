/*
 * Lists SelectBean work types on the work publishing screen, each row pairing the type name with
 * an editable person count prefilled from the bean. Rows come from putwork_worktype_item and are
 * recycled through a holder kept in the view tag, with the position serving as both the item and
 * the id.
 */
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

/**工作发布页面加人数量
 */
public class PutworkPersonCntAdapter extends BaseAdapter{
	private List<SelectBean> list;
	private LayoutInflater li;
	public PutworkPersonCntAdapter(Context cxt,List<SelectBean> l) {
		list=l;
		li=LayoutInflater.from(cxt);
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
			view=li.inflate(R.layout.putwork_worktype_item, null);
			h.tvText=(TextView)view.findViewById(R.id.putwork_item_tv_worktype);
			// The count view is cast to EditText. The adapter only writes the bean's count into
			// it, so text typed there stays in the view until the row is bound again.
			h.person_cnt=(EditText)view.findViewById(R.id.putwork_item_tv_person_cnt);
			view.setTag(h);
		} else {
			h=(Holder)view.getTag();
		}
		h.tvText.setText(list.get(position).getSname());
		// Only a positive count is written, e.g. 3 gives "3". Zero or a negative count empties the
		// field, so a reused row does not keep another item's count.
		if(list.get(position).getPerson_cnt()>0){
			h.person_cnt.setText(list.get(position).getPerson_cnt()+"");
		}else{
			h.person_cnt.setText("");
		}
		return view;
	}

	private class Holder {
		private TextView tvText;
		private EditText person_cnt;
	}

}
