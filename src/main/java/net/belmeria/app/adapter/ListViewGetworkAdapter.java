/*
 * Renders Worker entries as rows with a name-and-trade title, a location, a status label and an
 * icon chosen by work class. Row views are inflated once, and their holder is kept in the view tag
 * for reuse.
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

public class ListViewGetworkAdapter extends BaseAdapter {
	private Context context;
	private List<Worker> listItems;// 列表数据源
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 列表项布局资源
	public ListViewGetworkAdapter(Context context, List<Worker> data,int resource) {
		this.context=context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.itemViewResource = resource;
		this.listItems = data;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView=null;
		if(convertView==null){
			convertView = listContainer.inflate(itemViewResource,null);
			listItemView=new ListItemView();
			listItemView.title = (TextView)convertView.findViewById(R.id.getwork_item_title);
			// The location and status texts go into the views with ids getwork_item_person_cnt and
			// getwork_item_endtime.
			listItemView.place = (TextView)convertView.findViewById(R.id.getwork_item_person_cnt);
			listItemView.statu = (TextView)convertView.findViewById(R.id.getwork_item_endtime);
			listItemView.icon = convertView.findViewById(R.id.getwork_item_icon);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView)convertView.getTag();
		}
		Worker worker = listItems.get(position);
		listItemView.title.setText(worker.getUser_name()+": ("+worker.getWorktype()+")");
		// The Worker is tagged on the title so code holding that view can recover it.
		listItemView.title.setTag(worker);
		// Location joins the three parts with hyphens; e.g. province, city and area values P, C
		// and A give P-C-A.
		listItemView.place.setText(worker.getProv()+"-"+worker.getCity()+"-"+worker.getArea());
		// Only a status of 1 gives 找活干; 0, 2 or any other value gives 有活干.
		String workstatu =(worker.getWork_statu() == 1)?"找活干":"有活干";
		listItemView.statu.setText(workstatu);
		// Every branch sets a background, so a recycled row never keeps the previous worker's
		// icon; classes outside 1 to 3 get proj_type5.
		if(worker.getWork_class()==1){
			listItemView.icon.setBackgroundResource(R.drawable.work_class1);
		}else if(worker.getWork_class()==2){
			listItemView.icon.setBackgroundResource(R.drawable.work_class2);
		}else if(worker.getWork_class()==3){
			listItemView.icon.setBackgroundResource(R.drawable.work_class3);
		}else{
			listItemView.icon.setBackgroundResource(R.drawable.proj_type5);
		}
		return convertView;
	}
	static class ListItemView {
		public TextView title;
		public TextView place;
		public TextView statu;
		public View icon;
	}
}
