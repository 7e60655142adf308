/*
 * Gives each test a fresh example game: it starts a new Spring context from ExampleConfig, logs in
 * alice on session 1 (id 101) and bob on session 2 (id 102) with ten-slot backpacks, and makes
 * controller calls run as alice's. The context is closed after every test. Helpers build backpacks
 * and stacks, grant items with operation 100, and read results back as strings, sent messages and
 * item.log lines.
 */
package cn.callera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.callera.broadcast.RequestUtils;
import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.model.GeneralException;
import cn.callera.player.data.GeneralItem;
import cn.callera.player.example.ExampleConfig;
import cn.callera.player.example.ExampleMain;
import cn.callera.player.example.ExamplePlayerController;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.BindType;
import cn.callera.player.model.PackItem;
import cn.callera.player.model.Player;
import cn.callera.player.service.PlayerManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the example game's Spring configuration with two logged-in players, alice (session 1,
 * id 101) and bob (session 2, id 102), each with a backpack of 10 slots; requests run as alice's.
 */
public abstract class PlayerTestBase {
	protected static final int POTION = ExampleConfig.POTION;
	protected static final int SWORD = ExampleConfig.SWORD;

	protected AnnotationConfigApplicationContext context;
	protected PlayerManager<Player> playerManager;
	protected ExamplePlayerController controller;
	protected ConnectorManager connector;
	protected ItemOpType grant;
	protected Player alice;
	protected Player bob;
	private File logDir;

	@Before
	@SuppressWarnings("unchecked")
	public void start() throws IOException {
		// A new temporary directory per test keeps each test's item log separate. The property is
		// set before the context is created, and itemLog reads item.log from this same directory.
		logDir = Files.createTempDirectory("logs").toFile();
		System.setProperty("callera.log.dir", logDir.getPath());
		context = new AnnotationConfigApplicationContext(ExampleConfig.class);
		playerManager = context.getBean(PlayerManager.class);
		controller = context.getBean(ExamplePlayerController.class);
		connector = context.getBean(ConnectorManager.class);
		grant = ItemOpType.get(ExampleConfig.GameItemOpTypes.ITEM_GRANT);
		alice = enter(1, 101L, "alice");
		bob = enter(2, 102L, "bob");
		// Set last so that every controller call in a test acts for alice unless the test changes
		// it.
		RequestUtils.setCurrentSid(1);
	}

	@After
	public void stop() {
		context.close();
	}

	/**
	 * The nickname equals the account id and the grade is 10, as passed to ExampleMain.enter.
	 */
	protected Player enter(int sid, long id, String accountId) {
		return ExampleMain.enter(playerManager, sid, id, accountId, accountId, 10);
	}

	/** Gives alice a new empty backpack of this capability. */
	protected Backpack emptyBackpack(int capability) {
		// The backpack's first argument is 1 here rather than the 101 used by enter, so its item
		// log lines differ in that field.
		alice.setBackpack(new Backpack(1, 101L, capability, new ArrayList<PackItem>()));
		return alice.getBackpack();
	}

	/** A new stack for alice's backpack, not added yet. */
	protected PackItem packItem(int itemId, long uniqueId, int count) {
		// The stack is built for alice's current backpack, so a test that replaces the backpack
		// should call this afterwards.
		return GeneralItem.get(itemId).createPackItem(alice.getBackpack(), uniqueId, BindType.Unbind, count);
	}

	protected void grant(int itemId, int count) {
		// Always grants to alice's current backpack with reason "test".
		GeneralItem.get(itemId).beOverlayOwned(alice.getBackpack(), count, grant, "test");
	}

	/** Alice's stacks in the order of allItems, as "index:itemIdxcount". */
	protected String slots() {
		return alice.getBackpack().allItems.stream().map(item -> item.itemIndex + ":" + item.itemId + "x" + item.itemCount)
				.collect(Collectors.joining(","));
	}

	protected <T> List<T> sent(Player player, Class<T> type) {
		// Includes every message of that type recorded for the player's session since this test's
		// context started.
		return connector.getSent(player.getSessionId()).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The lines of item.log, each without its first field, the request's identity. */
	protected List<String> itemLog() throws IOException {
		// indexOf returns -1 for a line without '|', so such a line is kept whole.
		return Files.readAllLines(new File(logDir, "item.log").toPath(), StandardCharsets.UTF_8).stream()
				.map(line -> line.substring(line.indexOf('|') + 1)).collect(Collectors.toList());
	}

	/**
	 * The AssertionError from fail is not a GeneralException, so a call that succeeds still fails
	 * the test; a wrong code fails through assertEquals.
	 */
	protected static void assertError(int code, Runnable action) {
		try {
			action.run();
			fail("expected error " + code);
		} catch (GeneralException e) {
			assertEquals(code, e.getCode());
		}
	}
}
