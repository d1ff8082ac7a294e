/*
 * Fragment base for a contact list with a side index bar. Subclasses call setupList once their
 * views exist. It creates the adapter through createAdapter, attaches it and this fragment as
 * click listener to the list, and links the side bar to the list. onDestroyView drops the adapter
 * and releases the side bar.
 */
package com.belvilor.ryb.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.view.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有侧边分组的列表Fragment
 * 
 */
public abstract class SideBarListFragment<T extends ContactItem> extends BaseFragment
        implements AdapterView.OnItemClickListener {

    protected ArrayAdapter<T> adapter;

    private SideBar           sideBar;

    protected List<T>         items = new ArrayList<T>();

    /**
     * createAdapter runs on every call. The side bar is reset before being bound to the list and
     * is kept so that onDestroyView can release it.
     */
    protected void setupList(ListView itemList, SideBar sideBar) {
        this.adapter = createAdapter();

        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(this);

        // 初始布局
        sideBar.reset();
        sideBar.setListView(itemList);

        this.sideBar = sideBar;
    }

    @Override
    public void onDestroyView() {
        adapter = null;

        // The null check covers a view destroyed before setupList ever ran.
        if (sideBar != null) {
            sideBar.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    protected abstract IndexedListAdapter createAdapter();
}
