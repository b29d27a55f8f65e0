/*
 * Lists the editable plan settings as name and value rows and decides for each row, from its
 * identity code and edit status, whether an icon appears and what tapping it does. Identity "3"
 * rows show a coupon icon that opens CouponsActivity, while identity "6" rows with edit status 1
 * show a dropdown icon that opens a dialog listing the names given to setIdNames. Choosing a name
 * stores its id as a string in selectedId, writes the name into every plan whose getId is 6 and
 * redraws. Callers read the choice back through getSelectedId and getPlans.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.bean.IdNameListBean;
import com.quateza.bean.PlanListBean;
import com.quateza.jiujiu.R;
import com.quateza.ui.CouponsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑计划方案
 */

public class PlanEditAdapter extends BaseAdapter {
    private List<PlanListBean> plans;

    private LayoutInflater inflater;

    private Activity activity;

    /**
     * Empty until a name is picked from the identity 6 dialog; it then holds that entry's id
     * converted to a string.
     */
    private String selectedId = "";

    /**
     * Choices for the identity 6 dialog, supplied through setIdNames; the click handler returns at
     * once when this list is empty.
     */
    private List<IdNameListBean> idNames;

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Returns the live list, including values rewritten by a dialog selection.
     */
    public List<PlanListBean> getPlans() {
        return plans;
    }

    public PlanEditAdapter(List<PlanListBean> plans,Activity activity) {
        this.plans = plans;
        this.activity=activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Stores the dialog choices and redraws; the list is read only when an identity 6 icon is
     * tapped.
     */
    public void setIdNames(List<IdNameListBean> idNames) {
        this.idNames = idNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlanListBean bean = plans.get(position);
        PlanEditViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PlanEditViewHolder();
            convertView = inflater.inflate(R.layout.item_inteligentplannopaylist, null);
            viewHolder.editIcon = (ImageView) convertView.findViewById(R.id.img_edit);
            viewHolder.valueEdit = (EditText) convertView.findViewById(R.id.et_editMoney);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_plankey);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_planValue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlanEditViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(bean.getName());
        viewHolder.valueView.setText(bean.getValue());
        // Edit status 1 shows a pencil for identity "1" and a dropdown arrow for "6"; any other
        // identity, or any other edit status, hides the icon, e.g. identity "2" with status 1
        // stays hidden.
        if (bean.getEditStatus() == 1) {
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            if (bean.getIdentity().equals("1")) {
                viewHolder.editIcon.setImageResource(R.drawable.intelligent_bianji3x);
            } else if (bean.getIdentity().equals("6")) {
                viewHolder.editIcon.setImageResource(R.drawable.intelligent_xialav3x);
            } else {
                viewHolder.editIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.editIcon.setVisibility(View.GONE);
        }
        //不可编辑优惠券
        if (bean.getIdentity().equals("3")) {
            // This check runs after the edit status check, so identity "3" shows the coupon icon
            // even when its edit status is not 1.
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.editIcon.setImageResource(R.drawable.intelligent_yhq3x);
        }

        //字体加粗
        TextPaint tp1 = viewHolder.nameView.getPaint();
        TextPaint tp2 = viewHolder.valueView.getPaint();
        // Bold is set on both branches because the TextPaint belongs to a recycled TextView and
        // would otherwise keep the previous row's bold setting.
        if (bean.getIdentity().equals("3")) {
            tp1.setFakeBoldText(true);
            tp2.setFakeBoldText(true);
        } else {
            tp1.setFakeBoldText(false);
            tp2.setFakeBoldText(false);
        }
        // Color status "1" paints name and value in the primary color; otherwise the name is gray
        // and the value uses the normal text color.
        if (bean.getColorStatus().equals("1")) {
            viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.colorPrimary_a));
            viewHolder.valueView.setTextColor(activity.getResources().getColor(R.color.colorPrimary_a));
        }else {
            viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_gray));
            viewHolder.valueView.setTextColor(activity.getResources().getColor(R.color.fra_textcolor));
        }
        // A fresh listener per bind captures this row's bean; identities other than "3" and "6" do
        // nothing on click.
        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开优惠券界面
                if (bean.getIdentity().equals("3")) {
                    Intent couponsIntent = new Intent(activity, CouponsActivity.class);
                    couponsIntent.putExtra("title", "优惠券");
                    couponsIntent.putExtra("type", 3);
                    couponsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(couponsIntent);
                } else if (bean.getIdentity().equals("6")) {
                    // With no choices loaded, the tap is ignored and no dialog opens.
                    if(idNames.size()==0){
                        return;
                    }
                    // The dialog shows names in idNames order, so a clicked position maps straight
                    // back to the same idNames entry.
                    List<String> types = new ArrayList<>();
                    for (int i = 0; i < idNames.size(); i++) {
                        types.add(idNames.get(i).getName());
                    }
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    AlertDialog myDialog = builder2.create();
                    View cview = View.inflate(activity, R.layout.dialog_listview, null);
                    ListView listView = (ListView) cview.findViewById(R.id.lv_listview);
                    StringListAdapter adapter = new StringListAdapter(types, activity, 5);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The id becomes a string by concatenation with an empty string;
                            // setSelectedId then stores the same value again.
                            selectedId = idNames.get(position).getId() + "";
                            String s = idNames.get(position).getName();
                            setSelectedId(selectedId);
                            // Every plan whose numeric id is 6 gets the chosen name as its value;
                            // e.g. picking an entry named A with id 9 sets selectedId to "9" and
                            // shows A in that row after the redraw.
                            for (int i=0;i<plans.size();i++){
                                PlanListBean bean=plans.get(i);
                                if(bean.getId()==6){
                                    bean.setValue(s);
                                }
                            }
                            notifyDataSetChanged();
                            myDialog.dismiss();
                        }
                    });
                    myDialog.setView(cview);
                    myDialog.show();
                }
            }
        });
        return convertView;
    }

    public class PlanEditViewHolder {
        ImageView editIcon;
        EditText valueEdit;
        TextView nameView;
        TextView valueView;
    }
}
