/*
 * Shows each phone account as a plain text row and reports the tapped row's index to one listener.
 * The constructor resolves the TelecomManager once. Each bind asks that manager for the account
 * behind the handle at that position and shows its label. The caller maps the reported index back
 * into the same list it passed in.
 */
package com.obraren.callshow.adapter;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.base.util.DensityUtil;

import java.util.List;

/**
 * 选择拨号卡：每行一个可拨号账户（SIM 卡）的名称
 */
public class PhoneSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PhoneAccountHandle> mAccounts;
    private final TelecomManager mTelecomManager;
    private OnPhoneSelectListener mListener;

    public PhoneSelectAdapter(List<PhoneAccountHandle> accounts, Context context) {
        mAccounts = accounts;
        mTelecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    public void setOnPhoneSelectListener(OnPhoneSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code with no layout file: 16dp padding on every side, 16sp text
        // (setTextSize defaults to sp), full width, and height fitted to the label.
        TextView row = new TextView(parent.getContext());
        int padding = DensityUtil.dp2px(parent.getContext(), 16);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
        // caches no child views.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mTelecomManager.getPhoneAccount(mAccounts.get(position)).getLabel());
        // getAdapterPosition is read when the tap happens, so the index follows the row if it
        // moved after binding.
        holder.itemView.setOnClickListener(v -> mListener.onPhoneSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    public interface OnPhoneSelectListener {
        void onPhoneSelected(int position);
    }
}
