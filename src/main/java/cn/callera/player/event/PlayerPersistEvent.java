/*
 * Marker event with no fields of its own; its type alone signals persistence.
 */
package cn.callera.player.event;

public class PlayerPersistEvent extends PlayerEvent {

}
