/*
 * Holds one backpack item change and writes it as a single pipe-separated line for the item log;
 * Backpack writes one per caller entry when adding a list.
 */
package cn.callera.player.model;

import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.logs.GeneralLog;
import cn.callera.commons.logs.LogUtils;

public class ItemLog extends GeneralLog {

    private long playerId;

    private long backpackId;

    private long uid;

    private int itemId;

    private int count;

    private ItemOpType opType;

    private String description;

    public ItemLog(long playerId, long backpackId, long uid, int itemId, int count, ItemOpType opType, String description) {
        this.playerId = playerId;
        this.backpackId = backpackId;
        this.uid = uid;
        this.itemId = itemId;
        this.count = count;
        this.opType = opType;
        this.description = description;
    }

    @Override
    public CharSequence format() {
        // Field order is: log transaction identity, player, backpack, operation, op type id, uid,
        // item id, count, description; changing it shifts the columns of every line.
        StringBuilder sb = new StringBuilder();
        sb.append(LogUtils.getLogTransactionalIdentity())
                .append("|");
        sb.append(playerId)
                .append("|");
        sb.append(backpackId)
                .append("|");
        sb.append(opType.getOperation())
                .append("|");
        sb.append(opType.getId())
                .append("|");
        sb.append(uid)
                .append("|");
        sb.append(itemId)
                .append("|");
        sb.append(count)
                .append("|");
        sb.append(description);
        return sb;
    }
}
