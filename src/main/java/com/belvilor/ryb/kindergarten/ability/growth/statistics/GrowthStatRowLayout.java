/*
 * Horizontal row of student stat cards. setColumnNum derives a card width from the screen width.
 * bindStats then reuses existing child cards by index, inflates missing ones at that width and
 * removes surplus ones, so a recycled row matches its new data. Each card shows the avatar and
 * name with photo and video counts, and opens the student's growth screen when tapped.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 成长数据行视图容器
 *
 */
public class GrowthStatRowLayout extends LinearLayout {

    /**
     * Cards per row; 0 until setColumnNum runs.
     */
    private int columnNum;

    /**
     * Width in pixels given to newly added cards. It stays 0 until setColumnNum runs, so
     * setColumnNum must be called before the first bindStats.
     */
    private int itemWidth;

    private int itemMargin;

    private LayoutInflater inflater;

    /**
     * 构造成长数据行视图容器
     */
    public GrowthStatRowLayout(Context context) {
        this(context, null);
    }

    /**
     * 构造成长数据行视图容器
     */
    public GrowthStatRowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造成长数据行视图容器
     */
    public GrowthStatRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 绑定数据列表
     *
     * @param stats 成长数据列表
     */
    public void bindStats(List<? extends StudentResStat> stats) {

        // A null or empty list clears the row.
        if (CollectionUtils.size(stats) == 0) {
            removeAllViews();
            return;
        }

        int count = stats.size();
        View temp;
        for (int i = 0; i < count; i++) {
            StudentResStat stat = stats.get(i);
            // Reuses the card already at this index; only missing positions are inflated.
            temp = getChildAt(i);

            if (temp == null) {
                // Inflated without a parent, so the card's size and margins come from the
                // LayoutParams built below.
                temp = inflater.inflate(R.layout.item_student_res_stat, null);
                LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                addView(temp, params);

                // State-list animators exist only from API 21, so older devices get the cards
                // without the touch elevation effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    temp.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.card_touch_elevation));
                }
            }

            bindItem(temp, stat);
        }

        // Drops cards left over from a longer earlier binding: a row that held 4 cards and now
        // gets 2 stats removes children 2 and 3.
        int extra = getChildCount() - count;
        if (extra > 0) {
            removeViews(count, extra);
        }
    }

    private void bindItem(View contentView, final StudentResStat stat) {

        ImageView avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) contentView.findViewById(R.id.tv_name);
        TextView photoCountView = (TextView) contentView.findViewById(R.id.tv_photo_count);
        TextView videoCountView = (TextView) contentView.findViewById(R.id.tv_video_count);

        // ImageLoader fills both the avatar and the name view from the stat.
        ImageLoader.loadAvatar(avatarView, nameView, stat);
        videoCountView.setText(getContext().getString(R.string.module_stat_video_count, StringUtils.formatCount(stat.getVideoCount())));
        photoCountView.setText(getContext().getString(R.string.module_stat_photo_count, StringUtils.formatCount(stat.getPhotoCount())));

        // The listener is replaced on every bind, so a reused card opens the student it now shows.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The student is passed as the stat's toString() text under "x_student".
                intent.putExtra("x_student", stat.toString());
                PlaceHolderActivity.startWithIntent(StudentGrowthFragment.class, intent);
            }
        });
    }

    /**
     * 设置每行显示item个数
     */
    public void setColumnNum(int columnNum) {

        // Passing the current value again keeps the computed width and padding.
        if (this.columnNum == columnNum) {
            return;
        }

        this.columnNum = columnNum;
        int margin = UiUtils.dpToPx(5.0F);
        setPadding(margin, 0, margin, 0);

        // 计算item显示宽度
        itemMargin = getContext().getResources().getDimensionPixelSize(R.dimen.card_view_margin);
        // Width left after the row's side padding and both margins of every card, split evenly: a
        // 1080 px screen with 15 px padding and 12 px card margins in 4 columns gives 1080 - 30 -
        // 96 = 954, and 954 / 4 = 238 px per card after integer division.
        int width = UiUtils.getScreenWidth() - margin * 2 - itemMargin * columnNum * 2;

        itemWidth = width / this.columnNum;
    }
}
