/*
 * Keeps a player's item slots. allItems holds every item; validItems holds those whose itemIndex
 * is below capability, and refresh rebuilds it after each change. The lookups, counts and add and
 * drop methods read validItems and stop at the first index at or past capability, so they need it
 * in ascending itemIndex order. Adds fill existing stacks of the same itemId and bindType up to
 * the item's max overlay, then open stacks at free indices. The plain variants check needed slots
 * against free slots first; the policy variants hand what does not fit to a BackpackOverlayPolicy.
 * Each add and top-up calls evtmsg, which raises a BackpackEvent and sends a PackItemNotify to an
 * online owner.
 */
package cn.callera.player.model;

import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.logs.LogUtils;
import cn.callera.commons.model.GeneralException;
import cn.callera.commons.utils.SpringUtils;
import cn.callera.player.data.GeneralItem;
import cn.callera.player.event.BackpackEvent;
import cn.callera.player.msg.PackItemNotify;
import cn.callera.player.service.PlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * backpack对象，里面包含了allItems、validItems等数据项，其中allItems才是真正意义上的道具包，
 * validItems是当前容量范围内的道具，建立validItems是为了保证道具包扩充时（比如说初始容量是15格然后扩充到30格），原来超出容量的道具能够重新显示
 *
 * 1.PackItem数组的顺序应该跟数组的索引是一一对应的，不重复的，且是有序的
 * 2.PackItem的索引值不能重复
 */
public class Backpack {

    /**
     * 默认道具包容量
     */
    public static final int DEFAULT_CAPABILITY = 40;

    /**
     * backpack 对应的数据库ID
     */
    public int id;

    /**
     * 道具包当前容量
     */
    public int capability = DEFAULT_CAPABILITY;

    /**
     * 拥有者ID
     */
    public long playerId;

    /**
     * 背包中所有的道具，有效+无效的所有道具
     */
    public List<PackItem> allItems;

    /**
     * 背包中有效范围内的道具
     */
    public List<PackItem> validItems;

    /**
     * Keeps the caller's list itself rather than a copy, so later adds and removes change that
     * list; it must already be in ascending itemIndex order for refresh to pick the right items.
     */
    public Backpack(int id, long playerId, int capability, List<PackItem> allItems) {
        this.id = id;
        this.playerId = playerId;
        this.capability = capability;
        this.allItems = allItems;

        // Builds validItems, which the lookups and counts read; without it they see nothing in the
        // backpack.
        refresh();

    }

    /**
     * Only the backpack link is set; the caller fills the other fields, as overlayAdd does.
     */
    public PackItem createPackItem() {
        PackItem packItem = new PackItem();
        packItem.backpack = this;
        return packItem;
    }

    /**
     * Must follow any change to allItems, to capability or to an item's index, because validItems
     * is a separate list and does not update itself.
     */
    public void refresh() {
        this.validItems = findValidItems();
    }

    /**
     * 筛选出索引在当前容量范围内的道具
     * <pre>
     *     避免用户具备的道具超过当前道具包容量，这种情况常用于道具包扩容的情形
     *     依据itemIndex超过当前容量的道具不计入有效道具，而在扩容后重新可用
     * </pre>
     * @return 用户拥有的有效道具信息
     */
    private List<PackItem> findValidItems() {
        List<PackItem> validItems = new ArrayList<PackItem>(capability);
        // Stops at the first item at or past capability: with capability 3 and indices 0, 2, 5, it
        // keeps 0 and 2, while 5 waits in allItems until capability grows past it.
        for (PackItem item : allItems) {
            if (item.itemIndex >= capability) {
                break;
            } else {
                // Relinks kept items to this backpack, which covers items handed in through the
                // constructor.
                item.backpack = this;
                validItems.add(item);
            }
        }
        return validItems;
    }

    /**
     * 获得一个空格的索引
     * @return 超容量时返回-1，否则返回空格索引值
     */
    public int getEmptyIndex() {
        //记录上一个item的位置索引
        int lastItemIndex = -1;

        // Returns the top slot of the first gap between neighbouring indices: with items at 0, 1,
        // 4, the step from 1 to 4 is more than 1, so it returns 3.
        if (validItems != null && validItems.size() != 0) {
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    return -1;   //超出了道具包容量还未找到空格
                } else if (item.itemIndex - lastItemIndex > 1) {//此种情况代表上一个与当前索引之间存在空格
                    return item.itemIndex - 1;
                }
                lastItemIndex = item.itemIndex;
            }
            // With no gap inside the list, the slot after the last item is free unless it reaches
            // capability: items 0, 1, 2 with capability 3 give -1.
            return lastItemIndex + 1 >= capability ? -1 : (lastItemIndex + 1);    //检测最后一个索引数跟道具包容量
        } else {
            // An empty or unset validItems means slot 0 is free.
            return 0; //用户道具包未使用任何道具，则返回第一个位置索引
        }
    }

    /**
     * 获得空格的数量
     * @return 道具包中空格的数量
     */
    public int getEmptyCount() {
        // Adds the width of each gap, then the slots after the last item: capability 5 with items
        // at 0 and 2 counts 1 for slot 1 and 5 - 2 - 1 = 2 for slots 3 and 4, so 3 in all.
        if (validItems != null && validItems.size() != 0) {
            int lastItemIndex = -1;
            int emptyCount = 0;
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemIndex - lastItemIndex > 1) {
                    emptyCount += item.itemIndex - lastItemIndex - 1;
                }
                lastItemIndex = item.itemIndex;
            }
            if (lastItemIndex < capability) {
                emptyCount += capability - lastItemIndex - 1;
            }
            return emptyCount;
        } else {
            //用户没有任何道具
            return capability;
        }
    }

    /**
     * 需要空位置的个数
     * @param thePackItem 需要叠加的道具
     * @return 不能叠加的道具只占一个格子，
     *       可叠加的道具除去已有格子可叠加的数量后，剩余数量除以{@link GeneralItem#getMaxOverlay()}向上取整
     */
    public int needEmptyCount(PackItem thePackItem) {
        // An item with a uniqueId is counted as one slot of its own, whatever its count.
        if (thePackItem.uniqueId > 0) {
            return 1;
        }
        // Only stacks with the same itemId and bindType, below capability, can absorb part of the
        // count.
        List<PackItem> sameTypeItems = findAllByItem(thePackItem.itemId, thePackItem.bindType);
        //除去可用空间以后的数量
        int restCount = thePackItem.itemCount;
        GeneralItem item = thePackItem.getItem();
        int maxOverlay = item.getMaxOverlay();
        // Each stack absorbs maxOverlay minus its count: with maxOverlay 20 and stacks of 15 and
        // 20, adding 47 leaves 47 - 5 - 0 = 42 to place.
        for (PackItem packItem : sameTypeItems) {
            int canAddCount = maxOverlay - packItem.itemCount;
            restCount -= canAddCount;
        }
        // Room left over in the existing stacks needs no slot, and frees none for other items.
        if (restCount <= 0) {
            return 0;
        }

        // Rounds up: 42 left with maxOverlay 20 is 2 full stacks plus one partial, so 3 slots.
        int needEmptyCount = restCount / maxOverlay;
        if (restCount % maxOverlay > 0) {
            needEmptyCount++;
        }

        return needEmptyCount;
    }

    /**
     * 需要空位置的个数
     * @param packItems 需要叠加的道具们
     * @return 合并相同道具后，各道具需要空位置个数之和
     */
    public int needEmptyCount(List<PackItem> packItems) {
        //合并相同的道具
        List<PackItem> newPackItems = mergePackItems(packItems);

        // Summed after merging, so same-kind entries share their rounding: two entries of 2 with
        // maxOverlay 5 and no existing stack need 1 slot, not 2. The merge also raises the
        // caller's first entry's count.
        int needEmptyCount = 0;
        for (PackItem thePackItem : newPackItems) {
            needEmptyCount += needEmptyCount(thePackItem);
        }
        return needEmptyCount;
    }

    /**
     * Entries with a uniqueId pass through unmerged. Others are grouped by itemId and bindType,
     * and later counts are added into the first entry object itself: [A x3, B x1, A x2] gives [A
     * x5, B x1], where that A is the caller's first object.
     */
    private List<PackItem> mergePackItems(List<PackItem> packItems) {
        List<PackItem> newPackItems = new ArrayList<PackItem>(packItems.size());
        for (PackItem packItem : packItems) {
            if (packItem.uniqueId > 0) {
                newPackItems.add(packItem);
                continue;
            }
            PackItem existPackItem = null;
            //找到相同的道具，最多有一个
            for (PackItem pi : newPackItems) {
                if (pi.itemId == packItem.itemId && pi.bindType == packItem.bindType) {
                    existPackItem = pi;
                    break;
                }
            }
            if (existPackItem != null) {
                existPackItem.itemCount += packItem.itemCount;
            } else {
                existPackItem = packItem;
                newPackItems.add(existPackItem);
            }
        }
        return newPackItems;
    }

    /**
     * @return 获得已使用的格数
     */
    public int getUsedSize() {
        // Reads validItems with no null check, so it relies on refresh having built the list, as
        // the constructor does.
        int size = 0;
        for (PackItem item : validItems) {
            if (item.itemIndex >= capability) {
                break;
            } else {
                size++;
            }
        }
        return size;
    }

    /**
     * 根据道具包中的位置获得道具，最多循环数为道具包容量
     * @param itemIndex 索引
     * @return 返回对应位置索引的道具，如果{@param itemIndex}大于道具包容量，则返回null
     */
    public PackItem findByIndex(int itemIndex) {
        // A negative index returns null without a scan; an index at or past capability can only
        // give null, since the loop stops before any such item.
        if (itemIndex < 0 || itemIndex > capability) {
            return null;
        }
        if (validItems != null && validItems.size() != 0) {
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemIndex == itemIndex) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 根据唯一ID获得道具包中的道具
     * @param uid 道具唯一ID
     * @return 此道具属于此玩家并拥有此ID则返回
     */
    public PackItem findByUid(long uid) {
        // Items waiting past capability are not found, even when they belong to this backpack.
        if (validItems != null && validItems.size() != 0) {
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.uniqueId == uid) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 在道具包中找到item，最多1个，最多循环数为道具包的容量
     * @param itemId 道具ID
     * @param bindType 绑定类型
     * @return 所找到的道具
     */
    public PackItem findByItem(int itemId, BindType bindType) {
        // Returns the first match in validItems order, the lowest index when the list is sorted.
        if (validItems != null && validItems.size() != 0) {
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemId == itemId && item.bindType == bindType) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 在道具包中找到item，最多返回一个，最多循环数为道具包的容量
     * @param itemId 道具ID
     * @return 返回索引最小的那个
     */
    public PackItem findByItem(int itemId) {
        // Ignores bindType, so a bound stack or an unbound stack of the itemId can be returned.
        if (validItems != null && validItems.size() != 0) {
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemId == itemId) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 找到符合条件的所有道具
     * @param itemId 道具数据ID
     * @param bindType 绑定类型
     * @return 找到所有的items，可能为空
     */
    public List<PackItem> findAllByItem(int itemId, BindType bindType) {
        // Returns a new list when there are valid items, so callers can keep it while validItems
        // changes; the empty case returns the shared immutable empty list.
        if (validItems != null && validItems.size() != 0) {
            List<PackItem> findItems = new ArrayList<PackItem>();
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemId == itemId && item.bindType == bindType) {
                    findItems.add(item);
                }
            }
            return findItems;
        }
        return Collections.emptyList();
    }

    /**
     * 找道具包中指定数据ID的道具，最多循环次数为道具包容量
     * @param itemId 道具数据ID
     * @return 所有找到的道具列表
     */
    public List<PackItem> findAllByItem(int itemId) {
        // Matches stacks of every bindType.
        if (validItems != null && validItems.size() != 0) {
            List<PackItem> findItems = new ArrayList<PackItem>();
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemId == itemId) {
                    findItems.add(item);
                }
            }
            return findItems;
        }
        return Collections.emptyList();
    }

    /**
     * 找到道具包中指定数据ID对应的道具总数量
     * @param itemId 道具数据ID
     * @return 最小0
     */
    public int findCountByItem(int itemId) {
        // Sums counts over all bindTypes and all stacks below capability; 0 when nothing matches.
        if (validItems != null && validItems.size() != 0) {
            int count = 0;
            for (PackItem item : validItems) {
                if (item.itemIndex >= capability) {
                    break;
                } else if (item.itemId == itemId) {
                    count += item.itemCount;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * <pre>
     *     发送道具包变更事件
     *     1.player自身事件 BackpackEvent，包含所有变更道具
     *     2.发给用户 PackItemNotify，包含所有变更道具
     * <pre/>
     */
    protected void evtmsg(List<PackItem> addOrUpdateItems, List<PackItem> removeItems) {
        // A backpack with playerId 0 or below sends nothing.
        if (playerId <= 0) {
            return;
        }
        // Looks the manager up from the Spring context on each call.
        PlayerManager playerManager = SpringUtils.getBeanOfType(PlayerManager.class);
        Player player = playerManager.getOnlinePlayerById(playerId);
        // Only an online player gets anything: first the event, then the same item lists as a
        // notify to the client.
        if (player != null) {
            player.dispatchEvent(new BackpackEvent(id, addOrUpdateItems, removeItems));

            player.deliver(new PackItemNotify(id, addOrUpdateItems, removeItems));
        }
    }

    /**
     * 单独向用户发送消息
     * @param notify 消息
     */
    protected void msg(PackItemNotify notify) {
        // Same owner and online checks as evtmsg, but only the given notify is sent and no
        // BackpackEvent is raised.
        if (playerId <= 0) {
            return;
        }
        PlayerManager playerManager = SpringUtils.getBeanOfType(PlayerManager.class);
        Player player = playerManager.getOnlinePlayerById(playerId);
        if (player != null) {
            player.deliver(notify);
        }
    }

    /**
     * 删除某个位置的道具
     * <pre>
     *     移除后对当前所有的有效道具与总道具进行重新筛选封装
     * </pre>
     * @param index 索引
     * @return 返回移除的道具
     */
    protected synchronized PackItem remove(int index) {
        // Returns null and changes nothing when no valid item sits at the index, so items waiting
        // past capability cannot be removed this way.
        PackItem item = findByIndex(index);
        if (item == null) {
            return null;
        }
        allItems.remove(item);
        // validItems must be rebuilt so it drops the item as well; unlike the add paths, this
        // sends no event or notify.
        refresh();
        return item;
    }

    /**
     * 对所有道具重新排序，{@link PackItem#compareTo(PackItem)}
     */
    protected synchronized void sort() {
        // Orders by PackItem's own compareTo and does not rebuild validItems; each caller in this
        // class follows it with refresh.
        Collections.sort(allItems);
    }

    //-------------------------------------------------------------------------
    //
    //             PackItem处理
    //                add(dropItem)
    //                delete
    //                update.overLap
    //
    //-------------------------------------------------------------------------

    /**
     * 删除用户一定数量的道具
     * @param itemId 道具ID
     * @param count 删除数量
     * @param itemOpType 道具的操作类型
     * @param desc 描述信息
     */
    public synchronized void dropItem(int itemId, int count, ItemOpType itemOpType, String desc) {
        int hasCount = 0;
        // Counts stacks of every bindType. findAllByItem returns its own list, so the loops below
        // keep their items even if delete changes validItems.
        List<PackItem> hasItems = findAllByItem(itemId);
        for (PackItem packItem : hasItems) {
            hasCount += packItem.itemCount;
        }
        // The total is checked before any delete, so a shortage throws ITEM_NOT_ENOUGH with no
        // stack touched.
        if (hasCount < count) {
            throw new GeneralException(PlayerErrorCodes.ITEM_NOT_ENOUGH);
        }
        int needReduceCount = count;
        for (PackItem packItem : hasItems) {
            // Takes whole stacks until the rest fits in one: needing 7 from stacks of 5 and 5, the
            // first gives delta 2 and all 5 go, the second gives delta -3 and only 2 go.
            int delta = needReduceCount - packItem.itemCount;
            int reduceCount = packItem.itemCount;
            if (delta < 0) {
                reduceCount = needReduceCount;
            }
            packItem.delete(reduceCount, false, itemOpType, desc);
            needReduceCount -= reduceCount;
            if (needReduceCount <= 0) {
                break;
            }
        }
    }

    /**
     * 删除用户多种不同道具
     *
     * @param itemIdAndCounts key：道具ID，value：个数
     * @param itemOpType 道具的操作类型
     * @param desc 描述信息
     */
    public synchronized void dropItems(Map<Integer, Integer> itemIdAndCounts, ItemOpType itemOpType, String desc) {

        // An empty backpack throws at once, before the map is read.
        if (validItems == null || validItems.size() == 0) {
            throw new GeneralException(PlayerErrorCodes.ITEM_NOT_ENOUGH);
        }

        // A single pass over validItems groups matching stacks by itemId in index order, whatever
        // their bindType.
        Map<Integer, List<PackItem>> findPackItemMaps = new HashMap<Integer, List<PackItem>>(itemIdAndCounts.size());
        for (PackItem item : validItems) {
            if (item.itemIndex >= capability) {
                break;
            } else if (itemIdAndCounts.containsKey(item.itemId)) {
                List<PackItem> packItems = findPackItemMaps.get(item.itemId);
                if (packItems == null) {
                    packItems = new ArrayList<PackItem>();
                }
                packItems.add(item);
                findPackItemMaps.put(item.itemId, packItems);
            }
        }

        // Every id is checked before the first delete: an id not in the backpack, or one short of
        // its count, throws with nothing removed.
        for (Map.Entry<Integer, Integer> entry : itemIdAndCounts.entrySet()) {
            List<PackItem> packItems = findPackItemMaps.get(entry.getKey());
            if (packItems == null) {
                throw new GeneralException(PlayerErrorCodes.ITEM_NOT_ENOUGH);
            }

            int hasCount = 0;
            for (PackItem packItem : packItems) {
                hasCount += packItem.itemCount;
            }
            if (hasCount < entry.getValue()) {
                throw new GeneralException(PlayerErrorCodes.ITEM_NOT_ENOUGH);
            }
        }

        // Uses the same per-stack split as dropItem, one id at a time.
        for (Map.Entry<Integer, Integer> entry : itemIdAndCounts.entrySet()) {
            List<PackItem> packItems = findPackItemMaps.get(entry.getKey());
            int needReduceCount = entry.getValue();
            for (PackItem packItem : packItems) {
                int delta = needReduceCount - packItem.itemCount;
                int reduceCount = packItem.itemCount;
                if (delta < 0) {
                    reduceCount = needReduceCount;
                }
                packItem.delete(reduceCount, false, itemOpType, desc);
                needReduceCount -= reduceCount;
                if (needReduceCount <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * 向道具包中添加一个道具，空格不足时抛出异常
     * @param beAddPackItem 即将被添加的道具
     */
    public synchronized void add(PackItem beAddPackItem) {
        // The space check runs before any stack changes, so PACK_FULL leaves the backpack as it
        // was.
        if (needEmptyCount(beAddPackItem) > getEmptyCount()) {
            throw new GeneralException(PlayerErrorCodes.PACK_FULL);
        }
        // A unique item takes one empty slot; other items top up existing stacks first.
        if (beAddPackItem.uniqueId > 0) {
            uniqueAdd(beAddPackItem);
        } else {
            overlayAdd(beAddPackItem);
        }
    }

    /**
     * 向道具包中添加多个不同的道具
     * @param beAddPackItems 多个道具
     * @param itemOpType 道具的操作类型
     * @param desc 描述信息
     */
    public synchronized void add(List<PackItem> beAddPackItems, ItemOpType itemOpType, String desc) {
        // The log below walks the caller's list, not the merged one. The merge raises the first
        // entry's count by the later ones, so the asked counts are kept for the log.
        int[] askedCounts = new int[beAddPackItems.size()];
        for (int i = 0; i < askedCounts.length; i++) {
            askedCounts[i] = beAddPackItems.get(i).itemCount;
        }
        List<PackItem> newPackItems = mergePackItems(beAddPackItems);
        // The check covers the whole merged list before any add, so PACK_FULL adds none of it,
        // though the merge has already raised the caller's counts.
        if (needEmptyCount(newPackItems) > getEmptyCount()) {
            throw new GeneralException(PlayerErrorCodes.PACK_FULL);
        }

        // Each add calls evtmsg itself, so the owner gets one event and notify per merged entry.
        for (PackItem packItem : newPackItems) {
            if (packItem.uniqueId > 0) {
                uniqueAdd(packItem);
            } else {
                overlayAdd(packItem);
            }
        }

        for (int i = 0; i < askedCounts.length; i++) {
            PackItem addItem = beAddPackItems.get(i);
            LogUtils.log("item.log", new ItemLog(playerId, id, addItem.uniqueId, addItem.itemId, askedCounts[i], itemOpType, desc));
        }

    }

    /**
     * 向道具包中添加一个道具
     * @param beAddPackItem 道具
     * @param policy 叠加策略
     * @return 返回未叠加完全的PackItem，比如身上的武器发放了4把，但是背包只能接收一把，则会返回3把武器
     */
    public synchronized List<PackItem> add(PackItem beAddPackItem, BackpackOverlayPolicy policy) {
        List<PackItem> overlayList = new ArrayList<PackItem>();
        // There is no up-front check here: a unique item with no free slot is handed back whole
        // instead of throwing.
        if (beAddPackItem.uniqueId > 0) {
            //没有空格时，道具加入到overlayList中
            if (getEmptyCount() < 1) {
                overlayList.add(beAddPackItem);
            } else {
                uniqueAdd(beAddPackItem);
            }
        } else {
            // Stacking items go as far as stacks and free slots allow; any rest is the caller's
            // own object with its count lowered, placed in overlayList.
            overlayAddWithPolicy(beAddPackItem, overlayList);
        }
        //有未能放入背包的道具时交由叠加策略处理
        if (policy != null && overlayList.size() > 0) {
            // The policy sees the leftovers before they are returned, and the same list comes back
            // either way; this single-item path writes no ItemLog.
            policy.overlay(overlayList);
        }
        return overlayList;
    }

    /**
     * 向道具包中添加多个不同的道具
     * @param beAddPackItems 多个道具
     * @param policy 叠加策略
     * @param itemOpType 道具的操作类型
     * @param desc 描述信息
     * @return 返回未叠加完全的PackItem，比如身上的武器发放了4把，但是背包只能接收一把，则会返回3把武器
     */
    public synchronized List<PackItem> add(List<PackItem> beAddPackItems, BackpackOverlayPolicy policy, ItemOpType itemOpType, String desc) {
        // The merge and the adds below change the caller's counts, so the asked counts are kept
        // for the log.
        int[] askedCounts = new int[beAddPackItems.size()];
        for (int i = 0; i < askedCounts.length; i++) {
            askedCounts[i] = beAddPackItems.get(i).itemCount;
        }
        List<PackItem> newPackItems = mergePackItems(beAddPackItems);
        List<PackItem> overlayList = new ArrayList<PackItem>();
        for (PackItem packItem : newPackItems) {
            if (packItem.uniqueId > 0) {
                // Free slots are counted again for each entry, since earlier entries may have used
                // them.
                if (getEmptyCount() < 1) {
                    overlayList.add(packItem);
                    continue;
                }
                uniqueAdd(packItem);
            } else {
                overlayAddWithPolicy(packItem, overlayList);
            }
        }
        if (policy != null && overlayList.size() > 0) {
            policy.overlay(overlayList);
        }


        // Leftover counts are summed per itemId and then taken off the asked counts of that id,
        // from its last entry back, because what finds no room is what comes last.
        Map<Integer, Integer> overlayCountMap = new HashMap<Integer, Integer>(overlayList.size());
        // Keyed by itemId alone, so leftovers of bound and unbound stacks of one id are pooled.
        for (PackItem packItem : overlayList) {
            Integer count = overlayCountMap.get(packItem.itemId);
            if (count == null) {
                count = 0;
            }
            overlayCountMap.put(packItem.itemId, count + packItem.itemCount);
        }

        // Example: entries A x10 and A x5 merge into the first, and 4 find no room; walking back,
        // the second entry's 5 drops to 1 and the first keeps 10, so 11 is logged, the amount that
        // went in.
        for (int i = askedCounts.length - 1; i >= 0; i--) {
            PackItem addItem = beAddPackItems.get(i);
            Integer overlayCount = overlayCountMap.get(addItem.itemId);
            if (overlayCount == null) {
                overlayCount = 0;
            }
            int leftCount = Math.min(askedCounts[i], overlayCount);
            overlayCountMap.put(addItem.itemId, overlayCount - leftCount);
            askedCounts[i] -= leftCount;
        }

        for (int i = 0; i < askedCounts.length; i++) {
            PackItem addItem = beAddPackItems.get(i);
            LogUtils.log("item.log", new ItemLog(playerId, id, addItem.uniqueId, addItem.itemId, askedCounts[i], itemOpType, desc));
        }

        return overlayList;
    }

    /**
     * Appends the item at whatever itemIndex it already has, with no space check and no event;
     * sort comes before refresh so findValidItems sees the item in place.
     */
    protected synchronized void directAdd(PackItem beAddPackItem) {
        beAddPackItem.backpack = this;
        this.allItems.add(beAddPackItem);
        sort();
        refresh();
    }

    private synchronized List<PackItem> uniqueAdd(PackItem beAddPackItem) {
        // The index is taken before the item joins allItems; the callers in this class make sure a
        // slot is free, since getEmptyIndex gives -1 on a full backpack.
        beAddPackItem.itemIndex = getEmptyIndex();
        beAddPackItem.backpack = this;
        this.allItems.add(beAddPackItem);
        sort();
        refresh();
        List<PackItem> itemList = new ArrayList<PackItem>(1);
        itemList.add(beAddPackItem);

        // The event and notify carry just this one item.
        evtmsg(itemList, null);
        return itemList;
    }

    private synchronized List<PackItem> overlayAdd(PackItem beAddPackItem) {
        GeneralItem item = beAddPackItem.getItem();
        int maxOverlay = item.getMaxOverlay();

        // No space check happens here; the plain add methods check before calling in.
        List<PackItem> sameTypeItems = findAllByItem(beAddPackItem.itemId,
                beAddPackItem.bindType);

        //除去可用空间以后的数量
        int restCount = beAddPackItem.itemCount;
        List<PackItem> itemList = new ArrayList<PackItem>();
        // Tops up existing stacks in index order, skipping full ones so they stay out of the
        // report. With maxOverlay 20 and a stack of 15, adding 3 gives 18 and stops; adding 8
        // fills it to 20 and leaves 3.
        for (PackItem packItem : sameTypeItems) {
            int originalRestCount = restCount;
            int canAddCount = maxOverlay - packItem.itemCount;
            if (canAddCount == 0) {
                continue;
            }
            restCount -= canAddCount;

            itemList.add(packItem);

            if (restCount <= 0) {
                packItem.itemCount += originalRestCount;
                break;
            } else {
                packItem.itemCount = maxOverlay;
            }
        }

        // Opens one stack per maxOverlay units left; sort and refresh run inside the loop so the
        // next getEmptyIndex sees the slot just taken. With 3 left, restCount becomes -17 and the
        // stack gets the 3.
        while (restCount > 0) {
            int originalRestCount = restCount;
            restCount -= maxOverlay;

            PackItem packItem = createPackItem();
            packItem.backpack = this;
            packItem.bindType = beAddPackItem.bindType;
            packItem.itemId = beAddPackItem.itemId;
            packItem.expiredTime = beAddPackItem.expiredTime;
            packItem.itemIndex = getEmptyIndex();
            // uniqueId 0 marks the new stack as stackable for the uniqueId > 0 checks.
            packItem.uniqueId = 0;

            allItems.add(packItem);
            sort();
            refresh();
            itemList.add(packItem);

            if (restCount <= 0) {
                packItem.itemCount = originalRestCount;
                break;
            } else {
                packItem.itemCount = maxOverlay;
            }
        }

        refresh();
        // One event covers every stack touched, both topped-up and new.
        evtmsg(itemList, null);
        return itemList;
    }

    private synchronized List<PackItem> overlayAddWithPolicy(PackItem beAddPackItem, List<PackItem> overlayList) {
        GeneralItem item = beAddPackItem.getItem();
        int maxOverlay = item.getMaxOverlay();

        List<PackItem> sameTypeItems = findAllByItem(beAddPackItem.itemId,
                beAddPackItem.bindType);

        //除去可用空间以后的数量
        int restCount = beAddPackItem.itemCount;
        List<PackItem> itemList = new ArrayList<PackItem>();
        for (PackItem packItem : sameTypeItems) {
            int originalRestCount = restCount;
            int canAddCount = maxOverlay - packItem.itemCount;
            if (canAddCount == 0) {
                continue;
            }
            restCount -= canAddCount;

            itemList.add(packItem);

            if (restCount <= 0) {
                packItem.itemCount += originalRestCount;
                break;
            } else {
                packItem.itemCount = maxOverlay;
            }
        }

        // Free slots are counted once, after topping up, and each new stack uses one, so the new
        // stacks never outnumber the free slots.
        int emptyCount = getEmptyCount();

        while (restCount > 0 && emptyCount > 0) {
            int originalRestCount = restCount;
            restCount -= maxOverlay;
            emptyCount -= 1;

            PackItem packItem = createPackItem();
            packItem.backpack = this;
            packItem.bindType = beAddPackItem.bindType;
            packItem.itemId = beAddPackItem.itemId;
            packItem.expiredTime = beAddPackItem.expiredTime;
            packItem.itemIndex = getEmptyIndex();
            packItem.uniqueId = 0;

            allItems.add(packItem);
            sort();
            refresh();
            itemList.add(packItem);

            if (restCount <= 0) {
                packItem.itemCount = originalRestCount;
                break;
            } else {
                packItem.itemCount = maxOverlay;
            }
        }

        refresh();
        // evtmsg runs even when nothing was placed, with an empty list.
        evtmsg(itemList, null);
        if (restCount > 0) {
            // The rest is written back onto the caller's object, and that object becomes the
            // leftover entry in overlayList.
            beAddPackItem.itemCount = restCount;
            overlayList.add(beAddPackItem);
        }
        return itemList;
    }


}
