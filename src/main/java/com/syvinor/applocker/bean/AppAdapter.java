/*
 * Shows installed-app records as rows with an icon, a name and a lock toggle, and narrows them
 * with a name search. Two list references are kept: appList holds every record, and
 * appListFiltered is the list that rows are drawn from. Both point to the same list until a
 * non-empty search replaces the shown one. A toggle tap either asks the listener to turn on
 * locking, or stores the new lock state on the AppInfo and reports it through onClickItem.
 * updateList resets both references and redraws.
 */
package com.syvinor.applocker.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.applocker.R;
import com.syvinor.applocker.utils.ItemClickListener;
import com.syvinor.applocker.utils.PreferencesUtils;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Keeps the four views of a row so that binding does not search the layout again each time.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        ToggleButton onOff;

        public MyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.main_lv_title);
            content = itemView.findViewById(R.id.main_lv_content);
            icon = itemView.findViewById(R.id.main_lv_icon);
            onOff = itemView.findViewById(R.id.toggleButton1);
        }
    }

    private Context mContext;
    private ItemClickListener clickListener;
    private ArrayList<AppInfo> appList;
    /**
     * Either the same list as appList or a subset built by the filter; positions and the count
     * both come from this list.
     */
    private ArrayList<AppInfo> appListFiltered;

    public AppAdapter(Context context, ArrayList<AppInfo> applist, ItemClickListener listener) {
        clickListener = listener;
        mContext = context;
        appList = applist;
        appListFiltered = applist;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.main_list_imp, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHolder) {
            final MyHolder myHolder = (MyHolder) holder;
            // Positions index the filtered list, which matches what getItemCount returns.
            final AppInfo item = appListFiltered.get(position);
            // Records with no loaded icon show the bundled placeholder instead.
            if (item.appicon != null) {
                myHolder.icon.setImageDrawable(item.appicon);
            } else {
                myHolder.icon.setImageResource(R.drawable.no_icon);
            }
            myHolder.title.setText(item.appname);
            // Only a click listener is attached, so setting the state on a recycled row does not
            // run the lock logic below.
            myHolder.onOff.setChecked(item.islock);
            myHolder.onOff.setOnClickListener(v -> {
                // When locking is not switched on globally and the tap turned the toggle on, the
                // item is left unchanged and the listener is asked to activate locking instead.
                if (!PreferencesUtils.getBoolean(mContext, "active_lock", false) && myHolder.onOff.isChecked()) {
                    clickListener.activeAppLock();
                } else {
                    if (!myHolder.onOff.isChecked()) {
                        // Unlocking also removes the package from the last-opened record kept in
                        // preferences.
                        PreferencesUtils.removeLastOpenedApp(mContext, item.packagename);
                    }

                    if (myHolder.onOff.isChecked()) {
                        showToast("Locked: " + item.appname);
                    } else {
                        showToast("UnLock: " + item.appname);
                    }
                    item.islock = myHolder.onOff.isChecked();
                    // The position is read when the click happens, because the bound position can
                    // be stale after the list changes.
                    clickListener.onClickItem(myHolder.getAdapterPosition(), item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appListFiltered.size();
    }

    /**
     * One reference goes into both fields, so any active search is dropped and the full new list
     * is shown.
     */
    public void updateList(ArrayList<AppInfo> list) {
        appList = list;
        appListFiltered = list;
        notifyDataSetChanged();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<AppInfo> result; // the list shown changes only in publishResults, on the UI thread
                if (charString.isEmpty()) {
                    // An empty query brings back the full list.
                    result = appList;
                } else {
                    ArrayList<AppInfo> filteredList = new ArrayList<>();
                    for (AppInfo row : appList) {

                        // This is a case-insensitive substring match: the query "CAM" keeps both
                        // "Camera" and "Webcam".
                        if (row.appname.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList<AppInfo> in
                // values.
                appListFiltered = (ArrayList<AppInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
