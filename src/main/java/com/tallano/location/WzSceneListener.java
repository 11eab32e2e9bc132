package com.tallano.location;

/**
 * 场景停留监听
 */
public interface WzSceneListener {

    /**
     * 进入场景时回调
     *
     * @param wzLocation 上报位置信息
     * @param mainScene 主场景对象
     * @param subScene 子场景对象
     */
    void onEnter(WzLocation wzLocation, WzPlace mainScene, WzPlace subScene);

    /**
     * 离开场景时回调
     *
     * @param wzLocation 上报位置信息
     * @param mainScene 主场景对象
     */
    void onLeave(WzLocation wzLocation, WzPlace mainScene);

}
