/*
 * Shows one won prize, with its name, chip count, win time and redemption state, and lets the user
 * redeem it by entering a shop code. onCreate reads the "win_id" extra, fetches the prize with
 * getPrize only when the id is positive, then registers with the WeChat SDK and sends a webpage
 * share request right away. getPrize's Handler builds a WinPrize from the reply and chooses the
 * hint, the redeem row's visibility and the chip images from its status, chip count and prize id.
 * The send button asks for confirmation in a dialog before toGet posts the win id and shop code;
 * on success the redeem row is hidden. onReq and onResp answer WeChat callbacks with toasts.
 */
package com.belredor.work.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.WinPrize;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeNewActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{
	
	private TextView tv_prize,tv_time,tv_hint;
	private EditText et_num;
	private RelativeLayout rl_getprize;
	private AppContext ac;
	/**
	 * Set by getPrize's Handler once the reply arrives; null before that.
	 */
	private WinPrize wp;
	
	/**
	 * Created and registered in onCreate before wechatShare calls sendReq, so that order must be
	 * kept.
	 */
	IWXAPI api = null;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private RelativeLayout rl_prizeimg;
	private View img1,img2,img3,img4;
	/**
	 * Index i is the slot for the i-th chip, in the order img1 to img4; holds four entries.
	 */
	private View[] views;
	/**
	 * Stays 0 when the extra is missing or empty, which skips getPrize.
	 */
	private int win_id = 0;
	/**
	 * Whole-prize backgrounds, chosen by prize id 1, 2 or 3 at index id minus 1.
	 */
	private int[] image = new int[]{R.drawable.prize_img1,R.drawable.prize_img2,R.drawable.prize_img3};
	/**
	 * One image per chip slot for prize id 1; image2 and image3 play the same role for ids 2 and
	 * 3.
	 */
	private int[] image1 = new int[]{R.drawable.prize1_img1,R.drawable.prize1_img2,R.drawable.prize1_img3,R.drawable.prize1_img4};
	private int[] image2 = new int[]{R.drawable.prize2_img1,R.drawable.prize2_img2,R.drawable.prize2_img3,R.drawable.prize2_img4};
	private int[] image3 = new int[]{R.drawable.prize3_img1,R.drawable.prize3_img2,R.drawable.prize3_img3,R.drawable.prize3_img4};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_new);
		ac = (AppContext) getApplication();
		
		
		tv_prize = (TextView) findViewById(R.id.prize_new_tv_prize);
		tv_time = (TextView) findViewById(R.id.prize_new_tv_prize_time);
		tv_hint = (TextView) findViewById(R.id.prize_new_tv_hint);
		et_num = (EditText) findViewById(R.id.prize_new_et_getprize);
		rl_getprize = (RelativeLayout) findViewById(R.id.prize_new_rl_getprize);
		rl_prizeimg = (RelativeLayout) findViewById(R.id.prize_new_img_rl);
		
		img1 = findViewById(R.id.prize_new_v_img1);
		img2 = findViewById(R.id.prize_new_v_img2);
		img3 = findViewById(R.id.prize_new_v_img3);
		img4 = findViewById(R.id.prize_new_v_img4);
		views = new View[]{img1,img2,img3,img4};
		
		findViewById(R.id.prize_new_goback).setOnClickListener(this);
		findViewById(R.id.prize_new_btn_send).setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent.getStringExtra("win_id")!=null&&!"".equals(intent.getStringExtra("win_id"))) {
			win_id = Integer.parseInt(intent.getStringExtra("win_id"));
		}
		
		if (win_id>0) {
			getPrize();
		}
		
		
		api = WXAPIFactory.createWXAPI(this, APP_ID,false);
		api.registerApp(APP_ID);
		
		wechatShare();
	}
	
	
	private void wechatShare(){
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://baidu";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title="工人帮";
        msg.description="工人帮.帮工人";
        // The app icon is the share thumbnail; passing true recycles the bitmap once its bytes are
        // taken.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = bmpToByteArray(thumb, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time in milliseconds to "webpage" gives requests distinct
        // transaction tags unless two are built in the same millisecond.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the page to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
        // A null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){
		ByteArrayOutputStream output = new ByteArrayOutputStream();//实例化一个字节数组的输出流对象
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);//把位图数据输出到字节数组输出流中	
		// Recycling comes only after compress, since a recycled bitmap can no longer be encoded.
		if(needRecycle)
			bmp.recycle();//回收bitmap空间
		
		byte[] result = output.toByteArray();//从输出流中捕获写入的字节数组
		try{
			// Closing a ByteArrayOutputStream does nothing to the bytes already taken; the catch
			// only logs.
			output.close();//关闭字节数组输出流
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Only these two request types act; any other type is ignored.
		switch (req.getType()) {
	    case 3:// getmessage from WeChat
	    	goToGetMsg();		
	        break;
	    case 4:// showmessage from WeChat
	        goToShowMsg((ShowMessageFromWX.Req) req);
	        break;
	    default:
	        break;
	    }
	}

	private void goToGetMsg(){
		Toast.makeText(this, "GETMESSAGE_FROM_WX", Toast.LENGTH_SHORT).show();
		Log.d("wxl", "GETMESSAGE_FROM_WX");
		
	}
	private void goToShowMsg(ShowMessageFromWX.Req showReq){
		WXMediaMessage wxMsg = showReq.message;		
        // Precondition: the shown message's media object must be a WXAppExtendObject, or the cast
        // throws ClassCastException.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        
        StringBuffer msg = new StringBuffer(); 
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);
        Log.d("wxl", msg.toString());
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
        
	}
	@Override
	public void onResp(BaseResp resp) {
		String result;
        
        // Three known codes get their own toast text; any other code falls back to a generic one.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "发送成功";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "发送取消";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "发送被拒绝";
            break;
        default:
            result = "发送返回";
            break;
        }
        
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
	}

	private void getPrize(){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1) {
					wp = new WinPrize();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// Each getInt or getString throws on a missing key; the catch below then
						// leaves wp partly filled and skips all UI updates after that point.
						wp.setWin_id(obj.getInt("win_id"));
						wp.setPrizewin_time(obj.getString("prizewin_time"));
						wp.setPrize_name(obj.getString("prize_name"));
						wp.setStatus(obj.getInt("status"));
						wp.setChip_cnt(obj.getInt("chip_cnt"));
						wp.setPrize_id(obj.getInt("prize_id"));
						
						if (wp.getStatus()==1) {//未兑奖
							// Four chips make the prize redeemable; fewer hide the redeem row and
							// the hint names the prize plus a unit word chosen by prize id, where
							// ids 1 and 3 share a unit and any other id adds none.
							if (wp.getChip_cnt()==4) {//可兑换
								rl_getprize.setVisibility(View.VISIBLE);
								tv_hint.setText(R.string.prize_new_tv_hint);
							}else {
								rl_getprize.setVisibility(View.INVISIBLE);
								String str = "";
								if (wp.getPrize_id()==1) {
									str = "一瓶";
								}else if (wp.getPrize_id()==2) {
									str = "一包";
								}else if (wp.getPrize_id()==3) {
									str = "一瓶";
								}
								
								tv_hint.setText("集齐四个碎片就可兑换" + wp.getPrize_name() + str);
							}
							
							 
						}else if (wp.getStatus()==2) {
							// The same hint toGet shows after a successful redemption; the redeem
							// row keeps whatever visibility it already has.
							tv_hint.setText(R.string.prize_new_tv_hint1);
						}else {
							rl_getprize.setVisibility(View.INVISIBLE);
							tv_hint.setText(R.string.prize_new_tv_hint2);
						}
						
						// Fills the first chip_cnt slots; for example chip_cnt 2 and prize_id 2
						// give views[0] and views[1] image2[0] and image2[1] and set the
						// background to image[1]. With chip_cnt 0 nothing changes.
						for (int i = 0; i < wp.getChip_cnt(); i++) {//多少张碎片显示图片
							if (wp.getPrize_id() == 1) {
								views[i].setBackgroundResource(image1[i]);
								rl_prizeimg.setBackgroundResource(image[0]);
								
							}else if (wp.getPrize_id() == 2) {
								views[i].setBackgroundResource(image2[i]);
								rl_prizeimg.setBackgroundResource(image[1]);
							}else if (wp.getPrize_id() == 3) {
								views[i].setBackgroundResource(image3[i]);
								rl_prizeimg.setBackgroundResource(image[2]);
							}
						}
						
						tv_prize.setText(wp.getPrize_name() + "碎片" + wp.getChip_cnt() + "个");
						// prizewin_time arrives as a numeric string, is parsed to an int for
						// StringUtils.toDate1, and is appended after the label's layout text.
						tv_time.setText(tv_time.getText().toString() + StringUtils.toDate1(Integer.parseInt(wp.getPrizewin_time())));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
		};
		
		AjaxParams params = new AjaxParams();
		params.put("win_id", win_id+"");
		FinalHttp.fp.post(URLs.WinPrizeNews, params, new AjaxCallBack<HttpResult>(){
			// One Message per callback object, which getPrize creates anew on each call.
			Message msg = new Message();
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PrizeNewActivity.this, "网络有误");
				
			}

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(PrizeNewActivity.this, "数据解析有误");
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optJSONObject("result");
					
					handler.sendMessage(msg);
				}else {
					UIHelper.ToastMessage(PrizeNewActivity.this, obj.optString("msg"));
				}
			}
			
		},0);
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prize_new_goback:
			finish();
			break;
		case R.id.prize_new_btn_send:
			// An empty field shows a toast asking for the shop code instead of opening the dialog.
			if (et_num.getText().toString()!=null&&!et_num.getText().toString().equals("")) {
				final String num = et_num.getText().toString();
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle("确定拿到商品再提交")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is sent only from the confirm button; num is captured
							// when the dialog is built.
							toGet(num);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// Cancel needs no code because AlertDialog buttons dismiss the dialog on
						// their own.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).create();
				dialog.show();
				
			}else {
				
				UIHelper.ToastMessage(PrizeNewActivity.this, "请填写商店编码");
			}
			
			break;
		default:
			break;
		}
	}
	
	private void toGet(String num){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1) {
					// The reply's result string is not read; success alone hides the redeem row
					// and sets the redeemed hint.
					rl_getprize.setVisibility(View.INVISIBLE);
					tv_hint.setText(R.string.prize_new_tv_hint1);
				}
			}
		};		
		
		AjaxParams params = new AjaxParams();
		params.put("win_id", win_id+"");
		// The entered shop code is sent with the win id taken from the intent.
		params.put("seller_code", num);
		FinalHttp.fp.post(URLs.DuiJiangList, params, new AjaxCallBack<HttpResult>(){
			Message msg = new Message();
			@Override
			public void onFailure(int errorNo, Throwable t) {
				UIHelper.ToastMessage(PrizeNewActivity.this, "网络有误");
				
			}

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(PrizeNewActivity.this, "数据解析有误");
					return;
				}
				if (obj.optInt("resultcode") == 9) {
					msg.what = 1;
					msg.obj = obj.optString("result");
					
					handler.sendMessage(msg);
				}else {
					UIHelper.ToastMessage(PrizeNewActivity.this, obj.optString("msg"));
				}
			}
			
		},0);
		
		
	}
}
