/*
 * Binds a list of ProjectInfo records to rows inflated from a caller-supplied layout, showing each
 * project's name, head count, formatted end date and a type icon. The list is kept by reference,
 * not copied, so getCount and getView read whatever it holds at call time; getView reuses recycled
 * row views through the ListItemView holder stored in each view's tag.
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

import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.common.StringUtils;

public class ListViewGiveworkAdapter extends BaseAdapter{
	private LayoutInflater listContainer;//视图容器  
	private int itemViewResource;
	private Context context;
	private List<ProjectInfo> listItems;
	
	public ListViewGiveworkAdapter(Context context,  List<ProjectInfo> rl,  int itemViewResource){
		this.context = context;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = itemViewResource;
		this.listItems = rl;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView;
		if (convertView == null) {
			
			// The child views are looked up only when a row is first inflated and are cached in
			// the holder, so recycled rows skip the findViewById calls.
			convertView = listContainer.inflate(this.itemViewResource, null);
			//创建ListItemView，并加载item里面控件的id
			listItemView = new ListItemView();
			listItemView.title = (TextView)convertView.findViewById(R.id.givework_item_title);
			listItemView.person_cnt = (TextView)convertView.findViewById(R.id.givework_item_person_cnt);
			listItemView.endtime = (TextView)convertView.findViewById(R.id.givework_item_endtime);
			listItemView.icon = convertView.findViewById(R.id.givework_item_icon);
			convertView.setTag(listItemView);
			
		}else {
			//获取item控件的id
			listItemView = (ListItemView)convertView.getTag();
		}
		ProjectInfo pro = listItems.get(position);
		listItemView.title.setText(pro.getProj_name());
		// The row's ProjectInfo is attached to the title view so code holding that view can get
		// back the project shown at this position.
		listItemView.title.setTag(pro);
		listItemView.person_cnt.setText("人数："+pro.getPerson_cnt());
		listItemView.endtime.setText("截止："+StringUtils.toDate(pro.getProj_pub_end_dt()));
		
		// Codes 1001 to 1004 each pick their own drawable and any other non-empty code falls back
		// to proj_type5; a null or empty code sets nothing, so a recycled row keeps the icon
		// background from its earlier binding.
		if(pro.getProj_type()!=null&&!pro.getProj_type().equals("")){
			if(pro.getProj_type().equals("1001")){
				listItemView.icon.setBackgroundResource(R.drawable.proj_type1);
			}else if(pro.getProj_type().equals("1002")){
				listItemView.icon.setBackgroundResource(R.drawable.proj_type2);
			}else if(pro.getProj_type().equals("1003")){
				listItemView.icon.setBackgroundResource(R.drawable.proj_type3);
			}else if(pro.getProj_type().equals("1004")){
				listItemView.icon.setBackgroundResource(R.drawable.proj_type4);
			}else{
				listItemView.icon.setBackgroundResource(R.drawable.proj_type5);
			}
		}
		return convertView;
	}

	static class ListItemView{				//自定义控件集合  
		public TextView title;
		public TextView person_cnt;
		public TextView endtime;
		public View icon;
	}
 
}
