/*
 * Adds a long-press multi-select mode to a RecyclerView adapter. The ListSelectView bar is built
 * lazily on the first longClick with every action registered so far. Selection mode lasts as long
 * as the bar is showing, and subclasses supply the rows and query isSelecting and isSelected while
 * binding.
 */
package com.ixbefen.luokedownload.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.app.LjjApp;
import com.ixbefen.luokedownload.baseActivity.ListSelectView;

import java.util.ArrayList;
import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter {
    public interface SelectedCall {
        void selected(SelectableAdapter adapter, Integer[] val);
    }

    private Context context;

    /**
     * When the context is an LjjApp, a back-press observer is registered. It closes selection mode
     * and returns true only while the bar is showing; otherwise it returns false.
     */
    public SelectableAdapter(Context context) {
        this.context = context;
        if (context instanceof LjjApp) {
            ((LjjApp) context).addBackPressObs(() -> {
                if (listSelectView == null) return false;
                if (listSelectView.isShowing()) {
                    cancelSelect();
                    return true;
                }
                return false;
            });
        }
    }

    public boolean isSelecting() {
        if (listSelectView == null) return false;
        return listSelectView.isShowing();
    }

    /**
     * Every index from 0 to getItemCount() - 1, e.g. [0, 1, 2] for three rows; the select-all
     * button passes this list to the bar.
     */
    public List<Integer> getAllSelectIndex() {
        List<Integer> ret = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            ret.add(i);
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public int getSelectViewId() {
        return 0;
    }

    private ListSelectView listSelectView = null;

    /**
     * Needs a non-null context. Actions are copied into the bar only when it is first created, so
     * actions added later never appear. After that, each call flips the bar between showing and
     * dismissed.
     */
    public boolean longClick() {
        if (context == null) return false;
        if (listSelectView == null) {
            listSelectView = new ListSelectView(this, context);
            for (Action act : actions) {
                listSelectView.addItem(act.icon, act.name, act.listener);
            }
            listSelectView.onCancelClick((v) -> cancelSelect());
            listSelectView.onSelectAllClick((v) -> {
                listSelectView.select(getAllSelectIndex());
                notifyDataSetChanged();
            });
            listSelectView.onSelectNoneClick((v) -> {
                listSelectView.select(new ArrayList<>());
                notifyDataSetChanged();
            });
        }
        if (listSelectView.isShowing()) {
            cancelSelect();
        } else {
            showSelect();
        }
        return true;
    }

    public void showSelect() {
        // With no bar yet, longClick builds it and, since it is not showing, calls back here to
        // show it.
        if (listSelectView == null) {
            longClick();
            return;
        }
        listSelectView.show();
        notifyDataSetChanged();
    }

    /**
     * Requires the bar to exist, since listSelectView is used here without a null check.
     */
    public void cancelSelect() {
        listSelectView.dismiss();
        notifyDataSetChanged();
    }

    public static class Action {
        int icon;
        String name;
        SelectedCall listener;

        public Action(int icon, String name, SelectedCall listener) {
            this.icon = icon;
            this.name = name;
            this.listener = listener;
        }
    }

    private List<Action> actions = new ArrayList<>();

    public void addSelectActionItem(int icon, String name, SelectedCall listener) {
        actions.add(new Action(icon, name, listener));
    }

    public boolean isSelected(int pos) {
        if (listSelectView == null) return false;
        return listSelectView.isSelected(pos);
    }

    protected void itemClick(int pos) {
        // Also requires the bar to exist. Passes the position to the bar and redraws just that row
        // so its checkbox reflects the new selection.
        listSelectView.select(Integer.valueOf(pos));
        notifyItemChanged(pos);
    }
}
