/*
 * Shows a foreman resume form (name, years of work, up to five work types and a team size) and
 * posts it to the server. On create it reads the logged-in user's phone. If the launching intent
 * carries a non-empty user_id, it switches to edit mode, loads that foreman's detail and then the
 * saved work types. Work-type and team-size options are fetched when their cached list is empty,
 * kept in fields, and shown in PopupWindows anchored under their rows. Each network callback hands
 * its result to a Handler created on the UI thread; a separate confirm dialog switches the login
 * user's type.
 */
package com.belredor.work.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.AppContext;
import net.belmeria.app.adapter.PopuSelectAdapter;
import net.belmeria.app.adapter.PopuWorkCheckAdapter;
import net.belmeria.app.bean.Foreman;
import net.belmeria.app.bean.SelectBean;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包工头简历
 */
public class FmResumeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The form widgets are bound in initView; every method below assumes they are set.
     */
    private EditText et_name;
    private EditText et_workage;
    private TextView tv_phone;
    private TextView tv_worktype, tv_teamsize;
    private Button btn_send;
    private PopupWindow pwsel_work, pwsel;
    private AppContext ac;

    private ListView lvWorktype;
    private GridView gvPopupList;

    /**
     * Holds the selectid of the chosen team size and is sent as teamsizeId on submit; 0 means
     * nothing has been picked yet.
     */
    private int                  teamsizeId = 0;
    /**
     * Counts checked work types. The list popup caps it at five, getworkType adds one per saved
     * type in edit mode, and submit requires at least one.
     */
    private int                  worktypeCount = 0;
    /**
     * Holds the full work-type options (sel_type 4), each with an ischeck flag of 0 or 1; it stays
     * empty until the first fetch and is then reused by the popup.
     */
    private List<SelectBean> listWorktype = new ArrayList<SelectBean>();
    /**
     * Holds the team-size options (sel_type 6), replaced by getSelHandler after each fetch.
     */
    private List<SelectBean> listTeamsize = new ArrayList<SelectBean>();
    /**
     * Holds the foreman's saved work types in edit mode, all marked checked. They pre-check
     * matching options, and submit reads them when listWorktype has not been loaded.
     */
    private List<SelectBean> listfmWorktype       = new ArrayList<SelectBean>();
    /**
     * Blocks a second getFmDetail request while one is pending. It is cleared when a reply is
     * passed to the handler or on a failure with errorNo 0.
     */
    private boolean isRequest = false;

    private ImageView goback;

    /**
     * Set when a user_id extra is present; it lets submit go ahead without a team size being
     * picked.
     */
    private boolean isEdit = false;

    /**
     * Taken from the login info; it is shown in tv_phone and sent unchanged with the resume.
     */
    private String phone = "";

    /**
     * Parsed from the intent extra; it is the key for the detail and saved work-type requests.
     */
    private int user_id = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_resume);
        // getLoginInfo must return a user here, since its phone is read on the next lines before
        // the views exist.
        ac = (AppContext) getApplication();
        User user = ac.getLoginInfo();
        phone = user.getPhone();
        // initView runs after phone is set because it copies phone into tv_phone.
        initView();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.fm_resume_et_name);
        et_workage = (EditText) findViewById(R.id.fm_resume_et_workage);
        tv_phone = (TextView) findViewById(R.id.fm_resume_tv_phone);
        tv_worktype = (TextView) findViewById(R.id.fm_resume_tv_worktype);
        tv_teamsize = (TextView) findViewById(R.id.fm_resume_tv_teamsize);
        btn_send = (Button) findViewById(R.id.fmresume_btn_sub);

        // In edit mode this text is later overwritten by the phone in the fetched detail.
        tv_phone.setText(phone);

        // The work-type row, team-size row, submit button and update button all route to this
        // activity's onClick switch.
        tv_worktype.setOnClickListener(this);
        tv_teamsize.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        findViewById(R.id.fm_resume_btn_update).setOnClickListener(this);

        Intent intent = getIntent();
        // The extra arrives as a string and is parsed to an int. For example "42" gives user_id
        // 42, sets edit mode and starts the detail fetch; null or "" leaves a blank new resume.
        if (intent.getStringExtra("user_id") != null && !"".equals(intent.getStringExtra("user_id"))) {
            user_id = Integer.parseInt(intent.getStringExtra("user_id"));
            isEdit = true;
            getFmDetail();
        }

        goback = (ImageView) this.findViewById(R.id.fm_resume_goback);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Builds a fresh work-type popup from the cached listWorktype on every call. Row taps toggle
     * ischeck, and the label is rebuilt from all checked names after each tap.
     */
    private void iniPopupWorkWindow() {
        // Only the field reference is cleared; a new PopupWindow is always built below.
        if (pwsel_work != null) {
            pwsel_work = null;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.popu_work_check_list, null);
        lvWorktype = (ListView) layout.findViewById(R.id.popu_workcheck_list);
        TextView worklist_btn = (TextView) layout.findViewById(R.id.fm_worklist_btn);
        pwsel_work = new PopupWindow(layout);
        pwsel_work.setFocusable(true);

        lvWorktype.setAdapter(new PopuWorkCheckAdapter(this, listWorktype));

        lvWorktype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark view sits inside the tapped row, so its background is set
                // directly to match the new ischeck value.
                View check = view.findViewById(R.id.fm_resume_item_check);
                if (listWorktype.get(position).getIscheck() == 0) {
                    // With five already checked, tapping an unchecked row changes nothing. Tapping
                    // a checked row always unchecks it and lowers the count.
                    if (worktypeCount < 5) {
                        listWorktype.get(position).setIscheck(1);
                        check.setBackgroundResource(R.drawable.item_check_p);
                        worktypeCount++;
                    }
                } else if (listWorktype.get(position).getIscheck() == 1) {
                    listWorktype.get(position).setIscheck(0);
                    check.setBackgroundResource(R.drawable.item_check_n);
                    worktypeCount--;
                }
                // Joins the checked names. For example, checked A and C give ",A,C", and
                // substring(1) turns that into "A,C". With nothing checked, or an empty list, the
                // placeholder prompt is shown instead.
                String worktype = "";
                if (listWorktype.size() > 0) {
                    for (SelectBean se : listWorktype) {
                        if (se.getIscheck() == 1) {
                            worktype += "," + se.getSname();
                        }
                    }
                    if (worktype.length() > 0) {
                        worktype = worktype.substring(1, worktype.length());
                    } else {
                        worktype = "请选择";
                    }
                } else {
                    worktype = "请选择";
                }
                tv_worktype.setText(worktype);

            }
        });

        // The confirm text in the popup only dismisses it; selections are already applied row by
        // row.
        worklist_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwsel_work.dismiss();
            }
        });

        lvWorktype.measure(0, 0);
        // The popup fills the parent. Setting a background with outside touch enabled lets a tap
        // outside close it.
        pwsel_work.setWidth(LayoutParams.FILL_PARENT);
        pwsel_work.setHeight(LayoutParams.FILL_PARENT);
        pwsel_work.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1));
        pwsel_work.setOutsideTouchable(true);
        // The row arrow switches to the pull-down icon while the popup is open and back to
        // mine_arrow when it closes.
        pwsel_work.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
            }
        });
        pwsel_work.showAsDropDown(findViewById(R.id.fm_resume_worktype_ll));
        tv_worktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
    }

    /**
     * Fetches the foreman detail for user_id. On success it fills the form and then calls
     * getworkType, so saved work types always load after the detail.
     */
    private void getFmDetail() {
        final Handler han = new Handler() {
            // The message codes are 1 for the detail JSONObject, 0 for the server's msg text, and
            // -1 for a network failure. Both 0 and -1 are only shown as a toast.
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    JSONObject detail = (JSONObject) msg.obj;
                    Foreman fm = new Foreman();
                    // A JSONException stops at the first missing or mistyped key; the fields set
                    // before it are still shown below.
                    try {
                        fm.setUser_id(detail.getInt("user_id"));
                        fm.setUser_name(detail.getString("user_name"));
                        fm.setWorkage(detail.getInt("workage"));
                        fm.setPhone(detail.getString("phone"));
                        fm.setWork_team(detail.getString("work_team"));
                        fm.setId_card(detail.getString("id_card"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (fm != null) {
                        et_name.setText(fm.getUser_name());
                        // The int workage is concatenated with "" to turn it into text for the
                        // EditText.
                        et_workage.setText(fm.getWorkage() + "");
                        tv_phone.setText(fm.getPhone());
                        tv_teamsize.setText(fm.getWork_team());
                        getworkType();
                    }

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(FmResumeActivity.this, msg.obj.toString());
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(FmResumeActivity.this, msg.obj.toString());
                }
            }
        };

        // Repeat calls are ignored while isRequest is true.
        if (!isRequest) {
            isRequest = true;
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("user_id", user_id + "");
            FinalHttp.fp.post(URLs.getFmDetail, ajaxParams, new AjaxCallBack<HttpResult>() {

                // This one Message belongs to the callback object and is filled by whichever
                // callback runs.
                Message msg = new Message();

                @Override
                public void onSuccess(HttpResult t) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(t.baseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A resultcode of 9 counts as success here and in every other request in this
                    // class. Any other code sends the server's msg, or "" if msg is absent.
                    if (obj.optInt("resultcode") == 9) {
                        msg.what = 1;
                        msg.obj = obj.optJSONObject("result");
                    } else {
                        msg.what = 0;
                        try {
                            msg.obj = obj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.obj = "";
                        }
                    }

                    isRequest = false;
                    han.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorNo, Throwable t) {
                    // Only errorNo 0 is reported and clears isRequest; other error numbers produce
                    // no message.
                    if (errorNo == 0) {
                        isRequest = false;
                        msg.what = -1;
                        msg.obj = "网络有误";
                        han.sendMessage(msg);
                    }
                }

            }, 0);
        }
    }

    /**
     * Loads the foreman's saved work types. It marks each one checked, adds each to worktypeCount
     * and shows their names joined by commas.
     */
    private void getworkType() {
        final Handler han = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    // The list comes from the Gson parse in onSuccess below and replaces
                    // listfmWorktype.
                    listfmWorktype = (List<SelectBean>) msg.obj;
                    if (listfmWorktype.size() > 0) {
                        String worktype = "";
                        for (int i = 0; i < listfmWorktype.size(); i++) {
                            listfmWorktype.get(i).setIscheck(1);
                            worktypeCount++;
                            worktype += "," + listfmWorktype.get(i).getSname();
                        }
                        // This is safe to cut because the size check guarantees at least one
                        // leading comma. For example, B and D build ",B,D", which becomes "B,D".
                        worktype = worktype.substring(1, worktype.length());
                        tv_worktype.setText(worktype);
                    }
                } else {
                    UIHelper.ToastMessage(FmResumeActivity.this, msg.obj.toString());
                }
            }
        };
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("user_id", user_id + "");
        FinalHttp.fp.post(URLs.getfmworktype, ajaxParams, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (obj.optInt("resultcode") == 9) {
                    Gson gson = new Gson();
                    List<SelectBean> list = null;
                    // The result field is parsed as a JSON array of SelectBean.
                    list = gson.fromJson(obj.optString("result"), new TypeToken<List<SelectBean>>() {
                    }.getType());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    han.sendMessage(msg);
                } else {
                    // A non-success code is shown as a toast directly from the callback, without
                    // using the Handler.
                    UIHelper.ToastMessage(FmResumeActivity.this, obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                UIHelper.ToastMessage(FmResumeActivity.this, "网络有误");
            }
        }, 0);
    }

    /**
     * Handles the two selector rows, submit and the user-type switch button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fm_resume_tv_worktype:
            // The first tap fetches the options and getSelHandler opens the popup when they
            // arrive. Later taps open it at once from the cache.
            if (listWorktype.size() < 1) {
                getSel_worktype(getSelHandler());
            } else {
                iniPopupWorkWindow();
            }
            break;
        case R.id.fm_resume_tv_teamsize:

            if (listTeamsize.size() < 1) {
                // 6 is the sel_type sent for team sizes. getSelHandler recognises it because
                // getSel_arr echoes sel_type as msg.what.
                getSel_arr(6, getSelHandler());
            } else {
                iniPopupWindow(listTeamsize);
            }
            break;
        case R.id.fmresume_btn_sub:

            // The checks run in order: name, then years of work, then work-type count, then team
            // size. Only the first failing check shows its toast.
            String name = et_name.getText().toString();
            String workage = et_workage.getText().toString();

            if (name != null && !("").equals(name)) {
                if (workage != null && !("").equals(workage)) {
                    if (worktypeCount < 1) {
                        UIHelper.ToastMessage(FmResumeActivity.this, "请选择擅长工种");
                        break;
                    }
                    // A team size must be picked for a new resume. In edit mode (isEdit set from the
                    // user_id extra), the request goes out even if teamsizeId is still 0, and 0 is
                    // sent.
                    if (teamsizeId != 0||isEdit) {
                        // The id card is always sent as "0", and which is 0, so server errors are
                        // shown as a toast.
                        sendRequestForResume(name, workage, "0", 0);
                    } else {
                        UIHelper.ToastMessage(FmResumeActivity.this, "请选择工队规模");
                    }
                } else {
                    UIHelper.ToastMessage(FmResumeActivity.this, "请填写工龄");
                }
            } else {
                UIHelper.ToastMessage(FmResumeActivity.this, "请填写姓名");
            }

            break;
        case R.id.fm_resume_btn_update:
            // Only the positive button starts toUpdateUsertype; the negative button just closes
            // the dialog.
            new AlertDialog.Builder(this).setTitle("切换之后您发布的工程将失效，确定切换?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toUpdateUsertype();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
            break;
        default:
            break;
        }

    }

    /**
     * Posts the logged-in uid, not the user_id field, to switch the user type. On resultcode 9 the
     * stored login info gets user_type 0 and the screen closes.
     */
    private void toUpdateUsertype() {
        final Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UIHelper.ToastMessage(FmResumeActivity.this, "切换成功");
                    User user = ac.getLoginInfo();
                    user.setUser_type(0);
                    ac.saveLoginInfo(user);
                    finish();
                }

            }
        };
        AjaxParams ajaxParams = new AjaxParams();
        // getLoginUid is used here, so the switch applies to the logged-in account even in edit
        // mode.
        ajaxParams.put("user_id", ac.getLoginUid() + "");
        FinalHttp.fp.post(URLs.goUpdateType, ajaxParams, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                    System.out.println();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Success goes through the Handler; a failure code is toasted straight from the
                // callback.
                if (obj.optInt("resultcode") == 9) {
                    Message msg = new Message();
                    msg.what = 1;
                    han.sendMessage(msg);
                } else {
                    UIHelper.ToastMessage(FmResumeActivity.this, obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                UIHelper.ToastMessage(FmResumeActivity.this, "网络有误");
            }
        }, 0);

    }

    /**
     * Returns a new Handler that routes by msg.what: 4 means work-type options and 6 means
     * team-size options. Zero or negative values are ignored.
     */
    private Handler getSelHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what > 0) {
                    if (msg.what == 4) {
                        List<SelectBean> list = (List<SelectBean>) msg.obj;
                        // Replaces the list, since a second tap before the first reply fetches it
                        // again.
                        listWorktype.clear();
                        listWorktype.addAll(list);
                        System.out.println("asdfasdfasdf+" + msg.obj.toString());
                        // Every option is first reset to unchecked. Options whose selectid matches
                        // a saved type are then checked; for example, options 1, 2, 3 with saved
                        // type 2 leave only 2 checked. worktypeCount is not changed here.
                        for (int i = 0; i < listWorktype.size(); i++) {
                            listWorktype.get(i).setIscheck(0);
                        }
                        if (listfmWorktype.size() > 0) {
                            for (int i = 0; i < listWorktype.size(); i++) {
                                for (int j = 0; j < listfmWorktype.size(); j++) {
                                    if (listWorktype.get(i).getSelectid() == listfmWorktype.get(j).getSelectid()) {
                                        listWorktype.get(i).setIscheck(1);
                                    }
                                }
                            }
                        }

                        // The popup opens only once the options are in place, so the first tap on
                        // the row shows it after the reply.
                        iniPopupWorkWindow();
                    } else if (msg.what == 6) {
                        // The reply is copied into a new list that becomes listTeamsize.
                        List<SelectBean> list = new ArrayList<SelectBean>();
                        list.addAll((List<SelectBean>) msg.obj);
                        listTeamsize = list;
                        iniPopupWindow(listTeamsize);
                    }
                }
            }
        };
    }

    /**
     * Shows the given options in a grid popup. Tapping an option stores its selectid in teamsizeId
     * and its name on the label, then closes the popup.
     */
    private void iniPopupWindow(final List<SelectBean> list) {
        if (pwsel != null) {
            pwsel = null;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.task_detail_popupwindow, null);
        gvPopupList = (GridView) layout.findViewById(R.id.lv_popup_list);
        pwsel = new PopupWindow(layout);
        pwsel.setFocusable(true);
        gvPopupList.setAdapter(new PopuSelectAdapter(this, list));

        gvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current choice only closes the popup. For example, with teamsizeId
                // 3, tapping id 3 just dismisses, while tapping id 5 stores 5 and shows that
                // option's name.
                if (list.get(position).getSelectid() != teamsizeId) {
                    teamsizeId = list.get(position).getSelectid();
                    // An option with selectid 0 puts the chose_teamsize prompt string back on the
                    // label.
                    if (teamsizeId == 0) {
                        tv_teamsize.setText(R.string.fm_resume_chose_teamsize);
                    } else {
                        tv_teamsize.setText(list.get(position).getSname());
                    }
                    pwsel.dismiss();
                } else {
                    pwsel.dismiss();
                }

            }
        });
        gvPopupList.measure(LayoutParams.FILL_PARENT, 0);
        pwsel.setWidth(LayoutParams.FILL_PARENT);
        pwsel.setHeight(LayoutParams.FILL_PARENT);
        pwsel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sel_popu1));
        pwsel.setOutsideTouchable(true);
        // This does the same arrow swap as the work-type popup, but for the team-size row.
        pwsel.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tv_teamsize.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow, 0);
            }
        });
        pwsel.showAsDropDown(findViewById(R.id.fm_resume_ll_teamsize));
        tv_teamsize.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.update_pulldown, 0);
    }

    /**
     * Fetches the options for any sel_type and sends the parsed list with msg.what equal to
     * sel_type. The handler must recognise that value or the reply is dropped.
     */
    public void getSel_arr(final int sel_type, final Handler handler) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("sel_type", sel_type + "");
        FinalHttp.fp.post(URLs.getSel_type, ajaxParams, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (obj.optInt("resultcode") == 9) {
                    Gson gson = new Gson();
                    List<SelectBean> list = null;
                    list = gson.fromJson(obj.optString("result"), new TypeToken<List<SelectBean>>() {
                    }.getType());
                    Message msg = new Message();
                    msg.what = sel_type;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {
                    UIHelper.ToastMessage(FmResumeActivity.this, obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                UIHelper.ToastMessage(FmResumeActivity.this, "网络有误");
            }
        }, 0);
    }

    /**
     * Works like getSel_arr but fixed to sel_type 4 with work_calss 0, and always replies with
     * what 4, which getSelHandler treats as work types.
     */
    public void getSel_worktype(final Handler handler) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("sel_type", "4");
        ajaxParams.put("work_calss", "0");
        FinalHttp.fp.post(URLs.getSel_type, ajaxParams, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (obj.optInt("resultcode") == 9) {
                    Gson gson = new Gson();
                    List<SelectBean> list = null;
                    list = gson.fromJson(obj.optString("result"), new TypeToken<List<SelectBean>>() {
                    }.getType());
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {
                    UIHelper.ToastMessage(FmResumeActivity.this, obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                UIHelper.ToastMessage(FmResumeActivity.this, "网络有误");
            }
        }, 0);
    }

    // 提交简历
    private void sendRequestForResume(String name, String workage, String idcard, final int which) {
        // Posts the resume to addFmResume. On success it marks the stored login info as having a
        // resume, opens MainActivity and finishes.
        AjaxParams ajaxParams = new AjaxParams();
        String url = URLs.addFmResume;
        // Collects checked ids from listWorktype if it has been loaded, and otherwise from the
        // saved listfmWorktype in edit mode.
        String worktype = "";
        if (listWorktype.size() > 0) {
            for (int i = 0; i < listWorktype.size(); i++) {
                if (listWorktype.get(i).getIscheck() == 1) {
                	worktype += listWorktype.get(i).getSelectid() + ",";
                }
            }
        } else {
            for (int i = 0; i < listfmWorktype.size(); i++) {
                if (listfmWorktype.get(i).getIscheck() == 1) {
                    worktype += listfmWorktype.get(i).getSelectid() + ",";
                }
            }
        }
        // Cuts the trailing comma. For example, ids 3 and 7 build "3,7,", which becomes "3,7".
        // onClick only calls this after worktypeCount is at least 1.
        worktype = worktype.substring(0, worktype.length() - 1);
        // The user id sent is the logged-in uid, not the user_id field parsed from the intent.
        ajaxParams.put("user_id", ac.getLoginUid() + "");
        ajaxParams.put("name", name);
        ajaxParams.put("workage", workage);
        ajaxParams.put("idcard", idcard);
        ajaxParams.put("phone", phone);
        ajaxParams.put("teamsizeId", teamsizeId + "");
        ajaxParams.put("worktype", worktype);
        FinalHttp.fp.post(url, ajaxParams, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (obj.optInt("resultcode") == 9) {
                    User user = ac.getLoginInfo();
                    user.setHave_resume(1);
                    ac.saveLoginInfo(user);
                    UIHelper.ToastMessage(FmResumeActivity.this, "修改成功");
                    Intent intent = new Intent(FmResumeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A server message is toasted only when which is 0, the value onClick always
                    // passes.
                    if (which == 0) {
                        UIHelper.ToastMessage(FmResumeActivity.this, obj.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                // Only errorNo 0 produces the network toast; other failures are silent.
                if (errorNo == 0) {
                    Toast.makeText(FmResumeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                }
            }
        }, which);
    }
}
