/*
 * Shows, class by class, who has and hasn't read a notice. handleIntent requests the statistics
 * for the notice id under ARG_ID. onResult binds the returned classes to a dropdown on the title
 * text, and each selection splits that class's students into a read list and an unread list. The
 * two count labels act as tabs: tapping one points currentList at its list, and the adapter draws
 * only currentList.
 */
package com.belvilor.ryb.kindergarten.notice;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.kindergarten.R;
import lib.common.base.model.option.OptionItem;
import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告阅读统计信息列表
 *
 */
public class NoticeReadFragment extends BaseFragment
        implements
            DropdownSelector.ItemSelectListener,
            AbilityListHandler.MessageCallback<ClassReadInfo>,
            View.OnClickListener
{
    /**
     * 加载阅读统计
     */
    private NoticeReadStatRequest readStatRequest;

    /**
     * 班级信息列表
     */
    private DropdownSelector listController = new DropdownSelector();
    /**
     * Both lists are cleared and refilled on every class change and never reallocated, so
     * currentList stays valid by reference.
     */
    private List<StudentReadInfo> readList = new ArrayList<>();
    private List<StudentReadInfo> unreadList = new ArrayList<>();
    /**
     * Points at readList or unreadList, and is null until the first class is selected.
     */
    private List<StudentReadInfo> currentList;
    /**
     * The class on screen, compared by identity so that selecting it again does nothing.
     */
    private ClassReadInfo classInfo;
    private TextView tvRead, tvUnRead;
    private BaseAdapter adapter;

    /**
     * 通知ID参数key
     */
    public static final String ARG_ID = "x_id";


    /**
     * @see BaseFragment#initViews(View)
     */
    @Override
    protected void initViews(View view)
    {
        super.initViews(view);

        tvRead = (TextView) view.findViewById(R.id.tv_read);
        tvUnRead = (TextView) view.findViewById(R.id.tv_un_read);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new ReadUserAdapter();
        listView.setAdapter(adapter);

        tvRead.setOnClickListener(this);
        tvUnRead.setOnClickListener(this);
    }


    /**
     * 切换已读、未读列表,刷新列表
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v)
    {
        // Switches tabs by setting both labels' selected state, so exactly one looks active.
        // Clicks from other views match neither id and are ignored.
        if (v.getId() == R.id.tv_read)
        {
            tvRead.setSelected(true);
            tvUnRead.setSelected(false);
            currentList = readList;
            adapter.notifyDataSetChanged();
        }
        else if (v.getId() == R.id.tv_un_read)
        {
            tvRead.setSelected(false);
            tvUnRead.setSelected(true);
            currentList = unreadList;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView()
    {
        // Unbinds the dropdown and stops and drops the statistics request when the view goes away.
        super.onDestroyView();
        listController.unbind();

        if (readStatRequest != null)
        {
            readStatRequest.stop();
            readStatRequest = null;
        }
    }


    /**
     * @see BaseFragment#handleIntent(Intent)
     */
    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);

        // The request is made once per fragment, and its results come back to this fragment's
        // onResult.
        if (readStatRequest == null)
        {
            readStatRequest = new NoticeReadStatRequest();
            readStatRequest.setCallback(this);
        }
        // The notice id comes from ARG_ID, which NoticeDetailFragment fills.
        readStatRequest.loadReadStat(intent.getStringExtra(ARG_ID));
    }


    @Override
    public int getFunctionId()
    {
        return 1;
    }


    @Override
    public int getTitleRes()
    {
        return R.string.module_com_read_detail;
    }


    /**
     * @see BaseFragment#getLayoutResId()
     */
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_class_read;
    }


    @Override
    public void onItemSelected(OptionItem item)
    {
        // If the same object is selected again, the lists already hold this class, so nothing is
        // redone.
        if (classInfo == item)
        {
            return;
        }

        classInfo = (ClassReadInfo) item;
        List<StudentReadInfo> studentReadInfoList = ((ClassReadInfo) item).getStudents();

        // 按已读、未读拆分班级学生
        readList.clear();
        unreadList.clear();

        // A class with an empty student list leaves both lists empty and both counts at 0.
        if (CollectionUtils.size(studentReadInfoList) > 0)
        {
            for (StudentReadInfo studentReadInfo : studentReadInfoList)
            {
                if (studentReadInfo.isRead())
                {
                    readList.add(studentReadInfo);
                }
                else
                {
                    unreadList.add(studentReadInfo);
                }
            }
        }

        // For example, a class of 12 students with 9 read shows the counts 9 and 3.
        tvRead.setText(getString(R.string.module_com_read_text, readList.size()));
        tvUnRead.setText(getString(R.string.module_com_unread_text, unreadList.size()));

        // Every class change reopens the read tab, which replaces any earlier unread selection.
        onClick(tvRead);
    }


    @Override
    public void onResult(int resultCode, List<ClassReadInfo> resultList)
    {
        if (resultCode == 0)
        {
            // Unbinding first keeps a repeated result from leaving an older binding on the title
            // text.
            listController.unbind();

            TextView tvTitle = getTitleBar().getTitleText();

            // This fragment is the selection listener, so choosing a class calls onItemSelected.
            listController.bindWithLabel(getTitle(), tvTitle, resultList, this);
        }
        else
        {
            showError(resultCode);
        }
    }

    /**
     * Adapter over currentList. getCount and getItem read the field on each call, so switching
     * tabs only needs notifyDataSetChanged.
     */
    private class ReadUserAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return CollectionUtils.size(currentList);
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }


        @Override
        public StudentReadInfo getItem(int position)
        {
            return currentList.get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when no recycled view is offered.
            if (convertView == null)
            {
                convertView = View.inflate(getActivity(), R.layout.item_content_read, null);
            }
            StudentReadInfo studentReadInfo = getItem(position);

            TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            tvUserName.setText(studentReadInfo.getName());

            TextView tvReadTime = (TextView) convertView.findViewById(R.id.tv_read_time);
            boolean isRead = studentReadInfo.getReadFlag() == StudentReadInfo.FLAG_READ;

            // Both branches set visibility because a recycled row may come from the other state.
            if (isRead)
            {
                tvReadTime.setVisibility(View.VISIBLE);
                tvReadTime.setText(ImageLoader.formatTime(studentReadInfo.getReadTime()));
            }
            else
            {
                tvReadTime.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
