/*
 * Adapts SelectBean items into single-text cells, reusing each cell's holder through the view tag
 * and highlighting every item whose select id equals the id passed to the constructor.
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

import net.belmeria.app.bean.SelectBean;

public class GridViewWorkerAdapter extends BaseAdapter {
	private Context context;
	private List<SelectBean> listItems;// 列表数据源
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 列表项布局资源
	private int id; //工种选择时，控制背景颜色
	public GridViewWorkerAdapter(Context context, List<SelectBean> data,int resource,int id) {
		this.context=context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.itemViewResource = resource;
		this.listItems = data;
		this.id=id;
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
			listItemView.tv = (TextView)convertView.findViewById(R.id.exam_sel_tv_work_type);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView)convertView.getTag();
		}
		SelectBean bean=listItems.get(position);
		// The unselected background goes on first because a recycled cell may still carry the
		// highlight; e.g. with id 4, only beans whose getSelectid is 4 end up with
		// work_type_sel_p.
		listItemView.tv.setBackgroundResource(R.drawable.work_type_sel_n);
		if(id==bean.getSelectid()){
			listItemView.tv.setBackgroundResource(R.drawable.work_type_sel_p);
		}
		listItemView.tv.setText(bean.getSname());
		// The bean is tagged on the text view so code holding that view can recover the item.
		listItemView.tv.setTag(bean);
		return convertView;
	}
	static class ListItemView {
		public TextView tv;
	}
}
