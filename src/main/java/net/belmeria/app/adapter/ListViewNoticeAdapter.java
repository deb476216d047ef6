/*
 * Shows a list of MyNotice entries in one of three forms chosen by the notice type: a plain notice
 * that opens its detail screen, a user's application to join a project, or an invitation to join
 * one. For the last two, an undecided notice (isread "0") offers accept and reject controls. Their
 * clicks update the row at once, store the new state on the notice and post it to the server
 * through sendData, while decided notices show the result text instead. Each branch resets the
 * heights, state label and title listener it relies on, because rows are recycled through the
 * ListItemView holder kept in each view's tag.
 */
package net.belmeria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.belredor.work.ui.NoticeDetailActivity;
import com.belredor.work.ui.ProjectDetail;
import com.belredor.work.ui.WorkerDetailActivity;

import java.util.List;

import net.belmeria.app.bean.MyNotice;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewNoticeAdapter extends BaseAdapter{
	private LayoutInflater listContainer;           //视图容器  
	private int itemViewResource;
	private Context context;
	private List<MyNotice> listItems;
	/**
	 * Shared by all rows; written only inside accept or reject clicks, right before being passed
	 * to sendData.
	 */
	private String isread;
	private String user_type;
	/**
	 * Taken from rl_time on every bind and used to reopen the rl section for undecided notices,
	 * which every other state collapses to 0.
	 */
	private int height;
	
	public ListViewNoticeAdapter(Context context,  List<MyNotice> data, int resource) {  
        this.listContainer = LayoutInflater.from(context);  //创建视图容器并设置上下文  
        this.listItems = data;  
        this.itemViewResource = resource;  
        this.context = context;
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
	    ListItemView  listItemView = new ListItemView();    
	    if (convertView == null) {    
	        convertView = listContainer.inflate(this.itemViewResource, null);    
	        listItemView.title = (TextView)convertView.findViewById(R.id.notice_item_tv_title);  
	        listItemView.time = (TextView)convertView.findViewById(R.id.notice_item_tv_time);
	        listItemView.isread = (TextView)convertView.findViewById(R.id.notice_item_tv_state);
	        listItemView.yes = (TextView)convertView.findViewById(R.id.notice_item_tv_yes);
	        listItemView.no = (TextView)convertView.findViewById(R.id.notice_item_tv_no);
	        listItemView.rl = (RelativeLayout)convertView.findViewById(R.id.notice_item_rl);
	        listItemView.rl_title = (RelativeLayout)convertView.findViewById(R.id.notice_item_rl_title);
	        listItemView.rl_time = (RelativeLayout)convertView.findViewById(R.id.notice_item_rl_time);
	        listItemView.ll = (LinearLayout)convertView.findViewById(R.id.notice_item_ll);
	        convertView.setTag(listItemView);  
	    }else {  
	    	listItemView = (ListItemView)convertView.getTag();  
	    } 
	    
	    // No branch in this method changes rl_time's height, so the value stays stable across
	    // recycled rows even after rl has been collapsed.
	    height = listItemView.rl_time.getLayoutParams().height;
	    //-------我的系统消息----------
	    final MyNotice notice = listItems.get(position);  
	    // Type "0" collapses rl and hides the state label; tapping the title opens
	    // NoticeDetailActivity with the notice id, title and raw time. Types other than "0", "1"
	    // and "2" match no branch and leave a recycled row's content as it was.
	    if(notice.getType().equals("0")){
	    	listItemView.rl.getLayoutParams().height = 0;
	    	listItemView.isread.setVisibility(View.GONE);
	    	listItemView.title.setText(notice.getTitle());
	    	String date = StringUtils.toDate(StringUtils.toInt(notice.getTime()));
	    	listItemView.time.setText(date);
	    	
	    	listItemView.rl_title.setOnClickListener(
	    			new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, NoticeDetailActivity.class);
							intent.putExtra("item_id", notice.getId());
							intent.putExtra("title", notice.getTitle());
							intent.putExtra("time", notice.getTime());
							context.startActivity(intent);
						}
					});
	    	
	    }
	    //-------求职信息----------
	    if(notice.getType().equals("1")){
	    	// A final copy of the holder lets the anonymous click listeners reach this row's views
	    	// when they fire later.
	    	final ListItemView flistItemView = listItemView;
	    	
	    	String phone = notice.getApplyPhone();
	    	String project_area = notice.getProjectArea();
	    	listItemView.title.setText("用户"+phone+"申请参加您在"+project_area+"的项目，点击查看简历");
	    	String date = StringUtils.toDate(StringUtils.toInt(notice.getTime()));
	    	listItemView.time.setText("申请时间："+date);

	    	// rl is restored to the rl_time height here because a recycled view may have been
	    	// collapsed by an earlier decided or plain notice.
	    	if(notice.getIsRead().equals("0")){
	    		listItemView.rl.getLayoutParams().height = height;
	    		listItemView.isread.setVisibility(View.GONE);
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,WorkerDetailActivity.class);
	    						intent.putExtra("user_id", notice.getApplyId()+"");//取用户id
	    						System.out.println("user_id========================"+notice.getApplyId());
	    						context.startActivity(intent);
	    					}
	    				});
	    		// Accepting marks the row as agreed and collapses rl right away. It stores "1" on
	    		// the notice so a later rebind takes the decided branch, then posts user_type "1"
	    		// with the notice id.
	    		listItemView.yes.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						flistItemView.isread.setText("已同意");
	    						flistItemView.isread.setVisibility(View.VISIBLE);
	    						flistItemView.rl.getLayoutParams().height = 0;
	    						isread = "1";
	    						notice.setIsRead(isread);
	    						user_type = "1";
	    						sendData(user_type,notice.getId(),isread);
	    					}
	    				});
	    		// Rejecting follows the same steps with state "2".
	    		listItemView.no.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						flistItemView.isread.setText("已拒绝");
	    						flistItemView.isread.setVisibility(View.VISIBLE);
	    						flistItemView.rl.getLayoutParams().height = 0;
	    						isread = "2";
	    						notice.setIsRead(isread);
	    						user_type = "1";
	    						sendData(user_type,notice.getId(),isread);
	    					}
	    				});
	    	}
	    	// Decided applications keep the title link to the applicant's profile but show the
	    	// stored result in place of the choices.
	    	if(notice.getIsRead().equals("1")){
	    		flistItemView.rl.getLayoutParams().height = 0;
	    		listItemView.isread.setVisibility(View.VISIBLE);
	    		listItemView.isread.setText("已同意");
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,WorkerDetailActivity.class);
	    						intent.putExtra("user_id", notice.getApplyId()+"");//取用户id
	    						context.startActivity(intent);
	    					}
	    				});
	    	}
	    	if(notice.getIsRead().equals("2")){
	    		flistItemView.rl.getLayoutParams().height = 0;
	    		listItemView.isread.setVisibility(View.VISIBLE);
	    		listItemView.isread.setText("已拒绝");
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,WorkerDetailActivity.class);
	    						intent.putExtra("user_id", notice.getApplyId()+"");//取用户id
	    						context.startActivity(intent);
	    					}
	    				});
	    	}
	    }
	    //-------邀请信息----------
	    if(notice.getType().equals("2")){
	    	final ListItemView flistItemView = listItemView;
	    	String phone = notice.getApplyPhone();
	    	String project_area = notice.getProjectArea();
	    	listItemView.title.setText("用户"+phone+"邀请您参加他在"+project_area+"的项目，点击查看项目详情");
	    	String date = StringUtils.toDate(StringUtils.toInt(notice.getTime()));
	    	listItemView.time.setText("邀请时间："+date);

	    	if(notice.getIsRead().equals("0")){
	    		listItemView.rl.getLayoutParams().height = height;
	    		listItemView.isread.setVisibility(View.GONE);
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,ProjectDetail.class);
	    						intent.putExtra("proj_id", notice.getProjectId()+"");
	    						context.startActivity(intent);
	    					}
	    				});
	    		// Accept and reject mirror the application case; the only difference is that
	    		// user_type "0" is sent.
	    		listItemView.yes.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						flistItemView.isread.setText("已同意");
	    						flistItemView.isread.setVisibility(View.VISIBLE);
	    						flistItemView.rl.getLayoutParams().height = 0;
	    						isread = "1";
	    						notice.setIsRead(isread);
	    						user_type = "0";
	    						sendData(user_type,notice.getId(),isread);
	    					}
	    				});
	    		listItemView.no.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						flistItemView.isread.setText("已拒绝");
	    						flistItemView.isread.setVisibility(View.VISIBLE);
	    						flistItemView.rl.getLayoutParams().height = 0;
	    						isread = "2";
	    						notice.setIsRead(isread);
	    						user_type = "0";
	    						sendData(user_type,notice.getId(),isread);
	    					}
	    				});
	    	}
	    	if(notice.getIsRead().equals("1")){
	    		flistItemView.rl.getLayoutParams().height = 0;
	    		listItemView.isread.setVisibility(View.VISIBLE);
	    		listItemView.isread.setText("已同意");
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,ProjectDetail.class);
	    						intent.putExtra("proj_id", notice.getProjectId()+"");
	    						context.startActivity(intent);
	    					}
	    				});
	    	}
	    	if(notice.getIsRead().equals("2")){
	    		flistItemView.rl.getLayoutParams().height = 0;
	    		listItemView.isread.setVisibility(View.VISIBLE);
	    		listItemView.isread.setText("已拒绝");
	    		listItemView.rl_title.setOnClickListener(
	    				new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Intent intent = new Intent(context,ProjectDetail.class);
	    						intent.putExtra("proj_id", notice.getProjectId()+"");
	    						context.startActivity(intent);
	    					}
	    				});
	    	}
	    }
	    
	    return convertView;  
	} 
	
	/**
	 * Posts one notice's new state. The outcome is only reported by toast: nothing here refreshes
	 * the list or rolls back the row, which already shows the decision.
	 */
	private void sendData(String user_type,String item_id,String isread){
		AjaxParams params = new AjaxParams();
		params.put("user_type", user_type);
		params.put("item_id", item_id);
		params.put("isread", isread);
		FinalHttp.fp.post(URLs.getNoticeChangeStatu, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				
				JSONObject obj;
				// The response body in baseJson must parse as a JSON object; on failure a
				// parse-error toast is shown and nothing else runs.
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(context, "数据解析有误");
					return;
				}
				// A resultcode of 9 is taken as success; any other value shows the server's msg
				// field, which optString turns into an empty string if the field is absent.
				if(obj.optInt("resultcode")==9){
					UIHelper.ToastMessage(context, "操作提交成功");
				}else{
					UIHelper.ToastMessage(context, obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				// A transport failure only shows a network-error toast, and the notice keeps the
				// state it was given locally.
				UIHelper.ToastMessage(context, "网络有误");
			}

		}, 0);
	}

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ListItemView{    //自定义控件集合     
	        public TextView title;
	        public TextView time;
	        public TextView isread;
	        public TextView yes; 
	        public TextView no; 
	        public RelativeLayout rl;
	        public RelativeLayout rl_title;
	        public RelativeLayout rl_time;
	        public LinearLayout ll;
	} 
 
}
