/*
 * Binds a list of Refer items to rows of a layout given by the caller, showing each title and its
 * time formatted as a date. Rows are recycled: a new view gets a ListItemView holder stored as its
 * tag, and a reused view takes the holder back instead of looking up its children again.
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

import net.belmeria.app.bean.Refer;
import net.belmeria.app.common.StringUtils;

/**
 * 资讯列表adapter
 */
public class ListViewReferAdapter extends BaseAdapter {
	private List<Refer> listItems;// 列表数据源
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 列表项布局资源

	public ListViewReferAdapter(Context context, List<Refer> data, int resource) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器
		this.listItems = data;
		this.itemViewResource = resource;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in, so after changing that list the caller must call
		// notifyDataSetChanged.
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
		ListItemView listItemView;
		if (convertView == null) {
			// The layout must contain the refer_item_title and refer_item_time TextViews;
			// otherwise the holder fields are null when setText runs below.
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.refer_item_title);
			listItemView.time = (TextView) convertView.findViewById(R.id.refer_item_time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Refer refer = listItems.get(position);
		listItemView.title.setText(refer.getTitle());
		// time is seconds since the epoch; for example 86400 becomes 1970-01-02 in UTC, and the
		// result shifts with the device time zone.
		listItemView.time.setText(StringUtils.toDate(refer.getTime()));
		return convertView;
	}

	static class ListItemView {
		public TextView title;
		public TextView time;
	}
}
