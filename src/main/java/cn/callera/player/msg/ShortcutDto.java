/*
 * Read-only copy of a Shortcut's key, type and value taken at construction, sent in ShortcutList
 * replies; later changes to the Shortcut are not reflected.
 */
package cn.callera.player.msg;

import cn.callera.player.model.Shortcut;

public class ShortcutDto {
    private int key;
    private int type;
    private int value;

    public ShortcutDto(Shortcut shortcut) {
        this.key = shortcut.getKey();
        this.type = shortcut.getType();
        this.value = shortcut.getValue();
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
