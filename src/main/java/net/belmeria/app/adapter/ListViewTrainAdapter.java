/*
 * Binds a list of Train records to rows of a caller-supplied layout, each showing a title, an
 * outline and a cover image fetched by Universal Image Loader. The constructor builds the display
 * options once through initOption and takes the shared ImageLoader instance. getView then reuses
 * recycled rows through a holder kept in the row tag and hands each image request to that loader
 * with those options. The list is held by reference, so later changes to it show on the next
 * redraw.
 */
package net.belmeria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belredor.work.R;

import java.util.List;

import net.belmeria.app.bean.Train;
import net.belmeria.app.bean.URLs;

/**
 * 
 * @描述：培训列表adapter
 */
public class ListViewTrainAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<Train> listItems;// 数据集合
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView outline;
		public ImageView img;
	}

	public ListViewTrainAdapter(Context context, List<Train> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		initOption();
	}

	/**
	 * One drawable covers every placeholder case: loading, empty URI and failure. Bitmaps are
	 * cached in memory and on disk, downsampled by powers of two, and drawn with a corner radius
	 * of 0.
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.train_item_img1)
				.showImageForEmptyUri(R.drawable.train_item_img1).showImageOnFail(R.drawable.train_item_img1)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// The singleton must already be initialised with a configuration before displayImage runs,
		// because Universal Image Loader throws IllegalStateException otherwise.
		imageLoader = ImageLoader.getInstance();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated and its three views are cached in the tag only when no recycled
		// row is passed in.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.train_item_title);
			listItemView.outline = (TextView) convertView.findViewById(R.id.train_item_outline);
			listItemView.img = (ImageView) convertView.findViewById(R.id.train_item_img);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Train train = listItems.get(position);
		listItemView.title.setText(train.getTrain_title());
		// The row's Train is stored as the title view's tag, where code holding that view can read
		// it back with getTag().
		listItemView.title.setTag(train);
		listItemView.outline.setText(train.getTrain_outline());
		// The image URL is URLs.pic_file with getFm_img appended as is; an empty or failed load
		// shows the placeholder drawable from initOption.
		imageLoader.displayImage(URLs.pic_file + train.getFm_img(), listItemView.img, options);
		return convertView;
	}

}
