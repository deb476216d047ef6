/*
 * Binds a list of Worker records to rows of a caller-supplied layout. Each row shows the worker's
 * name and work type, their location, a work-status label and an invitation status label. Recycled
 * rows are reused through a holder kept in the row tag, and every text view is rewritten on each
 * call.
 */
package net.belmeria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.work.R;

import java.util.List;

import net.belmeria.app.bean.Worker;

/**
 * 
 * @描述：我的邀请adapter
 */
public class ListViewmyInviteAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<Worker> listItems;// 数据集合

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView place;
		public TextView statu;
		public TextView invite_statu;
	}

	public ListViewmyInviteAdapter(Context context, List<Worker> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取view 
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.myinvite_item_title);
			// place holds the view with id myinvite_item_person_cnt, and statu holds the one with
			// id myinvite_item_endtime; the code below writes the location and the work status
			// into them.
			listItemView.place = (TextView) convertView.findViewById(R.id.myinvite_item_person_cnt);
			listItemView.statu = (TextView) convertView.findViewById(R.id.myinvite_item_endtime);
			listItemView.invite_statu = (TextView) convertView.findViewById(R.id.myinvite_listitem_statu);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Worker worker = listItems.get(position);
		// The title is the name, a colon, then the work type in parentheses, e.g. name A and type
		// B give A: (B).
		listItemView.title.setText(worker.getUser_name()+": ("+worker.getWorktype()+")");
		listItemView.title.setTag(worker);
		// Province, city and area are joined with hyphens, e.g. P-C-A; through string
		// concatenation, a null part appears as the text null.
		listItemView.place.setText(worker.getProv()+"-"+worker.getCity()+"-"+worker.getArea());
		String workstatu;
		// Only work_statu 1 gives 找活干; every other value, including 0, gives 有活干.
		if (worker.getWork_statu() == 1) {
			workstatu = "找活干";
		} else {
			workstatu = "有活干";
		}
		listItemView.statu.setText(workstatu);
		
		String text_statu="";
		// Invitation statuses 0, 1 and 2 map to labels; any other value shows only the 邀请状态：
		// prefix.
		if(worker.getInvite_statu()==0){
			text_statu="未处理";
		}else if(worker.getInvite_statu()==1){
			text_statu="被通过";
		}else if(worker.getInvite_statu()==2){
			text_statu="被拒绝";
		}
		listItemView.invite_statu.setText("邀请状态："+text_statu);
		return convertView;
	}

}
