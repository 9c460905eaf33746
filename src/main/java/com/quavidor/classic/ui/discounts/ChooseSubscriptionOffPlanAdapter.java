/*
 * Shows subscription plans as a single-choice list of radio rows and reports the chosen plan to a
 * callback. One selected index, mClickedPosition, is changed by setData, setSubscriptionType and
 * row taps, and each change triggers a full rebind. onBindViewHolder draws the selected row
 * checked and enabled, and draws every other row according to mAllEnabled. A tap on a row's radio
 * button or its surrounding layout reads the position stored in the view's tag, moves the
 * selection, and passes the plan with the payment mode given at construction to OnPaymentSelected.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.Plans;

import java.util.ArrayList;

public class ChooseSubscriptionOffPlanAdapter extends RecyclerView.Adapter<ChooseSubscriptionOffPlanAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    /**
     * Index into mPlans of the checked row. It starts at 0, so the first plan is checked until
     * something else selects another row.
     */
    private int mClickedPosition;
    private ArrayList<Plans> mPlans;
    private OnPaymentSelected mOnPaymentSelected;
    private SubscriptionOffFragment.SubscriptionDialogType mPaymentMode;
    private String mSubscriptionType;
    /**
     * When false, unselected rows are disabled and tinted with the orange colour instead of the
     * faded text colour. The selected row stays enabled either way.
     */
    private boolean mAllEnabled = true;

    public interface OnPaymentSelected {
        void showPaymentScreen(Plans plans, SubscriptionOffFragment.SubscriptionDialogType paymentMode);
    }

    public ChooseSubscriptionOffPlanAdapter(Context context, ArrayList<Plans> planse,
                                            OnPaymentSelected onPaymentSelected, SubscriptionOffFragment.SubscriptionDialogType paymentMode) {
        this.mClickedPosition = 0;
        this.mContext = context;
        this.mPlans = planse;
        this.mOnPaymentSelected = onPaymentSelected;
        this.mPaymentMode = paymentMode;
    }

    /**
     * Replaces the backing list with the given one and selects the first plan flagged as default.
     * If no plan is flagged, the previous index is kept unchanged.
     */
    public void setData(ArrayList<Plans> list) {
        // Empties the list object held until now, which is the one from the constructor or an
        // earlier call, before the reference is swapped. A caller still holding that object sees
        // it cleared.
        mPlans.clear();
        mPlans = list;
        for (int i = 0; i < mPlans.size(); i++) {
            if (mPlans.get(i).isDefaultSelected()) {
                mClickedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ChooseSubscriptionOffPlanAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.subscrition_off_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: with mClickedPosition 2 and mAllEnabled false, row 2 is checked with the full
        // text colour, while rows 0 and 1 are unchecked, disabled and orange-tinted.
        if (mClickedPosition == position) {
            holder.mPricePointClicked.setChecked(true);
            holder.mPricePointClicked.setEnabled(true);
            holder.mMonthly.setEnabled(true);
            holder.mSubscriptionType.setEnabled(true);
            holder.mSubscriptionPrice.setEnabled(true);
            holder.mSubscriptionType.setTextColor((mContext.getResources().getColor(R.color.main_text_color)));
            holder.mSubscriptionPrice.setTextColor((mContext.getResources().getColor(R.color.main_text_color)));
        } else {
            holder.mPricePointClicked.setChecked(false);
            holder.mPricePointClicked.setEnabled(mAllEnabled);
            holder.mMonthly.setEnabled(mAllEnabled);
            holder.mSubscriptionType.setEnabled(mAllEnabled);
            holder.mSubscriptionPrice.setEnabled(mAllEnabled);
            if(mAllEnabled) {
                holder.mSubscriptionType.setTextColor((mContext.getResources().getColor(R.color.main_text_color_40)));
                holder.mSubscriptionPrice.setTextColor((mContext.getResources().getColor(R.color.main_text_color_40)));
            } else {
                holder.mSubscriptionType.setTextColor((mContext.getResources().getColor(R.color.very_soft_orange_50)));
                holder.mSubscriptionPrice.setTextColor((mContext.getResources().getColor(R.color.very_soft_orange_50)));
            }
        }
        holder.mSubscriptionType.setText(mPlans.get(position).getPeriodText());
        holder.mSubscriptionPrice.setText(mPlans.get(position).getText());
        // The position is stored as the tag so the shared onClick can find which row was tapped.
        // Tags are rewritten on every bind because holders are recycled across positions.
        holder.mPricePointClicked.setTag(Integer.valueOf(position));
        holder.mPricePointClicked.setOnClickListener(this);
        holder.mMonthly.setTag(Integer.valueOf(position));
        holder.mMonthly.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    @Override
    public void onClick(View v) {
        // Both the radio button and the row layout route here, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.radio_btn:
            case R.id.rl_monthly:
                updateList((int) v.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * The selection is stored before the callback runs. The list is redrawn afterwards so the old
     * row unchecks and the new one checks.
     */
    private void updateList(int position) {
        mClickedPosition = position;
        subscriptionSelected(mPlans.get(position));
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSubscriptionType, mSubscriptionPrice;
        private RadioButton mPricePointClicked;
        private RelativeLayout mMonthly;

        public ViewHolder(View view) {
            super(view);
            mSubscriptionType = view.findViewById(R.id.subscription_type);
            mSubscriptionPrice = view.findViewById(R.id.subscription_price);
            mPricePointClicked = view.findViewById(R.id.radio_btn);
            mMonthly = view.findViewById(R.id.rl_monthly);
        }
    }

    public SubscriptionOffFragment.SubscriptionDialogType getPaymentMode() {
        return mPaymentMode;
    }

    /**
     * Selects the first plan whose period equals the given text, ignoring case. With no match the
     * current selection stays, but the list is still redrawn. Unlike a tap, this does not call the
     * listener.
     */
    public void setSubscriptionType(String subscriptionType) {
        int index = 0;
        for (Plans plans : mPlans) {
            if (plans.getPeriod().equalsIgnoreCase(subscriptionType)) {
                mClickedPosition = index;
                break;
            }
            index = index + 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and redraws all rows, so the enabled state and colours of unselected rows
     * follow it.
     */
    public void isAllItemsEnabled(boolean updateState) {
        mAllEnabled = updateState;
        notifyDataSetChanged();
    }

    /**
     * The callback is optional; without it a tap still moves the selection and redraws.
     */
    private void subscriptionSelected(Plans plans) {
        if (mOnPaymentSelected != null)
            mOnPaymentSelected.showPaymentScreen(plans, mPaymentMode);
    }
}
