/*
 * All three AnimationListener callbacks have empty bodies. An anonymous subclass passed to
 * setAnimationListener can therefore override just one of them, such as onAnimationEnd.
 */
package com.belvilor.app.view.widget;

import android.view.animation.Animation;

/**
 * 空实现的动画监听，子类只覆盖需要的回调
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
