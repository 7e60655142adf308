/*
 * Snapshot of one backpack stack for the client. The constructor copies the unique id, item id,
 * count, slot index, binding and expiry from a PackItem, so the DTO keeps that moment's values. A
 * uniqueId of 0 marks a stack with no unique id; ExampleMain prints a "#" only above 0. extra is
 * not set by the constructor and stays null until setExtra is called.
 */
package cn.callera.player.msg;

import cn.callera.player.model.BindType;
import cn.callera.player.model.PackItem;

public class PackItemDto {
    private long uniqueId;
    private int itemId;
    private int itemCount;
    private int itemIndex;
    private BindType bindType;
    private long expiredTime;
    /**
     * 扩展属性，见GeneralItem.initPackItemExtra
     */
    private Object extra;

    public PackItemDto(PackItem packItem) {
        this.uniqueId = packItem.uniqueId;
        this.itemId = packItem.itemId;
        this.itemCount = packItem.itemCount;
        this.itemIndex = packItem.itemIndex;
        this.bindType = packItem.bindType;
        this.expiredTime = packItem.expiredTime;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public BindType getBindType() {
        return bindType;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
