/*
 * Lets the user pick a phone number from the device address book and returns it to the calling
 * activity. handleIntent shows a loading dialog and requests READ_CONTACTS; on denial the page
 * closes. On grant, after a 500 ms delay on the main handler, queryContacts appends each contact
 * that has a phone number to items as a Teacher whose id is the address-book contact id, and the
 * list is then sorted and redrawn. Clicking a contact, directly or from the search dialog, reads
 * that contact's numbers into PhoneChooserDialog. Choosing one finishes the activity with
 * RESULT_OK and the number under EXTRA_PHONE_SELECTED.
 */
package com.belvilor.ryb.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.dialog.OptionDialog;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.SideBar;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.d.user.Teacher;
import com.belvilor.ryb.widget.IndexedListAdapter;
import com.belvilor.ryb.widget.SideBarListFragment;

import lib.common.base.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 通信录联系人选择器。
 */
public class ContactPickerFragment extends SideBarListFragment<Teacher>
{

    /**
     * The value holds digits only: "+86 138 1234 5678" loses "+86" in onItemClick, then
     * selectPhone strips the spaces, giving "13812345678".
     */
    public static final String EXTRA_PHONE_SELECTED = "phone_selected";

    /**
     * Only the most recently opened search dialog is kept, so that onDestroyView can dismiss it.
     */
    private ContactSearchDialog searchDialog;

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

        ListView listView = (ListView) root.findViewById(R.id.contact_list_view);
        SideBar sideBar = (SideBar) root.findViewById(R.id.side_bar);

        setupList(listView, sideBar);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        // The loading dialog stays up until the granted task calls hideLoading; on denial the page
        // finishes instead.
        showLoadingDialogRes(R.string.common_loading);

        getBaseActivity().requestPermissions(new PermissionCallback()
        {

            @Override
            public void onRationale()
            {

            }

            @Override
            public void onGranted()
            {
                // The query runs on the main handler after 500 ms, not on a background thread, so
                // items is filled, sorted and the adapter notified in one step on the main thread.
                TaskExecutor.getInstance().getMainHandler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        queryContacts();

                        // The appended contacts are put in Teacher's natural order before the
                        // adapter is notified.
                        Collections.sort(items);
                        adapter.notifyDataSetChanged();
                        hideLoading();
                    }
                }, 500);

            }

            @Override
            public void onDenied()
            {
                finish();
            }
        }, new String[] { Manifest.permission.READ_CONTACTS });
    }

    /*
     * 读取通信录数据，仅读取有电话号码的联系人
     */
    private void queryContacts()
    {
        try
        {
            final String[] projection = new String[] { ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.PHOTO_ID, };
            // Contacts without any phone number are filtered out by the provider and never appear
            // in the list.
            final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

            Cursor cursor = getActivity().getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

            // ContentResolver.query may return null; items is then left unchanged and the list
            // stays as it was.
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    long contactId = cursor
                            .getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    long photoId = cursor
                            .getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

                    Teacher user = new Teacher();
                    // 对于系统通信录数据，固定id类型为字符串
                    user.setId(String.valueOf(contactId));
                    user.setName(name);

                    if (photoId > 0)
                    {
                        user.setAvatar(ContentUris
                                .withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                                .toString());
                    }

                    // Rows are appended without clearing items first, so items holds whatever it
                    // already had plus these rows.
                    items.add(user);
                }
                cursor.close();
            }

        }
        catch (Throwable e)
        {
            // Any failure while reading is logged, and the rows added before it stay in items.
            Logger.logException(e);
        }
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
                // Each click creates a new dialog over the same items list.
                searchDialog = new ContactSearchDialog();
                searchDialog.show();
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
    public void onDestroyView()
    {
        // The search dialog is dismissed before the view is torn down, so it does not stay showing
        // over a destroyed fragment.
        if (searchDialog != null)
        {
            searchDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // item中保存的通信录id是字符串类型
        Teacher item = (Teacher) parent.getAdapter().getItem(position);

        // Keyed by number: if the same number is stored twice, only the type read last is kept.
        // Options follow HashMap iteration order, not cursor order.
        Map<String, String> phones = new HashMap<String, String>();

        // Phone rows are matched on CONTACT_ID equal to the item's id, which queryContacts set
        // from the contact _ID. This query runs on the UI thread during the click.
        Cursor cursor = getActivity().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        StringUtils.concat(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "=",
                                item.getId()),
                        null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int phoneType = cursor.getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String phoneNumber = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // 手机号标准化，去掉国家代码+86
                if (StringUtils.nullToEmpty(phoneNumber).startsWith("+86"))
                {
                    phoneNumber = phoneNumber.substring(3);
                }

                phones.put(phoneNumber, phoneTypeLabel(phoneType));
            }
            cursor.close();
        }

        // With no numbers a toast is shown and the picker stays open.
        if (phones.isEmpty())
        {
            ToastUtils.show(getActivity(), R.string.error_contact_phone_empty);
            return;
        }

        new PhoneChooserDialog(item.getName(), phones).show();
    }

    /*
     * 手机类型映射
     */
    private String phoneTypeLabel(int phoneType)
    {
        // Maps Phone.TYPE to a label: work and work-mobile share one label, and main, custom and
        // any unlisted type fall through to "other".
        switch (phoneType)
        {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return getString(R.string.phone_type_home);

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return getString(R.string.phone_type_mobile);

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return getString(R.string.phone_type_work);

            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
            default:
                return getString(R.string.phone_type_other);

        }
    }

    /*
     * 联系人手机号码列表对话框
     */
    private class PhoneChooserDialog extends OptionDialog
    {

        /**
         * The contact's name, shown as the dialog title, and its numbers mapped to type labels.
         */
        String title;
        Map<String, String> phones;

        public PhoneChooserDialog(String title, Map<String, String> phones)
        {
            super(ContactPickerFragment.this.getActivity());

            this.title = title;
            this.phones = phones;
        }

        @Override
        protected void setupLayout()
        {
            super.setupLayout();

            setTitle(title);

            if (phones != null)
            {
                for (Map.Entry<String, String> entry : phones.entrySet())
                {
                    // Each option reads "label - number", e.g. a mobile entry shows as "<mobile
                    // label> - 13812345678"; the listener captures that entry's number.
                    addOption(StringUtils.concat(entry.getValue(), " - ", entry.getKey()),
                            new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // The dialog is dismissed before selectPhone, which finishes
                                    // the activity.
                                    dismiss();

                                    selectPhone(entry.getKey());
                                }
                            });
                }
            }
        }

        private void selectPhone(String phone)
        {
            // A null or empty number is ignored: the dialog is already closed and the picker stays
            // open.
            if (StringUtils.isEmpty(phone))
            {
                return;
            }

            // 去掉非标准字符，仅保留数字
            phone = phone.replaceAll("\\D", "");

            Intent data = new Intent();
            data.putExtra(EXTRA_PHONE_SELECTED, phone);

            // The result is set before finish so that the calling activity receives it.
            ContactPickerFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
            // 选中后直接关闭通信录页面
            ContactPickerFragment.this.getActivity().finish();
        }
    }

    /*
     * 联系人查询对话框
     */
    private class ContactSearchDialog extends ContactSearchPanel
    {

        ContactSearchDialog()
        {
            super(ContactPickerFragment.this.getBaseActivity(), ContactPickerFragment.this.items);
        }

        /**
         * Result clicks are routed to the picker's onItemClick, so picking from search opens the
         * phone chooser instead of a user detail page.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ContactPickerFragment.this.onItemClick(parent, view, position, id);
        }
    }

}
