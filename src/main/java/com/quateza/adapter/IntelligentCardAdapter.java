/*
 * A RecyclerView adapter that lists intelligent cards, or a single placeholder row carrying
 * emptyText when the list is empty. It can be hosted by an Activity or a Fragment, and mode
 * records which one so that resources and startActivityForResult go to the right host. Row taps
 * and long taps report the row position, stored as the item view's tag, to optional listeners. A
 * tap on a card's vTextView either calls the info listener or opens the version-choice screen with
 * request code 101. A tap on the order area opens order details with REQUEST_ORDER_DETAIL. In
 * Fragment mode, both launches are wrapped in a Runnable passed to
 * PageNavigator.requireRealNameThen.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.IntelligentCard;
import com.quateza.jiujiu.R;
import com.quateza.listener.InfoClickListener;
import com.quateza.listener.ItemClickListener;
import com.quateza.listener.ItemLongClickListener;
import com.quateza.ui.IntelligentChooseVersionActivity;
import com.quateza.ui.IntelligentOrderDetailsActivity;
import com.quateza.utils.PageNavigator;

import java.util.List;

public class IntelligentCardAdapter extends RecyclerView.Adapter {

    /**
     * The host's onActivityResult should compare against this code to recognise a return from the
     * order-details screen.
     */
    public static final int REQUEST_ORDER_DETAIL = 104;
    /**
     * The views are looked up by the list size at the moment the holder is built: an empty list
     * fills only emptyView, and otherwise only the card views are filled, so the other set stays
     * null.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout orderLayout;
        ImageView logoImage;
        TextView vTextView;
        TextView bankNameView;
        TextView bankInfoView;
        TextView cardInfoView;
        TextView statusView;
        ImageView arrowImage;
        TextView emptyView;

        public CardViewHolder(View itemView) {
            super(itemView);
            if (cards.size() == 0) {
                emptyView = itemView.findViewById(R.id.tv_em);
            } else {
                orderLayout = itemView.findViewById(R.id.ll_goOrder);
                logoImage = itemView.findViewById(R.id.img_logo);
                vTextView = itemView.findViewById(R.id.tv_vTextView);
                bankNameView = itemView.findViewById(R.id.tv_bankName);
                bankInfoView = itemView.findViewById(R.id.tv_bankInfo);
                cardInfoView = itemView.findViewById(R.id.tv_cardInfo);
                statusView = itemView.findViewById(R.id.tv_status);
                arrowImage = itemView.findViewById(R.id.img_jiantou);
            }
        }
    }

    private LayoutInflater inflater;
    private Activity activity;
    private Fragment fragment;
    private List<IntelligentCard> cards;

    private ItemClickListener clickListener;

    private ItemLongClickListener longClickListener;

    private InfoClickListener infoListener;

    private String emptyText = "";

    /**
     * This is set only by the constructors, and it picks whether activity or fragment is used,
     * because only one of the two is non-null.
     */
    private int mode = 1; //1 activity , 2 fragment

    public IntelligentCardAdapter(List<IntelligentCard> cards, Activity activity) {
        this.cards = cards;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        mode = 1;
    }

    public IntelligentCardAdapter(List<IntelligentCard> cards, Fragment fragment) {
        this.cards = cards;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        mode = 2;
    }

    public void setInfoListener(InfoClickListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * The text is shown in the placeholder row whenever the new list is empty; the list must not
     * be null.
     */
    public void updateCards(List<IntelligentCard> cards,String text) {
        this.emptyText = text;
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The placeholder type (1) and card type (2) depend only on whether the list is empty, never
     * on the position.
     */
    @Override
    public int getItemViewType(int position) {
        if (cards.size() == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Only card rows get click listeners, and they read the position from the tag that
        // onBindViewHolder sets, so the tag must be set before any tap.
        if (viewType == 1) {
            v = this.inflater.inflate(R.layout.item_zhanwei, parent, false);
        } else {
            v = this.inflater.inflate(R.layout.item_inteligentcard, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick((Integer) view.getTag());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick((Integer) view.getTag());
                    }
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }

        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {

        final CardViewHolder holder = (CardViewHolder) h;
        // The tag is rewritten on every bind, so a recycled view reports the position it was last
        // bound to.
        holder.itemView.setTag(position);

        if (getItemViewType(position) == 1) {
            holder.emptyView.setText(emptyText);
        } else {
            final IntelligentCard card = this.cards.get(position);
            ImageLoader.getInstance().displayImage(card.getLogo(), holder.logoImage);
            holder.bankNameView.setText(card.getBankName());
            // For example, bank type "X" and card number "1234" give "X|尾号1234".
            holder.bankInfoView.setText(card.getBankType() + "|尾号" + card.getCardNum());
            holder.vTextView.setText(card.getPlanStatus().getDes());

            // When card info is required (1), the arrow and vTextView are shown and the status and
            // order views are hidden; values other than 0 and 1 change no visibility, so the
            // recycled row keeps its earlier state.
            if (card.getCardInfoRequire() == 1) {
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.GONE);
                holder.vTextView.setVisibility(View.VISIBLE);
            } else if (card.getCardInfoRequire() == 0) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(card.getPlanStatus().getDes());
                holder.cardInfoView.setText(card.getLatestTask().getMsg());

                // The task id must not be null, since equals is called on it; an empty id hides
                // the order area.
                if (card.getLatestTask().getTaskId().equals("")) {
                    holder.orderLayout.setVisibility(View.GONE);
                } else {
                    holder.orderLayout.setVisibility(View.VISIBLE);
                }

                // For status 1, the plan-type description is appended in small type through HTML;
                // for example, des "A" and plan type "B" give "A<small><font>[B]</font></small>",
                // which renders as A followed by a smaller [B].
                if(card.getPlanStatus().getStatus()==1){
                    String  des=card.getPlanStatus().getDes()+"<small><font>["+card.getPlanType().getDes()+"]</font></small>";
                    holder.statusView.setText(Html.fromHtml(des));
                }

                // Plan types 3 and 2 hide vTextView and style the status with white text on
                // different backgrounds; any other type shows vTextView and hides the status.
                if (card.getPlanType().getType() == 3) {
                    holder.vTextView.setVisibility(View.GONE);

                    // The white colour is read from whichever host is set, because the other
                    // reference is null in this mode.
                    if (mode == 1) {
                        holder.statusView.setTextColor(activity.getResources().getColor(android.R.color.white));
                    } else {
                        holder.statusView.setTextColor(fragment.getResources().getColor(android.R.color.white));
                    }

                    holder.orderLayout.setBackgroundResource(R.drawable.in_bgz2x);
                    holder.statusView.setBackgroundResource(R.drawable.rect_jianbian_yellow);
                } else if (card.getPlanType().getType() == 2) {
                    holder.vTextView.setVisibility(View.GONE);
                    if (mode == 1) {
                        holder.statusView.setTextColor(activity.getResources().getColor(android.R.color.white));
                    } else {
                        holder.statusView.setTextColor(fragment.getResources().getColor(android.R.color.white));
                    }

                    holder.orderLayout.setBackgroundResource(R.drawable.in_bgz1x);
                    holder.statusView.setBackgroundResource(R.drawable.rect_jianbian_gray);

                } else {
                    holder.vTextView.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                }
            }

            holder.vTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is checked against the card at bind time: cards that need info go
                    // to the listener, and cards with plan status 1 do nothing.
                    if (card.getCardInfoRequire() == 1) {
                        if (infoListener != null) {
                            infoListener.onInfoClick(card);
                        }
                    } else if (card.getPlanStatus().getStatus() != 1) {
                        if (mode == 1) {
                            Intent i = new Intent(activity, IntelligentChooseVersionActivity.class);
                            i.putExtra("intelligentCard", card);
                            // The row position travels with the request so the result for code 101
                            // can be matched back to its row.
                            i.putExtra("position", position);
                            activity.startActivityForResult(i, 101);
                        } else {
                            // In Fragment mode, the launch runs only if and when
                            // requireRealNameThen invokes the Runnable.
                            PageNavigator.requireRealNameThen(fragment, new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(fragment.getContext(), IntelligentChooseVersionActivity.class);
                                    i.putExtra("intelligentCard", card);
                                    i.putExtra("position", position);
                                    fragment.startActivityForResult(i, 101);
                                }
                            });
                        }
                    }
                }
            });

            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same empty-id check as at bind time stops a tap from opening details for
                    // a card with no task.
                    if (!card.getLatestTask().getTaskId().equals("")) {
                        if (mode == 1) {
                            Intent i = new Intent(activity, IntelligentOrderDetailsActivity.class);
                            i.putExtra("id", card.getLatestTask().getTaskId());
                            i.putExtra("planId", card.getId());
                            activity.startActivityForResult(i, REQUEST_ORDER_DETAIL);
                        } else {
                            PageNavigator.requireRealNameThen(fragment, new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(fragment.getContext(), IntelligentOrderDetailsActivity.class);
                                    i.putExtra("id", card.getLatestTask().getTaskId());
                                    i.putExtra("planId", card.getId());
                                    fragment.startActivityForResult(i, REQUEST_ORDER_DETAIL);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, which is the placeholder row that getItemViewType
        // marks as type 1.
        if (cards.size() == 0) {
            return 1;
        }
        return cards.size();
    }

}
