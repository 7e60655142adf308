/*
 * Empty broadcast message, delivered to a session that a duplicate login pushes out.
 */
package cn.callera.player.msg;

import cn.callera.broadcast.BroadcastMessage;

public class DuplicateLoginNotify implements BroadcastMessage{
}
