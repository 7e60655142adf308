/*
 * Checks the session side of the player manager: registering and logging in, disconnecting, a
 * second login of the same account, and per-class event listeners. Each case looks players up by
 * session, id and account, and reads channel membership through the TMP_STATE_HAS_JOIN_CHANNELS
 * state. Delivery is checked through system or world channel broadcasts recorded by the connector.
 */
package cn.callera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.callera.commons.event.GeneralEventListener;
import cn.callera.player.event.PlayerActionEvent;
import cn.callera.player.event.PlayerEvent;
import cn.callera.player.event.PlayerGradeEvent;
import cn.callera.player.event.PlayerLoginEvent;
import cn.callera.player.event.PlayerLogoutEvent;
import cn.callera.player.model.Player;
import cn.callera.player.msg.DuplicateLoginNotify;
import cn.callera.player.service.ChannelTalkRuleManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SessionTest extends PlayerTestBase {
	/**
	 * JUnit builds a new instance for each test, so this list starts empty every time.
	 */
	private final List<PlayerEvent> events = new ArrayList<PlayerEvent>();

	@Test
	public void registerAndLogin() {
		// Carol is registered directly rather than through enter, so the test sees login's own
		// effects: the three lookups, joining the world and system channels, and one login event.
		Player carol = playerManager.registerPlayer(3, 103L, "carol");
		carol.addEventListener(PlayerLoginEvent.class, events::add);
		carol.login();

		assertSame(carol, playerManager.getPlayer(3));
		assertSame(carol, playerManager.getOnlinePlayerById(103L));
		assertSame(carol, playerManager.getOnlinePlayerByAccount("carol"));
		assertEquals("WorldChannel,SystemChannel", carol.getTmpState(Player.TMP_STATE_HAS_JOIN_CHANNELS));
		ChannelTalkRuleManager.SYSTEM_CHANNEL.broadcast(new DuplicateLoginNotify());
		assertEquals(1, sent(carol, DuplicateLoginNotify.class).size());
		assertEquals(1, events.size());
		assertSame(carol, events.get(0).getDispatcher());
	}

	@Test
	public void disconnectLogsOutAndUnregisters() {
		bob.addEventListener(PlayerLogoutEvent.class, events::add);
		// Expects a single logout event, no channels left, no world broadcast received, and bob
		// gone from every lookup, leaving only alice online.
		playerManager.onDisconnect(2);

		assertEquals(1, events.size());
		assertFalse(bob.isConnected());
		assertEquals("", bob.getTmpState(Player.TMP_STATE_HAS_JOIN_CHANNELS));
		ChannelTalkRuleManager.WORLD_CHANNEL.broadcast(new DuplicateLoginNotify());
		assertEquals(0, sent(bob, DuplicateLoginNotify.class).size());
		assertEquals(1, playerManager.getOnlineCount());
		assertNull(playerManager.getPlayer(2));
		assertNull(playerManager.getOnlinePlayerById(102L));
		assertNull(playerManager.getOnlinePlayerByAccount("bob"));
		assertFalse(playerManager.containPlayer(102L) || playerManager.containAccount("bob"));
		// Closing the context disconnects alice too.
		context.close();
		assertFalse(alice.isConnected());
	}

	@Test
	public void duplicateLoginReplacesTheFirstSession() throws InterruptedException {
		// Logs alice in again on session 3; the wait is longer than the notify delay ExampleMain
		// allows for. The first session is then disconnected and unregistered. The two online
		// players are bob and the new alice.
		Player again = enter(3, 101L, "alice");
		Thread.sleep(800);

		assertEquals(1, sent(alice, DuplicateLoginNotify.class).size());
		assertFalse(alice.isConnected());
		assertNull(playerManager.getPlayer(1));
		assertSame(again, playerManager.getOnlinePlayerById(101L));
		assertSame(again, playerManager.getOnlinePlayerByAccount("alice"));
		assertEquals(2, playerManager.getOnlineCount());
	}

	@Test
	public void listenersGetOnlyTheirEventClass() {
		GeneralEventListener<PlayerEvent> listener = events::add;
		alice.addEventListener(PlayerGradeEvent.class, listener);
		PlayerGradeEvent gradeEvent = new PlayerGradeEvent(11, 10);

		// dispatchEvent returns true only when a listener for that event class received it, so the
		// action event returns false.
		assertTrue(alice.dispatchEvent(gradeEvent));
		assertFalse(alice.dispatchEvent(new PlayerActionEvent("jump")));
		assertEquals(1, events.size());
		assertSame(gradeEvent, events.get(0));

		// After removal, dispatching the same event class reaches no one and returns false.
		assertTrue(alice.removeEventListener(PlayerGradeEvent.class, listener));
		assertFalse(alice.dispatchEvent(new PlayerGradeEvent(12)));
		assertEquals(1, events.size());
	}
}
