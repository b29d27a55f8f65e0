/*
 * List adapter showing card-verification records with a masked card number, bank name and icon,
 * card type and review status. Each row reuses a holder stored as the view's tag. The status
 * string picks the text colour, the state icon and whether the memo is shown. It also decides
 * whether tapping the row switches screens through UiEnvService with the card number. The last row
 * is reported as a separate view type, though both types inflate and bind the same layout.
 */
package com.lanlador.paysdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.adapter.ArrayListAdapter;
import com.lanlador.paysdk.framework.beans.CardIdentifyInfo;
import com.lanlador.paysdk.framework.util.imageloader.ImageLoader;
import com.lanlador.paysdk.util.MaskUtil;

public class CardListAdapter extends ArrayListAdapter<CardIdentifyInfo> {

    /**
     * View type ids must stay within 0 to getViewTypeCount()-1, as ListView requires for its
     * recycle pools.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CardListAdapter(Activity context) {
        super(context);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, for example position 3 of 4 cards; in a one-item list
        // the only row is the footer, and an empty list never matches.
        if (position == list.size() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder = null;
        int type = TYPE_ITEM;
        // Recomputed with the same rule as getItemViewType, so a recycled convertView comes from
        // the pool of the matching type.
        if (list.size() - 1 == position) {
            type = TYPE_FOOTER;
        }
        if (convertView == null) {
            // Both types build an identical holder, so this condition holds for every row.
            if (type == TYPE_ITEM || type == TYPE_FOOTER) {
                holder = new CardViewHolder();
                convertView = inflater.inflate(R.layout.identify_card_info_item_paysdk, null);
                holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
                holder.bankIcon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_state);
                holder.cardNumberView = (TextView) convertView.findViewById(R.id.tv_cardnumber);
                holder.bankNameView = (TextView) convertView.findViewById(R.id.tv_bankName);
                holder.cardTypeView = (TextView) convertView.findViewById(R.id.tv_card_type);
                holder.memoLayout = (LinearLayout) convertView.findViewById(R.id.layout_memo);
                holder.memoView = (TextView) convertView.findViewById(R.id.tv_memo);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            }
        } else {
            // Recycled rows keep the listener, colours and visibility of their last binding, which
            // is why the branches below reset them.
            holder = (CardViewHolder) convertView.getTag();
        }

        final CardIdentifyInfo info = list.get(position);

        if (type == TYPE_ITEM || type == TYPE_FOOTER) {
            holder.cardNumberView.setText(MaskUtil.formatCardNumber(info.getBankCode()));
            holder.cardTypeView.setText(info.getCardType());
            holder.bankNameView.setText(info.getBankName());
            holder.statusView.setText(info.getStatus());
            // A null or empty bank URL shows the bundled default icon; otherwise ImageLoader loads
            // that URL into the icon view.
            if (info.getBank_url() == null || info.getBank_url().equals("")) {
                holder.bankIcon.setImageResource(R.drawable.icon_card_default_paysdk);
            } else {
                imageLoader.displayImage(info.getBank_url(), holder.bankIcon);
            }
            // Known statuses: not reviewed and under review keep the raw status text and hide the
            // memo; approved and rejected replace the text with success or failure wording, and
            // only rejected shows the memo.
            if ("未审核".equals(info.getStatus())) {
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.cardIdentifyItemWsh_paysdk));
                holder.stateIcon.setImageResource(R.drawable.cardstate_shz_paysdk);
                holder.memoLayout.setVisibility(View.GONE);
            } else if ("审核中".equals(info.getStatus())) {
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.cardIdentifyItemShz_paysdk));
                holder.stateIcon.setImageResource(R.drawable.cardstate_shz_paysdk);
                holder.memoLayout.setVisibility(View.GONE);
            } else if ("通过审核".equals(info.getStatus())) {
                holder.statusView.setText("认证成功");
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.cardIdentifyItemOk_paysdk));
                holder.stateIcon.setImageResource(R.drawable.cardstate_ok_paysdk);
                holder.memoLayout.setVisibility(View.GONE);
            } else if ("未通过审核".equals(info.getStatus())) {
                holder.statusView.setText("认证失败");
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.cardIdentifyItemFail_paysdk));
                holder.stateIcon.setImageResource(R.drawable.cardstate_fail_paysdk);
                holder.memoView.setText(info.getMemo());
                holder.memoLayout.setVisibility(View.VISIBLE);
            }
            // Only rejected cards are tappable: the click passes the card number under "cardNum"
            // and 80 under "fromAct" to UiEnvService.switchUi(81, ...).
            if ("未通过审核".equals(info.getStatus())) {
                holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bd = new Bundle();
                        // The listener captures the final info of this binding, so a tap uses the
                        // card shown when the row was bound.
                        bd.putString("cardNum", info.getBankCode());
                        bd.putInt("fromAct", 80);
                        UiEnvService.getInstance().switchUi(81, bd);
                    }
                });

            } else {
                // Clearing the listener stops a recycled row that once held a rejected card from
                // still opening the screen for it.
                holder.layoutItem.setOnClickListener(null);
            }
        }

        return convertView;
    }

    static class CardViewHolder {
        LinearLayout extraLayout;
        LinearLayout layoutItem;
        ImageView bankIcon;
        ImageView stateIcon;
        TextView cardNumberView;
        TextView cardTypeView;
        TextView bankNameView;
        LinearLayout memoLayout;
        TextView memoView;
        TextView statusView;
    }

}
