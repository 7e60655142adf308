/*
 * Sets up the example game's Spring context by scanning the service package for components and
 * declaring the broadcast, Spring-utility, player-manager and controller beans. After construction
 * it fills the static data the game needs. POTION and SWORD are item ids registered with stack
 * limits of 20 and 1. GameItemOpTypes adds item operation 100, loaded from its annotation after
 * the library's PlayerItemOpTypes. ExampleMain and PlayerTestBase both start a context from this
 * class, so these ids, operation 100 and the talk keywords are fixtures they share.
 */
package cn.callera.player.example;

import cn.callera.broadcast.ChannelManager;
import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.data.DataFile;
import cn.callera.commons.data.DataProperties;
import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.data.StaticDataManager;
import cn.callera.commons.utils.SpringUtils;
import cn.callera.commons.utils.ValidatorUtils;
import cn.callera.player.data.GeneralItem;
import cn.callera.player.model.PlayerItemOpTypes;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The game's Spring configuration: the framework's beans, the library's ChannelTalkRuleManager,
 * the game's PlayerManager and controller, and the game's static data.
 */
@Configuration
@ComponentScan("cn.callera.player.service")
public class ExampleConfig {
	/** 可堆叠的药水，每格20个 */
	public static final int POTION = 1001;
	/** 不可堆叠的剑 */
	public static final int SWORD = 2001;

	/**
	 * The game's own item operations.
	 */
	@DataFile("ItemOpType_example.csv")
	public static class GameItemOpTypes {
		@DataProperties("operation:1,name:奖励")
		public static final int ITEM_GRANT = 100;
	}

	/**
	 * Runs once the configuration bean is built, so the items, operation types and keywords are in
	 * place before main or a test looks them up. TalkTest relies on both keywords: "badword" is
	 * rejected and "cheat" is masked.
	 */
	@PostConstruct
	public void loadStaticData() {
		StaticDataManager.getInstance().put(GeneralItem.class, POTION, new ExampleItem(POTION, "potion", 20));
		StaticDataManager.getInstance().put(GeneralItem.class, SWORD, new ExampleItem(SWORD, "sword", 1));
		ItemOpType.load(PlayerItemOpTypes.class);
		ItemOpType.load(GameItemOpTypes.class);
		ValidatorUtils.setTalkKeywords("badword", "cheat");
	}

	@Bean
	public ChannelManager channelManager() {
		return new ChannelManager();
	}

	@Bean
	public ConnectorManager connectorManager() {
		return new ConnectorManager();
	}

	@Bean
	public SpringUtils springUtils() {
		return new SpringUtils();
	}

	/**
	 * Spring calls the manager's destroy method when the context closes; SessionTest and
	 * ExampleMain expect every player left online to be disconnected by then.
	 */
	@Bean(destroyMethod = "destroy")
	public ExamplePlayerManager playerManager() {
		return new ExamplePlayerManager();
	}

	@Bean
	public ExamplePlayerController playerController() {
		return new ExamplePlayerController();
	}
}
