/*
 * Holds one shortcut-bar entry: a fixed key with a type and value that can be replaced in place.
 * ShortcutTest expects an update to an existing key to overwrite both. ShortcutDto copies all
 * three fields.
 */
package cn.callera.player.model;

/**
 * 快捷栏中的一项：按键key上放着type类型、值为value的东西。
 */
public class Shortcut {
    private int key;
    private int type;
    private int value;

    public Shortcut(int key, int type, int value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
