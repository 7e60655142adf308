/*
 * A leftover policy that does nothing, so items with no room stay only in the list add returns.
 */
package cn.callera.player.model;

import java.util.List;

/**
 * 道具管理机制为忽略，即当玩家的道具数量超过道具包最大容量时，多出的道具会直接被忽略
 */
public class OverlayIgnorePolicy implements BackpackOverlayPolicy {

    @Override
    public void overlay(List<PackItem> overlayItems) {
        // ignore 忽略
    }
}
