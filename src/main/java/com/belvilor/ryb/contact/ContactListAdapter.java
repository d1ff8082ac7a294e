/*
 * Renders each Teacher as a contact row. The inherited bindItem fills the catalog header, display
 * name and photo, and this class adds the mobile number line, hiding it when the number is empty.
 */
package com.belvilor.ryb.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.ryb.R;
import com.belvilor.ryb.d.user.Teacher;
import com.belvilor.ryb.widget.IndexedListAdapter;

import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter extends IndexedListAdapter<Teacher>
{

    public ContactListAdapter(Context context, List<Teacher> items)
    {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are reused by the ListView; a new one is inflated only when none is passed, with
        // parent used for layout params but not attached.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }

        bindItem(position, (TextView) convertView.findViewById(R.id.catalog),
                (TextView) convertView.findViewById(R.id.contact_display_name),
                (ImageView) convertView.findViewById(R.id.contact_photo));

        Teacher user = getItem(position);
        TextView mobileView = (TextView) convertView.findViewById(R.id.contact_jid);
        // Visibility is set in both branches because a recycled row may keep the previous item's
        // state; without the VISIBLE reset, a row hidden once would stay hidden for a contact that
        // has a number.
        if (StringUtils.isEmpty(user.getMobile()))
        {
            mobileView.setVisibility(View.GONE);
        }
        else
        {
            mobileView.setText(user.getMobile());
            mobileView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
