/*
 * Binding states of an item; Backpack stacks only items that share one.
 */
package cn.callera.player.model;

public enum BindType {
    /**
     * 非绑定
     */
    Unbind,
    /**
     * 绑定
     */
    Bind,
    /**
     * 使用后绑定
     */
    UseBind
}
