/*
 * Checks the controller's talk requests as alice against the channel rules, reading what each
 * player's session received. World talk reaches everyone, room talk reaches only players who
 * joined the room, and private talk reaches only the listener. The rules refuse by channel, rate,
 * length, keyword and level. WORLD and ROOM are the channel enum ordinals that the requests take
 * as their channel type.
 */
package cn.callera.player;

import static org.junit.Assert.assertEquals;

import cn.callera.broadcast.RequestUtils;
import cn.callera.commons.utils.ValidatorUtils;
import cn.callera.player.model.ChannelTalkRule;
import cn.callera.player.model.ChannelTalkRule.ChannelType;
import cn.callera.player.model.Player;
import cn.callera.player.model.PlayerErrorCodes;
import cn.callera.player.msg.ChannelTalk;
import cn.callera.player.service.ChannelTalkRuleManager;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class TalkTest extends PlayerTestBase {
	private static final int WORLD = ChannelType.WorldChannel.ordinal();
	private static final int ROOM = ChannelType.CurrentChannel.ordinal();

	@Test
	public void worldTalkReachesEveryLoggedInPlayer() {
		// A null target with WORLD sends to the world channel, and the speaker receives the
		// message too.
		controller.talk(null, WORLD, "hello");
		for (Player player : new Player[] { alice, bob }) {
			ChannelTalk talk = sent(player, ChannelTalk.class).get(0);
			assertEquals("hello", talk.getMessage());
			assertEquals(101L, talk.getSayerId());
			assertEquals(WORLD, talk.getChannelType());
		}
	}

	@Test
	public void roomTalkReachesOnlyTheRoom() {
		// Only alice and carol join room1, and alice's copy of her own line is the one message she
		// gets.
		Player carol = enter(3, 103L, "carol");
		enterRoom(alice);
		enterRoom(carol);
		controller.talkToChannel(ROOM, "hi room");

		assertEquals("hi room", sent(carol, ChannelTalk.class).get(0).getMessage());
		assertEquals(1, sent(alice, ChannelTalk.class).size());
		assertEquals(0, sent(bob, ChannelTalk.class).size());
	}

	@Test
	public void privateTalkReachesOnlyTheListener() {
		// With target "102" the message goes only to bob, even with WORLD given. Through
		// talkToPlayer the keyword "cheat" arrives masked.
		controller.talk("102", WORLD, "psst");
		controller.talkToPlayer("102", "no cheat");

		assertEquals(0, sent(alice, ChannelTalk.class).size());
		ChannelTalk talk = sent(bob, ChannelTalk.class).get(0);
		assertEquals(102L, talk.getListenerId());
		assertEquals("psst", talk.getMessage());
		assertEquals("no *****", sent(bob, ChannelTalk.class).get(1).getMessage());
		assertEquals(-1, sent(bob, ChannelTalk.class).get(1).getChannelType());
	}

	@Test
	public void talkTooFastIsPerChannel() {
		enterRoom(alice);
		// The rate limit is kept per channel: a second world line fails through both request
		// methods, while the room line still goes through, giving two messages in all.
		controller.talk(null, WORLD, "one");
		assertError(PlayerErrorCodes.TALK_TOO_FAST, () -> controller.talk(null, WORLD, "two"));
		assertError(PlayerErrorCodes.TALK_TOO_FAST, () -> controller.talkToChannel(WORLD, "two"));
		controller.talk(null, ROOM, "three");
		assertEquals(2, sent(alice, ChannelTalk.class).size());
	}

	@Test
	public void talkRulesRefuse() {
		// System and union channels are not open to players, and room talk needs the current-room
		// state. Empty text and 141 characters fail the length check, and "badword" fails the
		// keyword check. A replacement world rule then makes alice, at grade 10, fail the level
		// check, and bob receives nothing throughout.
		assertError(PlayerErrorCodes.NOT_ALLOW_PUBLIC, () -> controller.talk(null, ChannelType.SystemChannel.ordinal(), "hi"));
		assertError(PlayerErrorCodes.NOT_ALLOW_PUBLIC, () -> controller.talk(null, ChannelType.UnionChannel.ordinal(), "hi"));
		assertError(PlayerErrorCodes.NOT_ALLOW_PUBLIC, () -> controller.talk(null, ROOM, "not in a room"));
		assertError(ValidatorUtils.LENGTH_ILLEGAL, () -> controller.talk(null, WORLD, ""));
		assertError(ValidatorUtils.LENGTH_ILLEGAL, () -> controller.talk(null, WORLD, StringUtils.repeat("x", 141)));
		assertError(ValidatorUtils.KEYWORD_ILLEGAL, () -> controller.talk(null, WORLD, "a badword"));
		context.getBean(ChannelTalkRuleManager.class).addChannelRule(
				new ChannelTalkRule(ChannelTalkRuleManager.WORLD_CHANNEL, ChannelType.WorldChannel, true, 11, 0, 140));
		assertError(PlayerErrorCodes.LEVEL_LIMIT, () -> controller.talk(null, WORLD, "hi"));
		assertEquals(0, sent(bob, ChannelTalk.class).size());
	}

	@Test
	public void talkToUnknownOrOfflinePlayerFails() {
		// An unknown id gives PLAYER_NULL, while a known player who has disconnected gives
		// PLAYER_NOT_ONLINE.
		assertError(PlayerErrorCodes.PLAYER_NULL, () -> controller.talk("999", WORLD, "hi"));
		playerManager.onDisconnect(2);
		assertError(PlayerErrorCodes.PLAYER_NOT_ONLINE, () -> controller.talkToPlayer("102", "hi"));
	}

	/** What the game does when a player enters room1. */
	private void enterRoom(Player player) {
		// The room state is set before joining; roomTalkReachesOnlyTheRoom expects the state and
		// the membership together to deliver room talk.
		player.addTmpState(Player.TMP_STATE_CURRENT_ROOM_CHANNEL, "room1");
		player.joinChannel("room1");
	}
}
