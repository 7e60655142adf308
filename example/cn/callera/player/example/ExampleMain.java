/*
 * Drives the example game from outside: it starts the Spring context and runs a fixed list of
 * steps, each as a request of session 0, 1 or 2, then closes the context. A step sets the current
 * session, runs its action, prints the result or the GeneralException code, and then prints only
 * the messages each session received since the previous step. It relies on the ConnectorManager
 * recording every message sent per session. The enter method is also the login routine
 * PlayerTestBase reuses.
 */
package cn.callera.player.example;

import cn.callera.broadcast.BroadcastMessage;
import cn.callera.broadcast.RequestUtils;
import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.model.GeneralException;
import cn.callera.player.data.GeneralItem;
import cn.callera.player.event.PlayerEvent;
import cn.callera.player.event.PlayerLoginEvent;
import cn.callera.player.event.PlayerEventListener;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.ChannelTalkRule.ChannelType;
import cn.callera.player.model.PackItem;
import cn.callera.player.model.Player;
import cn.callera.player.model.Shortcut;
import cn.callera.player.msg.BackpackDto;
import cn.callera.player.msg.ChannelTalk;
import cn.callera.player.msg.PackItemDto;
import cn.callera.player.msg.PackItemNotify;
import cn.callera.player.msg.ShortcutDto;
import cn.callera.player.msg.ShortcutList;
import cn.callera.player.service.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the game's part in one pass: two players log in, get items, and make requests of the
 * controller; every result and every message a session was sent is printed.
 */
public class ExampleMain {
	/**
	 * Static so that step can read what each session was sent without taking it as a parameter.
	 */
	private static ConnectorManager connector;
	/**
	 * Maps a session id to how many of its sent messages have been printed so far. With 3 messages
	 * printed for session 1 and 5 now recorded, the next step prints only entries 3 and 4.
	 */
	private static final Map<Integer, Integer> printed = new HashMap<Integer, Integer>();

	public static void main(String[] args) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		@SuppressWarnings("unchecked")
		PlayerManager<Player> playerManager = context.getBean(PlayerManager.class);
		ExamplePlayerController controller = context.getBean(ExamplePlayerController.class);
		connector = context.getBean(ConnectorManager.class);
		// Looked up only after the context exists, because the operation types are loaded in
		// ExampleConfig's PostConstruct method.
		ItemOpType grant = ItemOpType.get(ExampleConfig.GameItemOpTypes.ITEM_GRANT);

		step("alice and bob log in", 0, () -> {
			enter(playerManager, 1, 101L, "alice", "Alice", 10);
			enter(playerManager, 2, 102L, "bob", "Bob", 10);
			return null;
		});
		// Taken after the login step because enter gives the player a new backpack.
		Backpack backpack = playerManager.getOnlinePlayerById(101L).getBackpack();
		// With the potion limit of 20, 25 potions become two stacks of 20 and 5. Each sword then
		// takes a slot of its own, and the unique one also carries id 9001.
		step("grant alice 25 potions, a sword, a unique sword", 0, () -> {
			GeneralItem.get(ExampleConfig.POTION).beOverlayOwned(backpack, 25, grant, "example");
			GeneralItem.get(ExampleConfig.SWORD).beOverlayOwned(backpack, 1, grant, "example");
			GeneralItem.get(ExampleConfig.SWORD).beUniqueOwned(backpack, 9001L, grant, "example");
			return null;
		});
		step("backpack", 1, () -> controller.backpack());
		// Slot 5 is empty, so 5 of the 20 potions in slot 0 split off into it.
		step("move 5 potions from slot 0 to slot 5", 1, () -> {
			controller.move(0, 5, 5);
			return null;
		});
		step("drop slot 2", 1, () -> {
			controller.drop(2);
			return null;
		});
		step("talk to the world channel", 1, () -> {
			controller.talk(null, ChannelType.WorldChannel.ordinal(), "hello world");
			return null;
		});
		// A second world message straight after the first is refused; TalkTest expects
		// TALK_TOO_FAST, which this step prints as an error code.
		step("talk to the world channel again at once", 1, () -> {
			controller.talk(null, ChannelType.WorldChannel.ordinal(), "hello again");
			return null;
		});
		// Runs as session 2, so bob is the speaker; "101" is alice's player id, and "cheat" is one
		// of the configured keywords.
		step("bob talks to alice", 2, () -> {
			controller.talkToPlayer("101", "no cheat please");
			return null;
		});
		step("update shortcuts 1 and 2", 1, () -> {
			controller.updateShortcut(1, 1, 1001);
			controller.updateShortcut(2, 1, 2001);
			return null;
		});
		step("shortcuts", 1, () -> controller.shortcuts());
		// The same player id and account on a new session replace alice's session 1 player.
		step("alice logs in again on session 3", 0, () -> {
			enter(playerManager, 3, 101L, "alice", "Alice", 10);
			Thread.sleep(700); // DuplicateLoginNotify is delivered after 500 ms
			return null;
		});
		step("bob's connection drops", 0, () -> {
			playerManager.onDisconnect(2);
			return null;
		});
		// Returns the player registered on session 3, because the duplicate login replaced the
		// first one.
		Player alice = playerManager.getOnlinePlayerByAccount("alice");
		System.out.println("online: " + playerManager.getOnlineCount() + ", alice on session "
				+ alice.getSessionId() + ", bob " + playerManager.getOnlinePlayerById(102L)
				+ "; item operations are in logs/item.log");
		context.close();
		// Printed after close to show that destroying the manager disconnected the player still
		// online.
		System.out.println("after shutdown alice is connected: " + alice.isConnected());
	}

	/**
	 * What the game does when an account logs in on a session: register, load the player's data,
	 * log in.
	 */
	public static Player enter(PlayerManager<Player> playerManager, int sid, long id, String accountId, String nickname, int grade) {
		// Registering comes first so the player exists in the manager; data is then filled in and
		// login is called last.
		Player player = playerManager.registerPlayer(sid, id, accountId);
		// The backpack's first argument is the player id cut to int, so its item log lines show
		// 101 in that field. PlayerTestBase.emptyBackpack passes 1 instead.
		player.setBackpack(new Backpack((int) id, id, 10, new ArrayList<PackItem>()));
		player.setShortcuts(new ArrayList<Shortcut>());
		player.grade = grade;
		player.nickname = nickname;
		// Added before login so the listener receives this login's PlayerLoginEvent.
		player.addEventListener(PlayerLoginEvent.class, new PlayerEventListener() {
			public void onEvent(PlayerEvent event) {
				System.out.println("  event: " + event.getDispatcher().nickname + " logged in");
			}
		});
		player.login();
		return player;
	}

	/**
	 * Lets a step return a reply to print and lets an action sleep without wrapping
	 * InterruptedException.
	 */
	private interface Request {
		Object run() throws InterruptedException;
	}

	/**
	 * Runs the action, as a request of session sid when sid is above 0 and then prints its result,
	 * prints a GeneralException as its code, then what each session was sent since the last step.
	 */
	private static void step(String title, int sid, Request action) {
		System.out.println("== " + title);
		// Set even for session 0, so controller calls in a non-request step do not act as the
		// previous step's session.
		RequestUtils.setCurrentSid(sid);
		try {
			Object result = action.run();
			// Results are printed only for request steps; session 0 steps return null.
			if (sid > 0) {
				System.out.println("  result: " + (result == null ? "ok" : describe(result)));
			}
		} catch (GeneralException e) {
			System.out.println("  error code " + e.getCode());
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the caught exception cleared.
			Thread.currentThread().interrupt();
		}
		// Sessions 1 to 3 are the only ones main ever uses.
		for (int session = 1; session <= 3; session++) {
			List<BroadcastMessage> sent = connector.getSent(session);
			Integer from = printed.get(session);
			// A session seen for the first time starts from message 0.
			for (int i = from == null ? 0 : from; i < sent.size(); i++) {
				System.out.println("  session " + session + " was sent " + describe(sent.get(i)));
			}
			printed.put(session, sent.size());
		}
	}

	/**
	 * Known message types are spelled out field by field; any other type prints only its simple
	 * class name.
	 */
	private static String describe(Object message) {
		String name = message.getClass().getSimpleName();
		if (message instanceof PackItemNotify) {
			PackItemNotify notify = (PackItemNotify) message;
			return name + " update " + describe(notify.getUpdateItems()) + " delete " + Arrays.toString(notify.getDeleteItems());
		}
		if (message instanceof BackpackDto) {
			BackpackDto dto = (BackpackDto) message;
			return name + " capability " + dto.getCapability() + " " + describe(dto.getDtos());
		}
		if (message instanceof ChannelTalk) {
			ChannelTalk talk = (ChannelTalk) message;
			return name + " from " + talk.getSayerNickname() + "(" + talk.getSayerId() + ") to " + talk.getListenerId()
					+ " channel " + talk.getChannelType() + ": " + talk.getMessage();
		}
		if (message instanceof ShortcutList) {
			StringBuilder sb = new StringBuilder(name);
			for (ShortcutDto dto : ((ShortcutList) message).getShortcuts()) {
				sb.append(" key ").append(dto.getKey()).append("=").append(dto.getType()).append(":").append(dto.getValue());
			}
			return sb.toString();
		}
		return name;
	}

	private static String describe(PackItemDto[] dtos) {
		// A notify with no updates or deletes can hold null arrays, which print as "null".
		if (dtos == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (PackItemDto dto : dtos) {
			// The separator is added only once the builder holds more than the opening "[". A
			// unique id appears only when it is above 0.
			sb.append(sb.length() > 1 ? ", " : "").append("slot ").append(dto.getItemIndex()).append(": ").append(dto.getItemId())
					.append(" x").append(dto.getItemCount()).append(dto.getUniqueId() > 0 ? " #" + dto.getUniqueId() : "");
		}
		return sb.append("]").toString();
	}
}
