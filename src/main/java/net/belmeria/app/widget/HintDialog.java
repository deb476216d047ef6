package net.belmeria.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belredor.work.R;

/**
 * A centred, undimmed dialog that shows the loading layout with a settable message.
 */
public class HintDialog extends AlertDialog {
	
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;

	public HintDialog(Context context) {
		super(context, R.style.Dialog);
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
		// A dim amount of 0 leaves the screen behind undimmed, and alpha 1 keeps the dialog fully
		// opaque.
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
		loadtext.setText(content);
	}


	/**
	 * Both button setters only delegate to AlertDialog.
	 */
	@Override
	@Deprecated
	public void setButton(CharSequence text, OnClickListener listener) {
		super.setButton(text, listener);
	}
	@Override
	@Deprecated
	public void setButton2(CharSequence text, OnClickListener listener) {
		super.setButton2(text, listener);
	}
}
