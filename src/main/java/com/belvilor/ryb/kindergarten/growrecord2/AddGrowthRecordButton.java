/*
 * Renders a white, centered label with an add icon and, on tap, opens GrowPublishFragment
 * prefilled from the data handed to setData. setData only stores a PublishedInfo and a GrowRecord,
 * and onAddClick builds the outgoing record from them at tap time. For parent accounts the
 * record's related students are narrowed to the account's own children. The id is then cleared,
 * the record is passed as a string extra under GrowPublishFragment.EXTRA_GROWTH, and a statistics
 * event is reported.
 */
package com.belvilor.ryb.kindergarten.growrecord2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 「成长记录添加」按钮
 */
public class AddGrowthRecordButton extends AppCompatTextView {

    private PublishedInfo userInfo;

    private GrowRecord growRecord;

    public AddGrowthRecordButton(Context context) {
        super(context);

        init(context);
    }

    public AddGrowthRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AddGrowthRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor ends here, so buttons built in code and buttons inflated from XML look the
     * same. Because it runs after super, the text, size, color, padding and background set here
     * replace any given in XML attributes. setTextSize(14) uses scaled pixels, and the icon goes
     * in the right drawable slot.
     */
    private void init(Context context) {
        int paddingV = UiUtils.dpToPx(5);
        int paddingH = UiUtils.dpToPx(10);

        setTextSize(14);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);

        setText(R.string.com_add_to);
        setCompoundDrawablePadding(UiUtils.dpToPx(3));
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setBackgroundResource(R.drawable.btn_border_fillet_title);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_growth_add_mark, 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
    }

    /**
     * 设置数据
     */
    public void setData(PublishedInfo publishedInfo, GrowRecord record) {
        // onAddClick reads both fields only at tap time, so the most recent call here is what gets
        // published.
        this.userInfo = publishedInfo;
        this.growRecord = record;
    }

    private void onAddClick() {
        // Works on a copy of the record passed to setData, so the owner change, student pruning
        // and cleared id leave the caller's record as it was.
        GrowRecord growRecord = JsonArrayUtils.clone(this.growRecord);
        if (growRecord == null) {
            growRecord = new GrowRecord();
        }
        // Fields from the published info are applied after the null fallback, so even an empty
        // record receives them.
        growRecord.copyFrom(userInfo);

        List<Student> studentList = growRecord.getRelatedList();

        UserInfo user = InfoManager.getInstance().getAccountInfo();
        // Only parent accounts with at least one related student are filtered, and other accounts
        // keep the list unchanged. The iterator's remove lets entries be dropped while looping.
        // Example: a parent whose children are A and B, on a record related to A and C, is left
        // with only A.
        if (user.isParentType() && CollectionUtils.size(studentList) > 0) {

            // 家长只保留自己孩子的关联
            for (Iterator<Student> it = studentList.iterator(); it.hasNext(); ) {
                ContactItem student = it.next();
                boolean owned = false;

                for (Student userStudent : user.getStudents()) {
                    if (StringUtils.isEqual(student.getId(), userStudent.getId())) {
                        owned = true;
                        break;
                    }
                }

                if (!owned) {
                    it.remove();
                }
            }
        }

        growRecord.setId(null);

        Intent args = new Intent();
        // The record travels as its toString() form, and GrowPublishFragment rebuilds it with
        // parseJson.
        args.putExtra(GrowPublishFragment.EXTRA_GROWTH, growRecord.toString());
        PlaceHolderActivity.startWithIntent(GrowPublishFragment.class, args);

        StatisticsReporter.INSTANCE.reportDetailStay();
    }
}
