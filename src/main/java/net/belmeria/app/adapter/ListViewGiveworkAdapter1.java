/*
 * Binds ProjectInfo records to recycled list rows showing name, head count, end date and a type
 * icon, and replaces the end date with a red expired label when that date falls before today's
 * date on the device. The list is kept by reference, and each new row's child views are cached in
 * a ListItemView holder stored in the view's tag.
 */
package net.belmeria.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.work.R;

import java.util.Date;
import java.util.List;

import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.common.StringUtils;

public class ListViewGiveworkAdapter1 extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;
	private Context context;
	private List<ProjectInfo> listItems;

	public ListViewGiveworkAdapter1(Context context, List<ProjectInfo> rl,
			int itemViewResource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {

			convertView = listContainer.inflate(this.itemViewResource, null);
			// 创建ListItemView，并加载item里面控件的id
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.givework_item_title);
			listItemView.person_cnt = (TextView) convertView
					.findViewById(R.id.givework_item_person_cnt);
			listItemView.endtime = (TextView) convertView
					.findViewById(R.id.givework_item_endtime);
			listItemView.icon = convertView
					.findViewById(R.id.givework_item_icon);
			convertView.setTag(listItemView);

		} else {
			// 获取item控件的id
			listItemView = (ListItemView) convertView.getTag();
		}
		ProjectInfo pro = listItems.get(position);
		listItemView.title.setText(pro.getProj_name());
		listItemView.title.setTag(pro);
		listItemView.person_cnt.setText("人数：" + pro.getPerson_cnt());

		// 截止日期早于今天即为已过期
		boolean guo = false;
		// The formatted end date must split on "-" into at least three numeric parts, read as
		// year, month and day; any other shape makes parseInt or the array index throw, and the
		// row cannot be built.
		int year1 = Integer.parseInt(StringUtils.toDate(
				pro.getProj_pub_end_dt()).split("-")[0]);
		int month1 = Integer.parseInt(StringUtils.toDate(
				pro.getProj_pub_end_dt()).split("-")[1]);
		int date1 = Integer.parseInt(StringUtils
				.toDate(pro.getProj_pub_end_dt()).split("-")[2]);
		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1, so the values
		// line up with the parsed calendar parts.
		int year = (new Date().getYear()) + 1900;
		int month = (new Date().getMonth()) + 1;
		int date = new Date().getDate();

		// Comparison goes by year, then month, then day, so the end day itself still counts as
		// open: with equal year and month, an end day of 8 against today's 9 sets guo, while 9
		// against 9 leaves it false.
		if (year1 < year) {
			guo = true;
		} else if (year1 == year && month1 < month) {
			guo = true;
		} else if (year1 == year && month1 == month && date1 < date) {
			guo = true;
		}

		// Both branches set the text colour because a recycled row may still be red from an
		// earlier expired project.
		if (guo) {
			listItemView.endtime.setTextColor(Color.RED);
			listItemView.endtime.setText("已过期");
		} else {
			listItemView.endtime.setTextColor(context.getResources().getColor(R.color.text_bar_color));
			listItemView.endtime.setText("截止："
					+ StringUtils.toDate(pro.getProj_pub_end_dt()));
		}
		// Null or empty type codes leave the icon untouched, so a recycled row keeps its earlier
		// background; 1001 to 1004 map to proj_type1 to proj_type4 and anything else maps to
		// proj_type5.
		if (pro.getProj_type() != null && !pro.getProj_type().equals("")) {
			if (pro.getProj_type().equals("1001")) {
				listItemView.icon
						.setBackgroundResource(R.drawable.proj_type1);
			} else if (pro.getProj_type().equals("1002")) {
				listItemView.icon
						.setBackgroundResource(R.drawable.proj_type2);
			} else if (pro.getProj_type().equals("1003")) {
				listItemView.icon
						.setBackgroundResource(R.drawable.proj_type3);
			} else if (pro.getProj_type().equals("1004")) {
				listItemView.icon
						.setBackgroundResource(R.drawable.proj_type4);
			} else {
				listItemView.icon
						.setBackgroundResource(R.drawable.proj_type5);
			}
		}
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView person_cnt;
		public TextView endtime;
		public View icon;
	}

}
