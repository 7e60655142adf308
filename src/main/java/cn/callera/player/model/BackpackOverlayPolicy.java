package cn.callera.player.model;

import java.util.List;

/**
 * 道具管理机制
 */
public interface BackpackOverlayPolicy {


    /**
     * 背包容量不足时，未能放入背包的道具交由此方法处理
     * @param overlayItems 未能放入背包的道具
     */
    void overlay(List<PackItem> overlayItems);

}
