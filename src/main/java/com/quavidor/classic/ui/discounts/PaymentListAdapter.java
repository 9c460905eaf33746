/*
 * Lists payment methods as single-choice radio rows, each optionally showing a tag label and an
 * offer message with a tappable know-more link. One selected index decides which radio is checked.
 * Tapping a row's radio button or container updates that index, informs
 * IPaymentTypeItemClickListener through onPaymentItemClicked, and redraws all rows. The know-more
 * link builds a Bundle with a web view title and URL for its row and hands it to
 * onKnowMoreButtonClicked. The listener is set after construction through
 * setPlaylistItemClickListener; without it, taps still move the selection.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.Payment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Starts at 0, so the first payment method appears checked before any tap. setData does not
     * reset it.
     */
    private int mClickedPosition = 0;
    private ArrayList<Payment> mPaymentList;
    private IPaymentTypeItemClickListener mPaymentItemClickListener;

    public interface IPaymentTypeItemClickListener {
        void onPaymentItemClicked(Payment payment, int position);

        void onKnowMoreButtonClicked(Bundle params);
    }

    public PaymentListAdapter(Context context, ArrayList<Payment> list) {
        this.mContext = context;
        this.mPaymentList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.payment_type_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Payment payment = mPaymentList.get(position);
        // Listeners and tags are reassigned on every bind, because a recycled holder may now show
        // a different position.
        holder.mPaymentTypeClicked.setOnClickListener(this);
        holder.mContainer.setOnClickListener(this);
        if (mClickedPosition == position) {
            holder.mPaymentTypeClicked.setChecked(true);
        } else {
            holder.mPaymentTypeClicked.setChecked(false);
        }
        holder.mPaymentTypeClicked.setTag(Integer.valueOf(position));
        holder.mContainer.setTag(Integer.valueOf(position));
        holder.mPaymentName.setText(payment.getText());

        // Every branch of this call sets the offer view's visibility, so a recycled holder never
        // keeps the state of the row it showed before.
        setupViewsForOfferMessage(holder, position);

        // The tag label is shown only for a non-empty tag. Otherwise it is hidden, so recycled
        // rows drop an earlier tag.
        if (!TextUtils.isEmpty(payment.getTag())) {

            holder.mPaymentTag.setText(payment.getTag());
            holder.mPaymentTag.setVisibility(View.VISIBLE);
        } else {
            holder.mPaymentTag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPaymentList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_btn:
            case R.id.container:
                updateList((int) v.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * Stores the new selection, notifies the listener with the payment and its position, then
     * redraws every row so only the new row stays checked.
     */
    private void updateList(int position) {
        mClickedPosition = position;
        onPaymentItemClick(mPaymentList.get(position), position);
        notifyDataSetChanged();
    }

    public void setPlaylistItemClickListener(IPaymentTypeItemClickListener itemClickListener) {
        this.mPaymentItemClickListener = itemClickListener;
    }

    public void onPaymentItemClick(Payment payment, int position) {
        if (mPaymentItemClickListener != null) {
            mPaymentItemClickListener.onPaymentItemClicked(payment, position);
        }
    }

    /**
     * Copies the entries into the list object already held rather than keeping the caller's list,
     * then redraws. The selected index is left as it was.
     */
    public void setData(ArrayList<Payment> paymentList) {
        mPaymentList.clear();
        mPaymentList.addAll(paymentList);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ClassicTextView mPaymentName;
        private RadioButton mPaymentTypeClicked;
        private RelativeLayout mContainer;
        private TextView mPaymentTag;
        private TextView mOfferMessage;

        public ViewHolder(View view) {
            super(view);
            mPaymentName = view.findViewById(R.id.payment_type);
            mPaymentTypeClicked = view.findViewById(R.id.radio_btn);
            mContainer = view.findViewById(R.id.container);
            mPaymentTag = view.findViewById(R.id.payment_tag);
            mOfferMessage = view.findViewById(R.id.offer_message);
        }
    }

    /**
     * Builds the arguments for the know-more screen under the keys webview_title and webview_url.
     * The title is the fixed know-more string, used only when the payment has non-empty text. The
     * URL is the payment's know-more URL when it is non-empty. A missing value is stored as null,
     * and the whole result is null only when the list itself is null.
     */
    private Bundle getBundleForKnowMoreDetail(int position) {
        Bundle param = null;
        if(mPaymentList!=null){
            Payment offersModel=mPaymentList.get(position);
            param = new Bundle();
            String title=null;
            String url=null;
            if(offersModel!=null && !TextUtils.isEmpty(offersModel.getText())){
                title= mContext.getString(R.string.know_more_title);
            }
            param.putString("webview_title", title);

            if(offersModel!=null && !TextUtils.isEmpty(offersModel.getOfferMessageKnowmoreUrl())){
                url=offersModel.getOfferMessageKnowmoreUrl();
            }
            param.putString("webview_url", url);
        }
        return param;
    }

    private void setupViewsForOfferMessage(final ViewHolder holder, final int position) {


        // There are three cases. A message and a URL together give a message with a clickable
        // know-more label. A message alone gives plain text in parentheses. No message hides the
        // view, even when a URL is present.
        if (!TextUtils.isEmpty(mPaymentList.get(position).getOfferMessage())&&!TextUtils.isEmpty(mPaymentList.get(position).getOfferMessageKnowmoreUrl())) {
            holder.mOfferMessage.setVisibility(View.VISIBLE);
            // Example: the message 10% off builds an opening parenthesis, 10% off, two spaces, the
            // know-more label and a closing parenthesis. The label string is handed to
            // setSpannableText along with the span.
            String offerMessage = "(" + mPaymentList.get(position).getOfferMessage()
                    + "  " + mContext.getString(R.string.know_more_label) + ")";

            ClassicUtil.setSpannableText(holder.mOfferMessage, offerMessage, mContext.getResources().getString(R.string.know_more_label), new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (mPaymentItemClickListener != null) {
                        // The bundle is built from the position captured when this row was bound,
                        // and only when a listener is set.
                        mPaymentItemClickListener.onKnowMoreButtonClicked(getBundleForKnowMoreDetail(position));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only underlining is applied here; the default span styling is not invoked.
                    ds.setUnderlineText(true);
                }
            });
        } else if(!TextUtils.isEmpty(mPaymentList.get(position).getOfferMessage())){
            String offerText = "(" + mPaymentList.get(position).getOfferMessage() + ")";

            holder.mOfferMessage.setText(offerText);
            holder.mOfferMessage.setVisibility(View.VISIBLE);
        }else{
            holder.mOfferMessage.setVisibility(View.GONE);
        }
    }
}
