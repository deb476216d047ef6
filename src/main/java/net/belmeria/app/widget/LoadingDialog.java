package net.belmeria.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belredor.work.R;

/**
 * A plain dialog using the same loading layout and window settings as HintDialog, but without
 * AlertDialog's buttons.
 */
public class LoadingDialog extends Dialog {
	
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		// 固定不变
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 通过layoutinflater来引入我们自定义的布局
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		// 在这里对控件进行设置
		setContentView(layout);

		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// The background is not dimmed and the dialog stays fully opaque.
		lp.dimAmount = 0f;
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

	}

	/**
	 * 设置加载的字样
	 * 
	 * @param content
	 */
	public void setLoadText(String content) {
		// The text view comes from the layout inflated in the constructor.
		loadtext.setText(content);
	}

}
