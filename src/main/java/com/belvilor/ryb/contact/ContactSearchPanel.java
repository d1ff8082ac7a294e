/*
 * Runs a search dialog over a given list of Teacher contacts. Each filter call clears the results
 * list, refills it with the contacts matching the keyword, and notifies the one adapter bound to
 * it; an empty keyword shows nothing. Clicking a result opens that user's detail page, which
 * subclasses may override.
 */
package com.belvilor.ryb.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.dialog.SearchDialog;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.R;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.d.user.Teacher;

import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人查询面板，在对话框中实现查询。
 */
public class ContactSearchPanel extends SearchDialog
{

    /**
     * Held as passed, so a search sees whatever the owner has put into that list by then.
     */
    private List<Teacher> contacts;

    /**
     * This is the adapter's backing list; it is cleared and refilled, never replaced, so the
     * adapter always shows the current matches.
     */
    private List<Teacher> results = new ArrayList<Teacher>();
    private ContactSearchAdapter adapter;

    public ContactSearchPanel(BaseActivity activity, List<Teacher> contacts)
    {
        super(activity);

        this.contacts = contacts;
    }

    @Override
    protected BaseAdapter createAdapter()
    {
        // Created on first use and reused, so filter gets the same instance that was handed to the
        // dialog.
        if (adapter == null)
        {
            adapter = new ContactSearchAdapter(results);
        }
        return adapter;
    }

    @Override
    protected void filter(String condition)
    {
        if (StringUtils.isEmpty(condition))
        {
            results.clear();
        }
        else
        {
            results.clear();
            // Matching is left to Teacher.matchesKeyword, and results keep the order of contacts.
            for (Teacher contact : contacts)
            {
                if (contact.matchesKeyword(condition))
                {
                    results.add(contact);
                }
            }
        }

        createAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Teacher user = (Teacher) parent.getAdapter().getItem(position);
        if (user != null)
        {
            UserDetailFragment.openDetail(user.getId());
        }
    }

    private class ContactSearchAdapter extends ArrayAdapter<Teacher>
    {

        public ContactSearchAdapter(List<Teacher> objects)
        {
            super(activity, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // A row is inflated only when none is recycled; no parent is given, so layout
                // params come from defaults.
                convertView = View.inflate(activity, R.layout.item_contact_simple, null);
            }

            Teacher item = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.contact_display_name);
            TextView mobile = (TextView) convertView.findViewById(R.id.contact_jid);
            ImageView photoView = (ImageView) convertView.findViewById(R.id.contact_photo);

            name.setText(item.getName());
            // The mobile text is set even when empty; unlike ContactListAdapter, this row never
            // hides it.
            mobile.setText(item.getMobile());

            ImageLoader.load(photoView, item.getAvatarUrl());

            return convertView;
        }

    }
}
