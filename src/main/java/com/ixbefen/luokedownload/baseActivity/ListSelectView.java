/*
 * A selection overlay over an activity. The constructor adds a full-screen FrameLayout to the
 * window's decor view; it holds a top bar with cancel, select-all and select-none buttons and a
 * bottom bar for actions. show and dismiss slide the two bars in and out through translate. select
 * and isSelected keep the list of chosen adapter positions, and each bottom-bar item added by
 * addItem passes that list to its callback when clicked. The overlay stays attached after dismiss
 * until destroy removes it.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListSelectView {

    private SelectableAdapter adapter;

    private FrameLayout frameLayout;

    /**
     * Root view of the activity window; the overlay is added to it and removed from it again in
     * destroy.
     */
    private ViewGroup decorView;
    private FrameLayout topLayout, bottomLayout;
    private int topLayoutHeight, bottomLayoutHeight, screenHeight;
    private Resources resources;
    /**
     * Chosen positions, kept in the order they were selected.
     */
    private List<Integer> selects = new ArrayList<>();

    private boolean isShowing = false;

    public ListSelectView(SelectableAdapter adapter, Context mustActivity) {
        // An Activity is needed to reach getWindow().getDecorView(); any other Context fails right
        // away with a RuntimeException.
        if (!(mustActivity instanceof Activity)) {
            throw new RuntimeException("param must be an activity");
        }
        this.adapter = adapter;
        decorView = (ViewGroup) ((Activity) mustActivity).getWindow().getDecorView();
        resources = mustActivity.getResources();

        frameLayout = new FrameLayout(mustActivity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(frameLayout);

        topLayoutHeight = (int) Size.dp2px(resources, 80);
        bottomLayoutHeight = (int) Size.dp2px(resources, 60);
        // Screen height in pixels; the bottom bar starts and ends its animations at this Y, just
        // below the screen.
        screenHeight = ScreenUtils.getScreenHeight();

        //添加上部分标题选择一些选项
        topLayout = (FrameLayout) View.inflate(mustActivity, R.layout.popup_list_select_top, null);
        //下部分点击选择的一些操作
        bottomLayout = (FrameLayout) View.inflate(mustActivity, R.layout.popup_list_select_bottom, null);
        //上部分全选全不选的视图
        frameLayout.addView(topLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight));
        //下部分管理的一些功能视图
        frameLayout.addView(bottomLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomLayoutHeight));

    }

    public void onCancelClick(View.OnClickListener l) {
        //取消按钮
        topLayout.findViewById(R.id.cancel).setOnClickListener(l);
    }

    public void onSelectAllClick(View.OnClickListener l) {
        //全选选择所有的按钮
        topLayout.findViewById(R.id.selectAll).setOnClickListener(l);
    }

    public void onSelectNoneClick(View.OnClickListener l) {
        //全不选
        topLayout.findViewById(R.id.selectNone).setOnClickListener(l);
    }

    //在底部操作栏添加一个带图标和标题的操作项
    public void addItem(int iconRef, String title, SelectableAdapter.SelectedCall l) {

        //用linearLayout布局的一个线性布局，里面放的就是图标与标题
        LinearLayout layout = new LinearLayout(decorView.getContext());
        //定义的新内容来创建要放的样式内容
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With weight 1 on every item, items share the bottom action container's space equally
        // when that container is a LinearLayout.
        layoutParams.weight = 1;
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        //添加图标的view
        ImageView imageView = new ImageView(decorView.getContext());
        //设置view的大小
        imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Size.dp2px(resources, 20),
                (int) Size.dp2px(resources, 20)));
        //添加图标并且设置颜色
        imageView.setImageResource(iconRef);
        imageView.setImageTintList(ColorStateList.valueOf(resources.getColor(R.color.pale_green)));
        //将view放入到linearLayout布局中
        layout.addView(imageView);
        //添加setMarginLayoutParams（）属性来设置layout的一些属性
        ViewGroup.MarginLayoutParams textLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = (int) Size.dp2px(resources, 8);//layout离首部的距离
        //给标题添加一个属性
        TextView textView = new TextView(decorView.getContext());
        textView.setLayoutParams(textLayoutParams);
        textView.setText(title);//添加图标后面标题的内容
        textView.setTextColor(ColorStateList.valueOf(resources.getColor(R.color.pale_green)));
        layout.addView(textView);
        //监听点击样式
        layout.setOnClickListener((v) -> {
            // The callback receives a new array built at click time, so later changes to selects
            // do not alter what it got.
            l.selected(adapter, selects.toArray(new Integer[0]));
        });
        //底部的LinearLayout 将第一部分图标与文字放入进去
        ((ViewGroup) bottomLayout.findViewById(R.id.action)).addView(layout, layoutParams);
    }

    //显示
    public void show() {
        // Clearing here means each session starts with nothing selected.
        selects.clear();
        // Both bars move to absolute Y values. The top bar drops from -topLayoutHeight to 0. The
        // bottom bar rises from screenHeight to screenHeight minus its own height minus 80dp,
        // measured at the system density. For example, a 2000px screen at density 3 gives 2000 -
        // 180 - 240 = 1580.
        isShowing = true;
        //第一个参数就是需要运动的组建，第二个参数和第三个参数都是一个值，这个值表示你从哪里开始当第二个值为0时就表示从初始位置开始
        translate(topLayout, -topLayoutHeight, 0);
        //这一个变量是底部点击操作的一些底部的操作（保存或者下载等），第一个参数表示初始高度就是屏幕高度
        translate(bottomLayout, screenHeight, screenHeight - bottomLayoutHeight - Size.dp2px(Resources.getSystem(), 80));
    }

    //隐藏
    public void dismiss() {
        // Runs the same two animations in reverse to move both bars off screen; the overlay itself
        // stays in the decor view.
        isShowing = false;
        //把头部的View移出屏幕上方
        translate(topLayout, 0, -topLayoutHeight);
        //把底部的View移出屏幕下方
        translate(bottomLayout, screenHeight - bottomLayoutHeight - Size.dp2px(Resources.getSystem(), 80), screenHeight);
    }

    public void destroy() {
        decorView.removeView(frameLayout);
    }

    public boolean isShowing() {
        return isShowing;
    }

    //以动画方式在纵向上移动view
    public static void translate(final View view, float fromY, float toY) {
        // Animates view.setY from fromY to toY over 300 ms, accelerating. The values are absolute
        // positions, not offsets, so the view jumps to fromY on the first frame.
        ValueAnimator animator = ValueAnimator.ofFloat(fromY, toY);
        //动画持续时间
        animator.setDuration(300);
        //动画效果
        animator.setInterpolator(new AccelerateInterpolator());
        //动画监听的位置
        animator.addUpdateListener((animation) -> {
            view.setY((float) animation.getAnimatedValue());
        });
        animator.start();
    }

    /**
     * Toggles a position. The Integer parameter makes selects.remove use remove(Object), so it
     * deletes the value rather than the element at that position; e.g. [5, 2] with select(2)
     * becomes [5].
     */
    public void select(Integer index) {
        if (selects.contains(index)) {
            selects.remove(index);
        } else {
            selects.add(index);
        }
    }


    public boolean isSelected(int index) {
        return selects.contains(index);
    }

    /**
     * Replaces the whole selection, as for select-all. Duplicates in the input are kept, and a
     * later toggle removes only one copy.
     */
    public void select(List<Integer> allSelectIndex) {
        selects.clear();
        selects.addAll(allSelectIndex);

    }
}
