package com.belvilor.ryb.support.resource.display;

import com.belvilor.app.entity.resource.ResourceInfo;

import java.util.List;

/**
 * 资源展示接口
 *
 */
public interface ResourceDisplay {

    /**
     * 显示资源
     */
    void showResources(List<ResourceInfo> resources, int selectedIndex, int extraOp);
}
