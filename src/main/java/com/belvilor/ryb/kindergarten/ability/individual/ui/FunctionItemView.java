/*
 * Configurable menu entry built from XML attributes. It reads a function id, an icon, an icon
 * size, a label, a text size, a school id and a user-type limit, then inflates an icon, a label
 * and a tip marker. The constructor decides once whether the item is shown. A visible item opens
 * its function on click, either as an activity started directly or as a fragment chosen by
 * resolveTargetClass and hosted by PlaceHolderActivity. A hidden item is GONE and has no click
 * listener, and both tip methods leave it untouched.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.asynctask.AsyncTaskActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.plugin.web.WebContentActivity;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.school.SchoolInfo;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.cloud.CloudPageActivity;
import com.belvilor.ryb.kindergarten.ability.family.FamilyMemberFragment;
import com.belvilor.ryb.kindergarten.ability.individual.ui.settings.SettingsFragment;
import com.belvilor.ryb.kindergarten.ability.individual.ui.settings.SuggestionFragment;
import com.belvilor.ryb.kindergarten.ability.lens.list.LensListFragment;
import com.belvilor.ryb.kindergarten.daily.ClassAlbumFragment;
import com.belvilor.ryb.kindergarten.module.growth.GrowthMainFragment;
import com.belvilor.ryb.kindergarten.message.PersonalMessageFragment;
import com.belvilor.ryb.kindergarten.feature.tag.TagFragment;
import com.belvilor.ryb.kindergarten.theme.ThemeListFragment;
import com.belvilor.ryb.kindergarten.theme.note.NoteListFragment;
import com.belvilor.ryb.support.point.MyPointFragment;
import lib.common.base.util.StringUtils;

/**
 * 菜单项view
 *
 */
public class FunctionItemView extends FrameLayout {


    /**
     * 功能编号
     */
    private int functionId;

    /**
     * 提示图标
     */
    private View tipView;

    public FunctionItemView(Context context) {
        this(context, null);
    }

    public int getFunctionId() {
        return functionId;
    }

    /**
     * 设置tip显示
     * @param visible
     */
    public void setTipVisible(int visible){
        // The argument is a View visibility constant passed straight through, and it is applied
        // only while the item itself is visible.
        if(getVisibility() == View.VISIBLE){
            tipView.setVisibility(visible);
        }
    }

    public FunctionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置功能项是否显示提示图标，如果显示返回true，否则返回false
     *
     * @param functionId    功能按钮编号
     * @param needTip       显示提示图标
     */
    public boolean updateTipVisibility(int functionId,boolean needTip){
        // A hidden item reports false and does not change its tip.
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        // The request applies only when the id matches this item's own id. For any other id the
        // call just reports the current tip state; for example, an item with id 36 called with 38
        // and true keeps its tip as it was.
        if(functionId == this.functionId){
            tipView.setVisibility(needTip ? VISIBLE : INVISIBLE);
        }

        return tipView.getVisibility() == VISIBLE;
    }

    public FunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index into the FunctionItemView styleable array, so indices 0 to
        // 6 must follow that array's order. When an attribute is absent, numbers and sizes default
        // to 0, the icon to a transparent color and the strings to null.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FunctionItemView);

        // 获取功能按钮显示限制
        int functionLimit = array.getInt(6, 0);
        int iconRes = array.getResourceId(1, R.color.transparent);
        int iconSize = array.getDimensionPixelSize(2, 0);
        int textSize = array.getDimensionPixelSize(5, 0);
        String text = array.getString(4);
        String schoolId = array.getString(3);
        functionId = array.getInt(0, 0);

        // The TypedArray is recycled once every value has been copied out, before any view work
        // begins.
        array.recycle();

        View view = inflate(context, R.layout.view_profile_item, this);
        ImageView iconView = (ImageView) view.findViewById(R.id.view_icon);
        TextView textView = (TextView) view.findViewById(R.id.view_text);
        tipView = view.findViewById(R.id.view_tip);

        // With no icon attribute this is the transparent color resource, so the icon area stays
        // empty.
        iconView.setImageResource(iconRes);
        textView.setText(text);

        // A size of 0, the default, keeps the icon size given by the layout.
        if (iconSize > 0) {
            // 重设icon尺寸
            ViewGroup.LayoutParams  params = iconView.getLayoutParams();
            if (params != null) {
                params.width = iconSize;
                params.height = iconSize;
                iconView.setLayoutParams(params);
            } else {
                // The icon had no layout params, so new ones of the requested size are created.
                iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            }
        }

        // getDimensionPixelSize has already converted the size to pixels, hence the pixel unit
        // below. A size of 0 keeps the layout's text size.
        if (textSize > 0) {
            // 设置字号大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        SchoolInfo schoolInfo = InfoManager.getInstance().getSchoolInfo();
        // An empty school id attribute lets the item show at any school. Otherwise it shows only
        // when that id equals the current school's id, and the school's id is read only in that
        // case.
        boolean schoolLimit = false;

        // 设置显示幼儿园
        if (StringUtils.isEmpty(schoolId) || StringUtils.isEqual(schoolInfo.getId(), schoolId)) {
            schoolLimit = true;
        }

        boolean visible = false;
        if (schoolLimit) {
            // A limit of 0 shows the item to every user, 2 only to parent-type accounts and 1 only
            // to the others. Any other value leaves visible false, so a limit of 3, for example,
            // hides the item.
            visible = (functionLimit == 0);

            UserInfo userInfo = InfoManager.getInstance().getAccountInfo();
            if (functionLimit == 2) {
                // 家长
                visible = userInfo.isParentType();
            } else if (functionLimit == 1) {
                // 非家长
                visible = !userInfo.isParentType();
            }
        }

        if (visible) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFunction();
                }
            });
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 打开指定功能
     */
    private void openFunction() {
        // Ids 28, 41 and 1002 start activities directly, with 28 opening the FAQ web page from the
        // platform info. Every other id goes through resolveTargetClass to a fragment shown inside
        // PlaceHolderActivity.
        if (functionId == 28) {
            // 常见问题
            WebContentActivity.open(getContext().getString(R.string.module_title_faq),
                    InfoManager.getInstance().getPlatformInfo().getFaqUrl());
        } else if (functionId == 41) {
            ActivityStack.getInstance().startActivity(CloudPageActivity.class);
        } else if (functionId == 1002) {
            ActivityStack.getInstance().startActivity(AsyncTaskActivity.class);
        } else {
            PlaceHolderActivity.start(resolveTargetClass(functionId));
        }
    }

    /**
     * 通过编号解析对应模块类
     *
     * @param functionId    功能所愿编号
     */
    private Class<? extends BaseFragment> resolveTargetClass(int functionId) {
        // Stays null for any id not listed below, including 0, the default when the id attribute
        // is missing.
        Class<? extends BaseFragment> target = null;
        switch (functionId) {
            case 4: {
                target = LensListFragment.class;
                break;
            }

            case 6: {
                target = ClassAlbumFragment.class;
                break;
            }

            case 8: {
                target = SuggestionFragment.class;
                break;
            }

            case 25: {
                target = FamilyMemberFragment.class;
                break;
            }

            case 26: {
                target = SettingsFragment.class;
                break;
            }

            case 36:
                target = ThemeListFragment.class;
                break;

            case 38: {
                target = PersonalMessageFragment.class;
                break;
            }

            case 42: {
                target = NoteListFragment.class;
                break;
            }

            case 45:
                target = MyPointFragment.class;
                break;

            case 48: {
                target = GrowthMainFragment.class;
                break;
            }

            case 1001:
                target = TagFragment.class;
                break;

            default:
                break;
        }

        return target;
    }


}
