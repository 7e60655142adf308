/*
 * Response listing shortcuts, each wrapped in a ShortcutDto in list order.
 */
package cn.callera.player.msg;

import cn.callera.broadcast.GeneralResponse;
import cn.callera.player.model.Shortcut;

import java.util.List;

public class ShortcutList  extends GeneralResponse{
    private ShortcutDto[] shortcuts;

    public ShortcutList() {
        super();
    }

    /**
     * Unlike the no-arg form, this one needs a non-null list, since ss.size() is read with no null
     * check.
     */
    public ShortcutList(List<Shortcut> ss) {
        shortcuts  = new ShortcutDto[ss.size()];
        for (int i = 0; i < ss.size(); i++) {
            shortcuts[i] = new ShortcutDto(ss.get(i));
        }
    }

    public ShortcutDto[] getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(ShortcutDto[] shortcuts) {
        this.shortcuts = shortcuts;
    }
    
    
    
}
