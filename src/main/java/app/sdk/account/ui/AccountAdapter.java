/*
 * Backs an account picker list with saved login records: getCount caps the rows at four, and
 * getView inflates a row layout found by name through ResourceUtils, reusing rows through a view
 * holder kept in the view's tag. Each row's clear button opens a confirmation dialog. Confirming
 * removes the record from AccountStore and from the list given to the constructor, then refreshes
 * the list.
 */
package app.sdk.account.ui;

import app.util.ResourceUtils;
import app.dialog.TipsDialog;
import app.model.LoginRecord;
import app.util.AccountStore;
import app.util.DialogUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.overseas.sdk.AldApplication;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    public Activity activity = null;
    /**
     * Held by reference, not copied, so the delete action below changes the caller's list as well.
     */
    public List<LoginRecord> accounts;

    public AccountAdapter(Activity activity, List<LoginRecord> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // No list means zero rows.
        if (accounts == null) {
            return 0;
        } else {
            if (accounts.size() > 4) {
                return 4;           // 只显示最近4个账号
            } else {
                return accounts.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete and are not stable per account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginRecord account = accounts.get(position);
        AccountViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder caches both child
        // views so recycled rows skip the name lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(ResourceUtils.getResourceId(activity, "ald_login_select_item", "layout"), null);
            holder = new AccountViewHolder();
            holder.clearButton = (ImageView) convertView
                    .findViewById(ResourceUtils.getResourceId(activity, "gowan_login_select_account_clear", "id"));
            holder.usernameView = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(activity, "gowan_login_select_account_username", "id"));
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        // The label is read from the application context on every bind, not once per adapter.
        Resources resources = AldApplication.getAppContext().getResources();
        String alwaysLogin =
                resources.getString(ResourceUtils.getResourceId(AldApplication.getAppContext(), "ald_always_login", "string"));

        // Only the first list entry gets the label suffix, so a record named alice at index 0
        // shows as "alice (label)".
        if (position == 0) {
            holder.usernameView.setText(account.getUserName() + " (" + alwaysLogin + ")");
        } else {
            holder.usernameView.setText(account.getUserName());
        }
        // 删除某个账号
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TipsDialog tipsDialog = DialogUtils.showMessageDialog(activity,
                        activity.getString(ResourceUtils.getResourceId(activity, "ald_tip", "string")),
                        activity.getString(ResourceUtils.getResourceId(activity, "ald_delete_account_tip", "string")),
                        activity.getString(ResourceUtils.getResourceId(activity, "ald_delete", "string")),
                        activity.getString(ResourceUtils.getResourceId(activity, "ald_cancel", "string")));

                tipsDialog.setActionOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store removal runs before the list removal because both use the same
                        // index; after accounts.remove, that index points at the next record.
                        AccountStore.getInstance(activity).removeAccount(accounts.get(position), activity);
                        accounts.remove(position);
                        // Forces getCount to run again, so with six records, deleting row 1 leaves
                        // five and the former fifth record moves into the fourth visible row.
                        AccountAdapter.this.notifyDataSetChanged();
                        tipsDialog.dismiss();
                    }
                });


            }
        });
        return convertView;
    }

    public class AccountViewHolder {
        public ImageView clearButton;
        public TextView usernameView;
    }
}
