/*
 * Binds a list of ProjectInfo records to rows of a caller-supplied layout. Each row shows the
 * project name, the person count, a formatted end date and an application status label. getView
 * reuses recycled rows through a holder kept in the row tag and rewrites all four text views on
 * every call, so a recycled row keeps no value from the project it showed before.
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

/**
 * 
 * @功能描述:我申请的工作
 */
public class ListViewmyApplyAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<ProjectInfo> listItems;// 数据集合

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView person_cnt;
		public TextView endtime;
		public TextView apply_statu;
	}

	public ListViewmyApplyAdapter(Context context, List<ProjectInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * No bean is returned here; the row's ProjectInfo is reachable only through the tag on the
	 * title view.
	 */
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
		// Views are looked up only when a new row is inflated; recycled rows use the holder cached
		// in their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.myapply_item_title);
			listItemView.person_cnt = (TextView) convertView.findViewById(R.id.myapply_item_person_cnt);
			listItemView.endtime = (TextView) convertView.findViewById(R.id.myapply_item_endtime);
			listItemView.apply_statu = (TextView) convertView.findViewById(R.id.myapply_listitem_statu);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		ProjectInfo pro = listItems.get(position);
		listItemView.title.setText(pro.getProj_name());
		listItemView.title.setTag(pro);
		listItemView.person_cnt.setText("人数："+pro.getPerson_cnt());
		// getProj_pub_end_dt is passed straight to StringUtils.toDate, and the result follows the
		// 截止时间： label.
		listItemView.endtime.setText("截止时间："+StringUtils.toDate(pro.getProj_pub_end_dt()));
		String text_statu="";
		// Statuses 0, 1 and 2 each map to a label; any other value leaves text_statu empty, so
		// only the 申请状态： prefix appears.
		if(pro.getApply_statu()==0){
			text_statu="未处理";
		}else if(pro.getApply_statu()==1){
			text_statu="被通过";
		}else if(pro.getApply_statu()==2){
			text_statu="被拒绝";
		}
		listItemView.apply_statu.setText("申请状态："+text_statu);
		return convertView;
	}

}
