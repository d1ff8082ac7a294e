/*
 * Loads notes through NoteListRequest and regroups the flat item list into NoteGroup entries by
 * activity ID after each successful load. Each group is shown as a list row holding a grid of its
 * notes. Adding and editing open ThemeNoteFragment for a result, and a RESULT_OK return clears
 * items and groups and requests the data again. Deleting goes through a ThemeNoteSender created on
 * first use; its reply arrives in onResponse, which reloads the same way on success. When a group
 * has an odd number of entries, the group row adds an empty placeholder note that shows an add
 * button in place of text.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.plugin.audio.AudioPlayView;
import com.belvilor.app.dialog.BottomSelectDialog;
import com.belvilor.app.dialog.GuideDialog;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注信息
 *
 */
public class NoteListFragment extends ListBaseFragment<NoteInfo>
        implements CancelableTask.ResponseCallback<NoteInfo> {

    /**
     * The tag is also the key handed to GuideDialog.show when the list view is set up.
     */
    private static final String TAG = "NoteListFragment";

    /** 编辑处理代码 */
    private static final int REQUEST_EDIT_NOTE = 0x256;

    /** 删除备注的控制器 */
    private ThemeNoteSender deleteController;

    /** 备注列表适配器 */
    private NoteGroupAdapter groupAdapter;

    /** 备注信息分组,每个分组关联着不同的教育活动 */
    private List<NoteGroup> noteGroups = new ArrayList<>();

    /**
     * 素材分组信息
     *
     */
    class NoteGroup {

        /** 主题ID */
        String themeId;

        /** 教育活动ID */
        String activityId;

        /** 活动名称 */
        String activityName;

        /** 有ID的备注数 */
        int noteCount = 0;

        /** 备注信息 */
        List<NoteInfo> notes = new ArrayList<>();

        /**
         * 添加备注
         */
        void addNote(NoteInfo note) {

            // Duplicates are detected by note ID, so repeated grouping of the same items does not
            // add a note twice to a group.
            boolean hasNote = false;
            for (NoteInfo info : notes) {
                // 如果id已在列表中，则不重复添加
                if (StringUtils.isEqual(info.getId(), note.getId())) {
                    hasNote = true;
                    break;
                }
            }
            // 添加到不重复数组中
            if (!hasNote) {
                notes.add(note);
                // 计数累加
                if (!StringUtils.isEmpty(note.getId())) {
                    // Placeholders with an empty ID are stored but not counted, so noteCount
                    // covers real notes only. bindAddButton relies on this count.
                    noteCount++;
                }
            }
        }

    }

    @Override
    protected AbilityListHandler<NoteInfo> createPresenter() {
        return new NoteListRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both lists are cleared before reloading so the regrouping starts from nothing instead of
        // merging into old groups.
        if (resultCode == Activity.RESULT_OK) {
            // 编辑成功刷新
            items.clear();
            noteGroups.clear();
            requestData(false);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stops the sender and drops the reference. A delete after the view is recreated builds a
        // new sender.
        if (null != deleteController) {
            deleteController.stop();

            deleteController = null;
        }
    }

    @Override
    public void onResult(int state, List<NoteInfo> data) {

        super.onResult(state, data);

        // Groups are rebuilt only for state 0. Any other state still notifies the adapter so the
        // list redraws.
        if (state == 0) {
            // 重新处理数据分组
            buildNoteGroups();
        }

        // groupAdapter exists only after setupListView has run, so a result that arrives earlier
        // only updates the data.
        if (null != groupAdapter) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 构造备注分组
     */
    private void buildNoteGroups() {

        // 处理数据记录添加到哪个素材组
        for (NoteInfo note : items) {
            // Each note is matched against the groups by activity ID with a linear search. For
            // example, notes with activity IDs A, B, A give group A with two notes and group B
            // with one, in first-seen order.
            boolean findGroup = false;

            for (NoteGroup group : noteGroups) {

                if (StringUtils.isEqual(group.activityId, note.getActivityId())) {

                    group.addNote(note);
                    findGroup = true;
                    break;
                }
            }

            // 没有找到对应分类则新增
            if (!findGroup) {
                NoteGroup group = new NoteGroup();

                // A new group takes its theme ID and activity name from the first note seen for
                // that activity.
                group.themeId = note.getThemeId();
                group.activityId = note.getActivityId();
                group.activityName = note.getActivityName();

                // 添加备注，去重在addNote方法中
                group.addNote(note);

                noteGroups.add(group);
            }
        }
    }

    @Override
    public void onResponse(int state, NoteInfo result) {
        // This is the delete sender's callback. The loading dialog opened on delete is closed
        // first, whatever the outcome.
        hideLoading();

        // On success the same clear-and-reload path as onActivityResult runs. Otherwise the error
        // for that state is shown.
        if (state == 0) {
            // 重新数据分组刷新
            items.clear();
            noteGroups.clear();
            requestData(false);
        }
        else {
            showError(state);
        }
    }

    @Override
    protected void setupListView(ListView listView) {

        super.setupListView(listView);

        // The group adapter is set directly on the ListView, so each row is a whole activity group
        // rather than a single note.
        groupAdapter = new NoteGroupAdapter();

        // 设置数据适配器
        listView.setAdapter(groupAdapter);

        // 弹出提示
        GuideDialog.show(getActivity(), TAG, R.mipmap.icon_note_tip);
    }

    /**
     * Every selection queries with an empty begin date, end date and activity ID. These are sent
     * as empty strings.
     */
    @Override
    protected void onItemSelected(AbilityListHandler<NoteInfo> abilityHandler) {
        // 执行查询
        ((NoteListRequest) abilityHandler).query("", "", "");
    }

    /**
     * Row clicks do nothing. Interaction happens on the text and add views inside each grid cell.
     */
    @Override
    protected void onItemClicked(NoteInfo item, PullListFragment<NoteInfo, ListView>.ItemClickInfo params) {

    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_note_list;
    }

    /**
     * 备注缩略图网格适配器
     *
     */
    class NoteGridAdapter extends BaseAdapter {

        /** 备注数据 */
        List<NoteInfo> notes;

        /**
         * The adapter keeps the group's own list, so a placeholder that the group row adds to the
         * group appears here as a cell.
         */
        NoteGridAdapter(List<NoteInfo> notes) {
            this.notes = notes;
        }

        /**
         * 绑定音频播放控件
         *
         */
        private void bindAudio(AudioPlayView keyView, final String url) {

            // The view is always given the URL. For an empty one it is made INVISIBLE, which keeps
            // its space so the cells stay aligned.
            keyView.play(url);

            // 如果音视频地址为空，则不显示音视频播放按钮
            if (StringUtils.isEmpty(url)) {
                keyView.setVisibility(View.INVISIBLE);
            }
            else {
                keyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(notes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.item_note_grid, null);
            }

            TextView tvNoteTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvNoteContent = (TextView) convertView.findViewById(R.id.tv_content);
            AudioPlayView audioPlayView = (AudioPlayView) convertView.findViewById(R.id.view_audio_play);
            ImageView ivNoteNew = (ImageView) convertView.findViewById(R.id.image_add);

            // Positions here come from getCount, so getItem returns a note and not the null it
            // gives for out-of-range positions.
            final NoteInfo note = getItem(position);

            // 绑定音频播放控件
            bindAudio(audioPlayView, note.getResUrl());

            // 设置发布时间
            if (StringUtils.isEmpty(note.getPostTime())) {
                // INVISIBLE keeps the cell's layout the same when there is no post time.
                tvNoteTime.setVisibility(View.INVISIBLE);
            }
            else {
                tvNoteTime.setVisibility(View.VISIBLE);
                // Reformats the post time from the yyyy-MM-dd HH:mm:ss pattern to yyyy.MM.dd,
                // dropping the time of day and using dots.
                tvNoteTime.setText(DateFormatUtil.convert(
                    note.getPostTime(),
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy.MM.dd"));
            }

            // 设置长按编辑或删除
            tvNoteContent.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // 编辑或删除对话框
                    new NoteActionDialog(note);

                    // Returning true consumes the long press, so the click listener does not
                    // fire on release.
                    return true;
                }
            });

            // 显示备注内容
            if (StringUtils.isEmpty(note.getNotesDesc())) {
                // A real note without text shows the indented "text content not published"
                // message. A placeholder with no ID stays blank.
                if (!StringUtils.isEmpty(note.getId())) {
                    tvNoteContent.setText(StringUtils.concat(new String[]{"　　", "未发布文本内容"}));
                }
                else {
                    tvNoteContent.setText("");
                }
            }
            else {
                // The text is prefixed with two full-width spaces as a first-line indent.
                tvNoteContent.setText(StringUtils.concat(new String[]{"　　", note.getNotesDesc()}));
            }

            // 点击跳转备注详情
            tvNoteContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(NoteDetailFragment.EXTRA_NOTE_INFO, note.toString());
                    // Opens the detail screen with the note's string form, which
                    // NoteDetailFragment reads with parseJson.
                    PlaceHolderActivity.startWithIntent(NoteDetailFragment.class, intent);
                }
            });

            // 没有ID的占位项：清除点击事件，显示新增按钮
            if (StringUtils.isEmpty(note.getId())) {
                // Both listeners are set on every bind and removed here for placeholders, because
                // a recycled cell may still carry listeners from a real note.
                tvNoteContent.setOnLongClickListener(null);
                tvNoteContent.setOnClickListener(null);
                ivNoteNew.setVisibility(View.VISIBLE);
                ivNoteNew.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        NoteInfo note = new NoteInfo();

                        // A placeholder is appended only after an odd number of entries, so there
                        // is always at least one item before it. Its theme and activity IDs seed
                        // the new note.
                        NoteInfo info = getItem(position - 1);

                        // 设置活动id和主题id
                        note.setThemeId(info.getThemeId());
                        note.setActivityId(info.getActivityId());

                        intent.putExtra(NoteDetailFragment.EXTRA_NOTE_INFO, note.toString());
                        // 从列表中传入关联ID
                        PlaceHolderActivity.startFragmentForResultWithIntent(
                            NoteListFragment.this,
                            ThemeNoteFragment.class,
                            intent,
                            REQUEST_EDIT_NOTE);
                    }
                });
            }

            else {
                // 设置无编辑功能
                ivNoteNew.setOnClickListener(null);
                // A recycled cell that showed a placeholder must hide the add button again when it
                // displays a real note.
                ivNoteNew.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public NoteInfo getItem(int position) {

            // Positions outside 0..size-1, including -1, return null instead of throwing.
            if (position < 0 || position > CollectionUtils.size(notes) - 1) {
                return null;
            }

            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 素材列表-素材组-适配器
     *
     */
    class NoteGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(noteGroups);
        }

        @Override
        public View getView(int groupPosition, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.item_note_list, null);
            }

            final TextView tvActivityName = (TextView) convertView.findViewById(R.id.tv_activity_name);
            final TextView tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
            final GridView gridView = (GridView) convertView.findViewById(R.id.gv_notes);

            // Rows map one-to-one to noteGroups, in the order buildNoteGroups created them.
            NoteGroup note = getItem(groupPosition);

            // 设置主题活动名称
            tvActivityName.setText(getString(R.string.module_theme_activity_name, note.activityName));

            // 绑定添加备注消息
            bindAddButton(note, tvAdd);

            // 如果备注数是奇数，则添加新按钮到grid
            if ((CollectionUtils.size(note.notes) + 1) % 2 == 0) {
                // Example: 3 entries give (3+1)%2 == 0, so a placeholder makes 4 cells, while 2
                // entries give 1 and nothing is added. The placeholder goes into the group itself,
                // so later binds see an even size and add no more.
                note.addNote(new NoteInfo());
            }

            // 设置适配器
            gridView.setAdapter(new NoteGridAdapter(note.notes));

            // A new NoteGridAdapter is built on each bind, so the grid always reflects the group's
            // current list.
            return convertView;
        }

        @Override
        public NoteGroup getItem(int position) {
            return noteGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 绑定添加按钮
         *
         */
        private void bindAddButton(final NoteGroup group, TextView tvAdd) {
            // The new note carries only the group's theme and activity IDs. Saving returns through
            // onActivityResult, which reloads the list.
            tvAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    NoteInfo note = new NoteInfo();

                    // 设置主题、教育活动id和主题id
                    note.setThemeId(group.themeId);

                    note.setActivityId(group.activityId);

                    intent.putExtra(NoteDetailFragment.EXTRA_NOTE_INFO, note.toString());

                    PlaceHolderActivity.startFragmentForResultWithIntent(
                        NoteListFragment.this,
                        ThemeNoteFragment.class,
                        intent,
                        REQUEST_EDIT_NOTE);
                }
            });

            // 如果备注数为奇数，则隐藏添加按钮
            if (group.noteCount % 2 != 0) {
                // An odd count of real notes means the grid already shows a placeholder add cell,
                // so the header add button is hidden. For example, noteCount 3 hides it and
                // noteCount 2 shows it.
                tvAdd.setVisibility(View.GONE);
            }
            else {
                tvAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 长按备注弹出的操作选择菜单
     *
     */
    private class NoteActionDialog extends BottomSelectDialog {

        NoteInfo note;

        public NoteActionDialog(NoteInfo note) {

            // The dialog is built on the fragment's activity and shown straight from the
            // constructor, so creating the object is all the long-click listener needs to do.
            super(getActivity());

            this.note = note;

            setCanceledOnTouchOutside(true);

            show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Edit passes the full note to ThemeNoteFragment. A RESULT_OK return reloads the list
            // through onActivityResult.
            addButton(R.string.common_btn_edit, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra(NoteDetailFragment.EXTRA_NOTE_INFO, note.toString());
                    PlaceHolderActivity.startFragmentForResultWithIntent(
                        NoteListFragment.this,
                        ThemeNoteFragment.class,
                        intent,
                        REQUEST_EDIT_NOTE);
                    dismiss();
                }
            });

            addButton(R.string.common_btn_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The sender is created once and reports to this fragment's onResponse, which
                    // closes the loading dialog and reloads or shows the error.
                    if (null == deleteController) {

                        // 创建删除备注的请求控制器
                        deleteController = new ThemeNoteSender();
                        deleteController.setCallback(NoteListFragment.this);
                    }

                    ThemeNoteInfo param = new ThemeNoteInfo();

                    // The delete request sends type 3 together with the note ID only.
                    param.setType(3);

                    param.setNotesId(note.getId());

                    showLoadingDialogRes(R.string.common_requesting);

                    deleteController.send(param);

                    dismiss();
                }
            });
        }
    }
}
