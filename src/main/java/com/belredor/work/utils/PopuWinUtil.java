/*
 * Builds PopupWindows that report selections to a caller's Handler: a list sized from an anchor
 * view, a full-width grid with a close button, and a full-width pair of lists. Each item click
 * sends a Message with the caller's code as what, the clicked position as arg1 and the source list
 * as arg2. Each dismissal sends an empty message with the same what, so a click that closes a
 * popup reaches the handler as an item message followed by an empty one. Windows are returned
 * unshown, and the caller positions and shows them.
 */
package com.belredor.work.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.belredor.work.R;

public class PopuWinUtil {
	@SuppressLint("InflateParams")
	public static PopupWindow listPopuWindow(Context cxt,final View anchor,BaseAdapter adapter,final int what,
			final Handler handler) {
		final float den=cxt.getResources().getDisplayMetrics().density;
		// Only the anchor's current width is read, so the anchor must already be laid out; before
		// layout getWidth gives 0. The anchor is not used to place the window.
		int width=anchor.getWidth();
		View view = LayoutInflater.from(cxt).inflate(R.layout.activity_worker_resume, null);
		// Codes other than 0 and 7 widen the popup by 16 density units; e.g. a 300 px anchor at
		// density 2 gives 332 px, with the compound assignment narrowing the float sum back to
		// int.
		if(what!=0&&what!=7){
			width+=16*den;
		}
		// Height is fixed at 200 density units, e.g. 400 px when den is 2 and 150 px at 0.75.
		final PopupWindow popuWindow = new PopupWindow(view,width, (int) (200*den));
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView) view.findViewById(R.id.worker_resume_grid);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Message msg = new Message();
					msg.what=what;
					msg.arg1 = position ;
					// arg2 of 1 marks a pick from this list, which the handler can tell apart from
					// the empty dismiss message, whose arg2 is 0.
					msg.arg2=1;
					handler.sendMessage(msg);
					popuWindow.dismiss();// 响应列表时应关闭菜单
			}
		});
		// A zero color is fully transparent, so this popup shows no backdrop of its own.
		ColorDrawable cd = new ColorDrawable(0x0000);
		popuWindow.setBackgroundDrawable(cd);// 必须要有背景颜色才能关闭
		popuWindow.setFocusable(true);
		popuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from an item click, an outside touch or the
				// caller, so the handler hears each time the popup closes.
				handler.sendEmptyMessage(what);
			}
		});
		return popuWindow;
	}
	@SuppressLint("InflateParams")
	public static PopupWindow gridPopuWindow(Context cxt,BaseAdapter adapter,final int what,
			final Handler handler) {
		View view = LayoutInflater.from(cxt).inflate(R.layout.comment_dialog, null);
		final PopupWindow popuWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popuWindow.setOutsideTouchable(true);
		// The close button dismisses without an item message, so only the empty message reaches
		// the handler.
		view.findViewById(R.id.dialog_btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popuWindow.dismiss();
			}
		});
		GridView lv = (GridView) view.findViewById(R.id.dialog_grid_sel);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Message msg = new Message();
					msg.what=what;
					msg.arg1 = position ;
					msg.arg2=1;
					handler.sendMessage(msg);
				popuWindow.dismiss();// 响应列表时应关闭菜单
			}
		});
		
       //透明阴影效果实现。
		ColorDrawable cd = new ColorDrawable(0x50000000);
		popuWindow.setBackgroundDrawable(cd);// 必须要有背景颜色才能关闭
		popuWindow.setFocusable(true);
		popuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.sendEmptyMessage(what);
			}
		});
		return popuWindow;
	}

	@SuppressLint("InflateParams")
	public static PopupWindow doubleListPopuWindow(Context cxt,BaseAdapter adapter,
			BaseAdapter second_adapter,final int what,final Handler handler) {
		View view = LayoutInflater.from(cxt).inflate(R.layout.activity_worker_list, null);
		final PopupWindow popuWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView) view.findViewById(R.id.worker_list_list_prov);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Message msg = new Message();
					msg.what=what;
					msg.arg1 = position ;
					msg.arg2=1;
					handler.sendMessage(msg);
					// Position 0 of the first list dismisses the popup, while any other position
					// leaves it open so the second list can be used; the handler gets arg2 1
					// either way.
					if(position!=0){
					}else{
						popuWindow.dismiss();
					}
			}
		});
	
		ListView lv2 = (ListView) view.findViewById(R.id.worker_list_list_city);
		lv2.setAdapter(second_adapter);
		lv2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Message msg = new Message();
					msg.what=what;
					msg.arg1 = position ;
					// arg2 of 2 tells the handler that the position belongs to the second list.
					msg.arg2=2;
					handler.sendMessage(msg);
				popuWindow.dismiss();// 响应列表时应关闭菜单
			}
		});
		//透明阴影效果实现。
		ColorDrawable cd = new ColorDrawable(0x50000000);
		popuWindow.setBackgroundDrawable(cd);// 必须要有背景颜色才能关闭
		popuWindow.setFocusable(true);
		popuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.sendEmptyMessage(what);
			}
		});
		return popuWindow;
	}
}
