/*
 * Binds a list of WinPrize records to rows of a caller-supplied layout, reusing recycled rows
 * through a holder of four text views kept in each row's tag. Each row shows the winner name, a
 * formatted win time and a prize label. The from value, fixed at construction, picks between two
 * prize-label rules, and only from == 1 also fills the status view. The list is held by reference,
 * so its size and contents at the time of each getView call are what get drawn.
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

import net.belmeria.app.bean.WinPrize;
import net.belmeria.app.common.StringUtils;

/**
 * 中奖列表adapter
 */
public class ListViewPrizeAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<WinPrize> listItems;// 数据集合
	/**
	 * Display mode set by the caller: 1 turns on the status text and the real fragment count in
	 * the prize label, and any other value takes the other branch.
	 */
	private int from;

	static class ListItemView { // 自定义控件集合
		public TextView person;
		public TextView prize;
		public TextView time;
		public TextView status;
	}

	public ListViewPrizeAdapter(Context context, List<WinPrize> data, int resource,int from) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.from = from;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * No bean is returned here; the row's WinPrize can be reached only as the tag that getView
	 * sets on the name view.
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
		// With nothing to recycle, the layout is inflated and its views are looked up once and
		// cached in the tag; otherwise the cached holder is taken back.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.person = (TextView) convertView.findViewById(R.id.prize_my_item_person);
			listItemView.prize = (TextView) convertView.findViewById(R.id.prize_my_item_prize);
			listItemView.time = (TextView) convertView.findViewById(R.id.prize_my_item_time);
			listItemView.status = (TextView) convertView.findViewById(R.id.prize_my_item_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		WinPrize pri = listItems.get(position);
		listItemView.person.setText(pri.getUser_name());
		listItemView.person.setTag(pri);
		// prizewin_time must be a decimal string that fits an int, because Integer.parseInt throws
		// NumberFormatException otherwise; the parsed number is formatted by StringUtils.toDate1.
		listItemView.time.setText("中奖时间："+StringUtils.toDate1(Integer.parseInt(pri.getPrizewin_time())));
		if(from==1){//我的奖品
			if(pri.getStatus()==1){
				listItemView.status.setText("未兑换");
			} else if(pri.getStatus()==2){
				listItemView.status.setText("已兑换");
			} else {
				listItemView.status.setText("已失效");
			}
			// A chip count of 4 shows the bare prize name; any other count is appended, e.g. 2
			// gives the name followed by (碎片2个).
			if(pri.getChip_cnt()==4){
				listItemView.prize.setText(pri.getPrize_name());
			}else {
				listItemView.prize.setText(pri.getPrize_name()+"(碎片"+pri.getChip_cnt()+"个)");
			}
		}else {
			// In this mode the suffix always says 1, whatever getChip_cnt returns, unless the
			// count is 4.
			if(pri.getChip_cnt()==4){
				listItemView.prize.setText(pri.getPrize_name());
			}else {
				listItemView.prize.setText(pri.getPrize_name()+"(碎片1个)");
			}
		}
		return convertView;
	}

}
