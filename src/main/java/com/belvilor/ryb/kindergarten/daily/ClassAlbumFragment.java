/*
 * Lists the daily album records of one class, newest handling left to the list base. A dropdown in
 * the title lists the account's students for parent accounts, or its classes for other accounts.
 * Choosing an entry resolves it to a class ID, and the list reloads only when that ID changes.
 * Each row shows a cover image, the record's date reformatted and a photo count. Tapping a row
 * opens AlbumDetailFragment for that class and date.
 */
package com.belvilor.ryb.kindergarten.daily;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.DropdownSelector;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日相册首页列表页面
 *
 */
public class ClassAlbumFragment extends ListBaseFragment<ClassDailyRecord>
        implements DropdownSelector.ItemSelectListener {

    /**
     * Created in the constructor so it exists for the whole fragment. It is rebound each time the
     * page is shown and unbound when the view is destroyed.
     */
    private DropdownSelector classSelector;

    /**
     * Null until the user picks an entry, and it is the only class ID passed to the list load and
     * to the detail page.
     */
    private String classKey;

    public ClassAlbumFragment() {
        classSelector = new DropdownSelector();
    }

    @Override
    protected AbilityListHandler<ClassDailyRecord> createPresenter() {
        return new ClassAlbumRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbound from the title view here and bound again in onPageShown.
        classSelector.unbind();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        List<OptionItem> classOptions = new ArrayList<OptionItem>();

        UserInfo user = InfoManager.getInstance().getAccountInfo();
        // Parent accounts choose among their students, and each student is later resolved to its
        // class. Other accounts choose among their classes directly.
        if (user.isParentType()) {
            List<Student> students = user.getStudents();
            classOptions.addAll(students);
        } else {
            classOptions.addAll(user.getClassList());
        }

        TextView titleText = getBaseActivity().getTitleText();
        // Rebinding on every onPageShown picks up changes to the account's students or classes.
        classSelector.bindWithIcon(R.drawable.icon_arrow_down_fill, titleText, classOptions, this);
    }

    @Override
    protected void refreshIfStale() {

    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        setAdapter(new ClassAlbumAdapter());
    }

    /**
     * This overload is the list-load hook, not the dropdown callback further down. It loads the
     * records for the class currently held in classKey.
     */
    @Override
    protected void onItemSelected(AbilityListHandler<ClassDailyRecord> apiResultHandler) {
        ((ClassAlbumRequest) apiResultHandler).loadByClassId(classKey);
    }

    @Override
    public int getPageType() {
        return 34;
    }

    @Override
    protected void onItemClicked(ClassDailyRecord entity, ItemClickInfo itemInfo) {
        Intent intent = new Intent();
        // The detail page is keyed by the selected class and the tapped record's date, matching
        // the extras it reads.
        intent.putExtra(AlbumDetailFragment.EXTRA_CLASS, classKey);
        intent.putExtra(AlbumDetailFragment.EXTRA_DATE, entity.getDate());
        PlaceHolderActivity.startWithIntent(AlbumDetailFragment.class, intent);
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_class_album;
    }

    @Override
    public void onItemSelected(OptionItem option) {
        // 获取选中班级ID
        String selectClass;
        // A student option resolves to the student's class ID, and any other option uses its own
        // key as the class ID.
        if (option instanceof Student) {
            selectClass = ((Student) option).getClassId();
        } else {
            selectClass = option.getKey();
        }

        // Choosing the same class again does nothing. For example, two students in the same class
        // do not trigger a reload when you switch between them.
        if (StringUtils.isEqual(classKey, selectClass)) {
            Logger.debug("class is same with last.");
            return;
        }

        // 更新查询班级ID
        classKey = selectClass;
        // classKey is updated before autoRefresh, so the reload reads the new class through
        // onItemSelected(handler).
        autoRefresh();
    }

    private class ClassAlbumAdapter extends DataAdapter {

        LayoutInflater inflater;

        ClassAlbumAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_class_album, parent, false);
            }

            ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_title);
            TextView numberText = (TextView) convertView.findViewById(R.id.tv_describe);

            View topTips = convertView.findViewById(R.id.tv_top_tips);
            // The top tip is shown only on the first row, and recycled views hide it again at
            // every other position.
            topTips.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            ClassDailyRecord entity = getItem(position);
            ImageLoaderUtil.displayImage(cover, entity.getResId());
            // Turns the stored yyyy-MM-dd date into the year-month-day pattern given as the second
            // format.
            titleText.setText(DateFormatUtil.convert(entity.getDate(), "yyyy-MM-dd",
                    "yyyy\u5e74MM\u6708dd\u65e5"));
            // The record's total is formatted into the module_album_count_text string for the
            // description line.
            numberText.setText(getActivity().getString(R.string.module_album_count_text, entity.getTotal()));

            return convertView;
        }
    }

}
