/*
 * Builds a broadcast of backpack changes for one backpack id: updated items as DTOs and deleted
 * items as item indexes. Each constructor fills only the parts it is given, and a part not
 * supplied stays null, so null means no changes of that kind were passed in.
 */
package cn.callera.player.msg;

import cn.callera.broadcast.BroadcastMessage;
import cn.callera.player.model.PackItem;

import java.util.List;

public class PackItemNotify implements BroadcastMessage{
    private int backpackId;
    private PackItemDto[] updateItems;
    private int[] deleteItems;
    
    /**
     * A null list leaves its array null; deleted items are reduced to their itemIndex, so only
     * positions are sent for them.
     */
    public PackItemNotify(int backpackId, List<PackItem> uItems, List<PackItem> dItems) {
        super();
        this.backpackId = backpackId;
        if(uItems != null) {
            updateItems = new PackItemDto[uItems.size()];
           for (int i = 0; i < uItems.size(); i++) {
               updateItems[i] = uItems.get(i).toDto();
           } 
        }
        if(dItems != null) {
            deleteItems = new int[dItems.size()];
           for (int i = 0; i < dItems.size(); i++) {
               deleteItems[i] = dItems.get(i).itemIndex;
           } 
        }
    }
    /**
     * Deletions arrive already as indexes; the varargs array is stored as given, not copied, so
     * later writes to it by the caller show through.
     */
    public PackItemNotify(int backpackId, List<PackItem> uItems, int... dItems) {
        super();
        this.backpackId = backpackId;
        if(uItems != null) {
            updateItems = new PackItemDto[uItems.size()];
           for (int i = 0; i < uItems.size(); i++) {
               updateItems[i] = uItems.get(i).toDto();
           } 
        }
        this.deleteItems = dItems;
    }
    /**
     * Update-only form, so deleteItems stays null; with no items passed, varargs gives a
     * zero-length array and updateItems is empty, not null.
     */
    public PackItemNotify(int backpackId, PackItem... uItems) {
        super();
        this.backpackId = backpackId;
        if(uItems != null) {
            updateItems = new PackItemDto[uItems.length];
           for (int i = 0; i < uItems.length; i++) {
               updateItems[i] = uItems[i].toDto();
           } 
        }
    }
    /**
     * Delete-only form, so updateItems stays null.
     */
    public PackItemNotify(int backpackId, int...deleteIndexs) {
        super();
        this.backpackId = backpackId;
        this.deleteItems = deleteIndexs;
    }

    public int getBackpackId() {
        return backpackId;
    }

    public void setBackpackId(int backpackId) {
        this.backpackId = backpackId;
    }

    public PackItemDto[] getUpdateItems() {
        return updateItems;
    }

    public void setUpdateItems(PackItemDto[] updateItems) {
        this.updateItems = updateItems;
    }

    public int[] getDeleteItems() {
        return deleteItems;
    }

    public void setDeleteItems(int[] deleteItems) {
        this.deleteItems = deleteItems;
    }
    
    
    
}
