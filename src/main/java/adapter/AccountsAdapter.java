package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.binding.PaymentMethodItemBinding;
import app.common.FormatUtils;
import app.common.PaymentTypeResources;
import app.model.PaymentAccount;
import net.payiq.vilkku.R;

/**
 * The consumer's payment accounts for ConsumerAccountsActivity, a row each: a tap selects the
 * account, or deletes it while editing. The selected account shows the marker; a type outside
 * the allowed ones (a bonus account only when the bonus is allowed) cannot be selected.
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountHolder> {

    public interface AccountListener {
        void onSelectClicked(PaymentAccount account, View view);

        void onDeleteClicked(PaymentAccount account, View view);
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        final PaymentMethodItemBinding binding;

        AccountHolder(View view) {
            super(view);
            binding = PaymentMethodItemBinding.bind(view);
        }
    }

    private final Context context;
    private ArrayList<PaymentAccount> items;
    private final String[] allowedAccounts;
    private PaymentAccount selectedAccount;
    private final boolean bonusAllowed;
    private final HashMap<String, Number> prices;
    private final AccountListener listener;
    private boolean editing = false;

    public AccountsAdapter(Context context, ArrayList<PaymentAccount> items, String[] allowedAccounts, PaymentAccount selectedAccount,
                           boolean bonusAllowed, HashMap<String, Number> prices, AccountListener listener) {
        this.context = context;
        this.items = items;
        this.allowedAccounts = allowedAccounts;
        this.selectedAccount = selectedAccount;
        this.bonusAllowed = bonusAllowed;
        this.prices = prices;
        this.listener = listener;
    }

    public void setItems(ArrayList<PaymentAccount> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedAccount(PaymentAccount account) {
        this.selectedAccount = account;
        notifyDataSetChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public PaymentAccount getItem(int position) {
        return items.get(position);
    }

    public boolean canSelect(PaymentAccount account) {
        String type = account.getAccountType();
        if ("IQ_BONUS".equals(type)) {
            return bonusAllowed;
        }
        return account.isEnabled() && (allowedAccounts == null || Arrays.asList(allowedAccounts).contains(type));
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountHolder(LayoutInflater.from(context).inflate(R.layout.payment_method_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        PaymentAccount account = items.get(position);
        String type = account.getAccountType();
        PaymentMethodItemBinding row = holder.binding;
        row.paymentMethodIcon.setImageResource(PaymentTypeResources.getInstance().getLogoResource(type));
        row.paymentMethodTitle.setText(PaymentTypeResources.getInstance().getAccountName(type, context));
        Number price = prices != null ? prices.get(type) : null;
        row.paymentMethodDescription.setText(price != null ? FormatUtils.PRICE_FORMAT.format(price) : account.getAccountNumber());
        row.paymentSelectorChevron.setVisibility(account.equals(selectedAccount) && !editing ? View.VISIBLE : View.INVISIBLE);
        row.accountLayout.setAlpha(editing || canSelect(account) ? 1f : 0.5f);
        row.accountLayout.setOnClickListener(v -> {
            if (editing) {
                listener.onDeleteClicked(account, v);
            } else {
                listener.onSelectClicked(account, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
