/*
 * Shows the app's cached contacts in an indexed list with a side bar. The adapter is built over
 * the inherited items list, so loading refills that list in place rather than swapping it.
 * Whenever the page is shown with an empty adapter, a background task copies and sorts
 * ContactCache's users, then the UI thread refills items and notifies the adapter. The search
 * action works over the same items list, and clicks in the list open a user's detail page by id.
 */
package com.belvilor.ryb.contact;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.view.widget.SideBar;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.d.user.Teacher;
import com.belvilor.ryb.widget.IndexedListAdapter;
import com.belvilor.ryb.widget.SideBarListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人列表。显示本地联系人缓存中的所有联系人，列表为空时从缓存载入。
 */
public class ContactListFragment extends SideBarListFragment<Teacher>
{

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_contact_list;
    }

    @Override
    protected IndexedListAdapter createAdapter()
    {
        return new ContactListAdapter(getActivity(), items);
    }

    @Override
    protected void initViews(View root)
    {
        super.initViews(root);

        ListView listView = (ListView) root.findViewById(R.id.contact_list_view);
        SideBar sideBar = (SideBar) root.findViewById(R.id.side_bar);
        setupList(listView, sideBar);
    }

    @Override
    protected void onPageShown()
    {
        super.onPageShown();

        // Loads only while the list is empty; once filled, showing the page again keeps the
        // current contents. A null adapter skips loading.
        if (adapter != null && adapter.getCount() == 0)
        {
            loadContacts();
        }
    }

    /*
     * 在后台从本地缓存中读取联系人列表
     */
    private void loadContacts()
    {
        TaskExecutor.getInstance().execute(new Runnable()
        {

            @Override
            public void run()
            {
                // The contacts are read into a separate list here; items is the list the adapter
                // was built with in createAdapter, so it is refilled in place on the UI thread.
                final List<Teacher> loaded = new ArrayList<Teacher>(ContactCache.getInstance().getUsers());

                // Sorted with Teacher's natural ordering off the UI thread, so the UI thread only
                // has to copy the finished list.
                Collections.sort(loaded);

                // Loading runs in the background, but the adapter's list must be changed and the
                // adapter notified on the UI thread, so both are posted there.
                TaskExecutor.getInstance().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        items.clear();
                        items.addAll(loaded);
                        // refreshList posts its own UI-thread task, so the adapter is notified in
                        // a later message, by which time items has already been refilled.
                        refreshList();
                    }
                });
            }
        });
    }

    /*
     * 在界面线程刷新列表显示
     */
    private void refreshList()
    {
        TaskExecutor.getInstance().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // The posted task may run when no adapter exists; the null check skips the
                // notification then.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners()
    {
        SparseArray<View.OnClickListener> actions = super.getActionListeners();

        // 增加查询按钮
        actions.put(R.drawable.btn_search, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The panel is given the live items list, so it searches whatever has been loaded
                // at click time; before loading finishes it finds nothing.
                new ContactSearchPanel(getBaseActivity(), items).show();
            }
        });

        return actions;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.module_title_contacts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is read from the clicked view's own adapter, so the position always matches the
        // list that produced the row.
        Teacher item = (Teacher) parent.getAdapter().getItem(position);
        if (item != null)
        {
            UserDetailFragment.openDetail(item.getId());
        }
    }
}
