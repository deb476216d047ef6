/*
 * Builds Dialog instances from inflated layouts: a confirm prompt, a photo-source chooser, and two
 * general dialogs wrapped around a view the caller supplies. Every builder enables cancel on
 * outside touch and returns the dialog unshown, so the caller must call show(). One listener is
 * shared by all buttons of a dialog, so callers tell the buttons apart by view ID.
 */
package com.belredor.work.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belredor.work.R;

/**
 * Dialog工具类
 */
@SuppressLint("InflateParams")
public class DialogUtil {
    public DialogUtil() {
    }

    /**
     * 通用Dialog(AlertDialog)
     *
     * @param msg   消息内容
     * @param cance 取消按钮为空时则取消按钮不显示
     * @param click
     * @return
     */
    public Dialog sureDialog(Context context, String msg, String cance,
                             View.OnClickListener click) {
        // The layout is inflated with a null parent, so its root layout parameters are not applied
        // from a container.
        View view = LayoutInflater.from(context).inflate(
                R.layout.abc_popup_menu_item_layout, null);
        TextView title = (TextView) view.findViewById(R.id.title_dialog);
        //这里是添加标题title
        title.setText(msg);
        view.findViewById(R.id.sure_btn).setOnClickListener(click);

        // A null cance hides the cancel button. Any other value only attaches the listener; the
        // string itself is never set as button text.
        if (cance == null)
            view.findViewById(R.id.cance_btn).setVisibility(View.GONE);
        else
            view.findViewById(R.id.cance_btn).setOnClickListener(click);
        Dialog dailog = new Dialog(context, R.style.dialog);
        dailog.setContentView(view);
        dailog.setCanceledOnTouchOutside(true);
        return dailog;
    }

    /**
     * Sets the shared animation, then edits the window's attribute object for full width, content
     * height and bottom gravity.
     */
    private void setDialogWindowParams(Window window) {
        window.setWindowAnimations(R.style.myDialogAnimation);// 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高
        wl.gravity = Gravity.BOTTOM;
    }

    /**
     * @param click
     * @return
     */
    public Dialog picDialog(Context context, View.OnClickListener click) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.abc_list_menu_item_layout, null);
        view.findViewById(R.id.take_photo_btn).setOnClickListener(click);
        view.findViewById(R.id.select_photo_btn).setOnClickListener(click);
        view.findViewById(R.id.cancel_photo_btn).setOnClickListener(click);
        Dialog dailog = new Dialog(context, R.style.dialog);
        dailog.setContentView(view);
        dailog.setCanceledOnTouchOutside(true);

        Window window = dailog.getWindow();
        // The chooser gets the shared animation and the full-width, bottom-gravity attributes.
        setDialogWindowParams(window);
        return dailog;
    }

    public Dialog bottomDialog(View view, Context context) {

        // No gravity is set in code here, so placement comes from the bottom_dialog style.
        Dialog dailog = new Dialog(context, R.style.bottom_dialog);
        dailog.setContentView(view);
        dailog.setCanceledOnTouchOutside(true);

        Window window = dailog.getWindow();
        window.setWindowAnimations(R.style.myDialogAnimation);// 添加动画
        // Resize mode keeps input fields in the supplied view visible above the soft keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//软键盘弹出时调整窗口大小
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高
        return dailog;
    }

    public Dialog popuWinDialog(View view, Context context) {

        Dialog dailog = new Dialog(context, R.style.bottom_dialog);
        dailog.setContentView(view);
        dailog.setCanceledOnTouchOutside(true);

        Window window = dailog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高
        // Centred rather than at the bottom, and unlike bottomDialog no animation or soft-input
        // mode is set.
        wl.gravity = Gravity.CENTER;
        return dailog;
    }


}
