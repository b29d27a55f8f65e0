/*
 * Lists a card's detail rows, showing most rows with an info text and arrow but turning rows whose
 * jump type is 4 or 5 into on/off switches for the card's SMS task reminder and out-of-area
 * reminder. Switching on sends an open request at once, while switching off first unchecks the
 * switch and asks for confirmation before sending a close request. updateSmsAlert and
 * updateRemoteAlert build a GET URL from the stored session, the card id and a type of 1 (open) or
 * 2 (close). They set the switch to match the server's answer and record the confirmed state in
 * smsOpen or remoteOpen, so redrawn rows show it instead of the bean's own open flag.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardDetailsBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAdapter2 extends BaseAdapter {
    private List<CardDetailsBean> cards;
    private LayoutInflater inflater;
    /**
     * Sent as the id parameter of every reminder request; fixed for the adapter's life.
     */
    private String cardId;
    /**
     * Used as the inflater source and as the context for dialogs, HTTP requests and toasts.
     */
    private Activity activity;
    // Last state the server confirmed for jumpType 4 and 5 rows; null until a request succeeds.
    private Integer smsOpen;
    /**
     * Both fields are adapter-wide, so a confirmed change applies to every row of that jump type;
     * they hold 1 for open and 0 for close.
     */
    private Integer remoteOpen;

    public CardAdapter2(List<CardDetailsBean> cards, String cardId, Activity activity) {
        this.cards = cards;
        this.cardId = cardId;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        if (convertView == null) {
            // Rows are inflated without a parent, so the layout root's own layout params are not
            // applied; recycled rows reuse the holder kept in the view tag.
            convertView = inflater.inflate(R.layout.item_intelligentcarddetails, null);
            holder = new CardViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.toggle = (Switch) convertView.findViewById(R.id.sv_swith);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_3);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        final CardDetailsBean bean = cards.get(position);
        holder.name.setText(bean.getName());
        holder.info.setText(bean.getMessage());
        ImageLoader.getInstance().displayImage(bean.getIcon(), holder.logo);
        if (bean.getJumpType() == 4 || bean.getJumpType() == 5) {
            // A state confirmed by the server wins over the bean's getOpen flag, which is read
            // only while the matching field is still null; e.g. a bean with open 1 but remoteOpen
            // 0 after a close shows the switch off.
            Integer state = bean.getJumpType() == 4 ? smsOpen : remoteOpen;
            if (state != null ? state == 1 : bean.getOpen() == 1) {
                holder.toggle.setChecked(true);
            } else {
                holder.toggle.setChecked(false);
            }
            // Switch rows hide the info text and arrow, and the else branch restores them; both
            // are needed because a recycled view keeps whatever visibility the previous row set.
            holder.toggle.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            // A new listener is attached on every bind so that it closes over this row's bean; the
            // setChecked calls above run while a recycled view's old listener is still attached,
            // and its isPressed check makes it ignore them.
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Calls made while the button is not pressed stop here, which keeps the
                    // setChecked calls from getView, the dialog and the request callbacks from
                    // sending another request.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Switching on sends type 1 with no confirmation; the switch stays checked
                    // until the reply decides.
                    if (isChecked) {
                        if (bean.getJumpType() == 5) {
                            updateRemoteAlert(buttonView, 1);
                        } else if (bean.getJumpType() == 4) {
                            updateSmsAlert(buttonView, 1);
                        }
                    } else {
                        buttonView.setChecked(false);//此处先设为false，等待确定按钮后结果
                        // The dialog then chooses between sending a close request and restoring
                        // the check.
                        showCloseConfirm(buttonView, bean.getJumpType());
                    }
                }
            });
        } else {
            holder.toggle.setVisibility(View.GONE);
            holder.info.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class CardViewHolder {
        ImageView logo;
        TextView name;
        TextView info;
        Switch toggle;
        ImageView arrow;
    }

    /**
     * 关闭开关，显示提醒框
     */
    public void showCloseConfirm(final CompoundButton button, final int jumpType) {
        // Called with the switch already unchecked; the message depends on jumpType, and any other
        // jumpType gets a dialog with no message.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (jumpType == 4) {
            builder.setMessage("关闭短信提醒后将无法接收到智能用卡任务短信提醒，是否关闭？");
        } else if (jumpType == 5) {
            builder.setMessage("关闭异地提醒后，当您的位置与任务地区不一致时，系统将不会提醒，是否关闭？");
        }
        // Confirming sends a close request of type 2, and that request's callbacks settle the
        // final checked state.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (jumpType == 5) {
                    updateRemoteAlert(button, 2);
                } else if (jumpType == 4) {
                    updateSmsAlert(button, 2);
                }
            }
        });

        // Cancelling turns the switch back on, undoing the uncheck made before the dialog opened.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (jumpType == 4 || jumpType == 5) {
                    button.setChecked(true);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Sends the out-of-area reminder's open (type 1) or close (type 2) request and settles the
     * button to the server's verdict.
     */
    public void updateRemoteAlert(final CompoundButton button, final int type) {
        String session = PrefUtils.getString(activity, "session");
        // The session is appended directly after the URL constant, followed by the id and type
        // parameters; e.g. card id 12 and type 2 end the URL with &id=12&type=2.
        String url = AppConstants.scOperationRemoteRemindStatusUrl + session + "&id=" + cardId + "&type=" + type;
        HttpRequest.get(activity, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object ob) {
                // The success payload is treated as the raw response text and parsed as JSON
                // below.
                String data = (String) ob;
                handleResponse(data);
            }

            protected void handleResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // getInt and getString throw when ec or em is missing, which goes to the catch
                    // below: the switch then keeps its current state and no toast is shown.
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // An ec of 200 counts as success, records 1 for an open or 0 for a close and
                    // sets the switch to match; any other ec restores the state from before the
                    // request.
                    if (ec == 200) {
                        remoteOpen = type == 1 ? 1 : 0;
                        if (type == 1) {
                            //成功保留
                            button.setChecked(true);
                        } else if (type == 2) {
                            //成功不保留
                            button.setChecked(false);
                        }
                    } else {
                        if (type == 1) {
                            //失败不保留
                            button.setChecked(false);
                        } else if (type == 2) {
                            //失败保留
                            button.setChecked(true);
                        }
                    }
                    // The server's em text is shown for success and error codes alike.
                    ToastUtils.showToast(activity, em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // A transport failure restores the pre-request state: on for a failed close, off
                // for a failed open.
                super.onFailure(i, s);
                if (type == 1) {
                    //失败不保留
                    button.setChecked(false);
                } else if (type == 2) {
                    //失败保留
                    button.setChecked(true);
                }
            }
        });
    }

    /**
     * Same flow as updateRemoteAlert, but against the task reminder URL, storing the confirmed
     * state in smsOpen for jumpType 4 rows.
     */
    public void updateSmsAlert(final CompoundButton button, final int type) {
        String session = PrefUtils.getString(activity, "session");
        String url = AppConstants.scOperationTaskRemindStatusUrl + session + "&id=" + cardId + "&type=" + type;
        HttpRequest.get(activity, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object ob) {
                String data = (String) ob;
                handleResponse(data);
            }

            protected void handleResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        // Records 1 or 0 so that rows redrawn later show the confirmed SMS
                        // reminder state.
                        smsOpen = type == 1 ? 1 : 0;
                        if (type == 1) {
                            //成功保留
                            button.setChecked(true);
                        } else if (type == 2) {
                            //成功不保留
                            button.setChecked(false);
                        }
                    } else {
                        if (type == 1) {
                            //失败不保留
                            button.setChecked(false);
                        } else if (type == 2) {
                            //失败保留
                            button.setChecked(true);
                        }
                    }
                    ToastUtils.showToast(activity, em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                if (type == 1) {
                    //失败不保留
                    button.setChecked(false);
                } else if (type == 2) {
                    //失败保留
                    button.setChecked(true);
                }
            }
        });
    }
}
