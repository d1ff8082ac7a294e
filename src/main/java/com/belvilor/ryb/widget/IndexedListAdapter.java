/*
 * Array-backed adapter for contact items sorted into sections. bindItem shows a section header
 * label only on the first item of each run of equal section characters. Students have their name
 * and avatar set here, while other items go to ImageLoader.loadAvatar. getPositionForSection lets
 * an index bar jump to the first item of a section.
 */
package com.belvilor.ryb.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.d.user.Student;

import java.util.List;

/**
 * 带有头标的列表Adapter
 * 
 */
public class IndexedListAdapter<T extends ContactItem> extends ArrayAdapter<T>
        implements SectionIndexer {

    protected LayoutInflater inflater;

    public IndexedListAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    protected void bindItem(int position, TextView label, TextView name, ImageView avatar) {
        ContactItem item = getItem(position);

        // Position 0 compares against character 0, so the first item shows its label unless its
        // own section is character 0. Later items show a label only when their section differs
        // from the one before.
        char lastId = position == 0 ? 0 : getItem(position - 1).getSection();

        if (item.getSection() == lastId) // 同一个子项
        {
            label.setVisibility(View.GONE);
        }
        else {
            label.setVisibility(View.VISIBLE);
            label.setText(item.getSectionLabel());
        }

        if (item instanceof Student) {
            name.setText(item.getName());
            // 头像
            ImageLoaderUtil.displayRawImage(avatar, item.getAvatarUrl(),
                    BaseApplication.CHILD_AVATAR_OPTIONS);
        }
        else {
            ImageLoader.loadAvatar(avatar, name, item);
        }
    }

    /**
     * Linear scan that returns the first position whose section character equals section, or -1 if
     * none does.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            char id = getItem(i).getSection();

            if (id == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
