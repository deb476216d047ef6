/*
 * Renders Comment entries as rows showing floor, time, text and commenter. Each row's four
 * TextViews are cached in a holder stored on the row's tag.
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

import net.belmeria.app.bean.Comment;
import net.belmeria.app.common.StringUtils;

public class ListViewCommentAdapter extends BaseAdapter {
	private List<Comment> listItems;// 列表数据源
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 列表项布局资源
	public ListViewCommentAdapter(Context context, List<Comment> data,int resource) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.listItems = data;
		this.itemViewResource = resource;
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
		// A fresh holder is made on every call, but it is only filled and kept when a row is
		// inflated; for a recycled row it is replaced by the tagged one.
		ListItemView listItemView=new ListItemView();
		if(convertView==null){
			convertView = listContainer.inflate(itemViewResource,null);
			listItemView.floor = (TextView)convertView.findViewById(R.id.comment_item_tv_floor);
			listItemView.time = (TextView)convertView.findViewById(R.id.comment_item_tv_time);
			listItemView.comment = (TextView)convertView.findViewById(R.id.comment_item_tv_comment);
			listItemView.phone = (TextView)convertView.findViewById(R.id.comment_item_tv_phone);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView)convertView.getTag();
		}
		Comment comment = listItems.get(position);
		// The time field is a string, turned into an int by StringUtils.toInt and then formatted
		// by StringUtils.toDate1 before display.
		String date=StringUtils.toDate1(StringUtils.toInt(comment.getTime()));
		// Floor numbers gain a 楼 suffix, so floor 5 reads 5楼, and the phone line below is prefixed
		// with 用户.
		listItemView.floor.setText(comment.getFloor()+"楼");
		listItemView.time.setText(date);
		listItemView.comment.setText(comment.getComment());
		listItemView.phone.setText("用户"+comment.getPhone());
		return convertView;
	}
	static class ListItemView {
		public TextView floor;
		public TextView time;
		public TextView comment;
		public TextView phone;
	}
}
