/*
 * Narrows GeneralEventListener to PlayerEvent and its subclasses.
 */
package cn.callera.player.event;

import cn.callera.commons.event.GeneralEventListener;

public interface PlayerEventListener extends GeneralEventListener<PlayerEvent> {

}
