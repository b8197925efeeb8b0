/*
 * Loads the plugin's configuration, builds every manager, GUI and listener, and registers its
 * commands when it is enabled. Construction order follows the constructor arguments:
 * MessageService and the economy and shards managers come first, because most later objects take
 * them as arguments. Vault is optional; when it is present, a provider wrapping EconomyManager is
 * published to the services manager. A repeating async task saves the data managers every five
 * minutes, and onDisable stops the running subsystems before saving them all one last time.
 * reloadPlugin re-reads the config and refreshes the subsystems that cache config-driven values.
 */
package me.pelvora.core;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import me.pelvora.core.afk.AfkListener;
import me.pelvora.core.afk.AfkManager;
import me.pelvora.core.amethyst.AmethystToolsListener;
import me.pelvora.core.bounty.BountiesCommand;
import me.pelvora.core.bounty.BountyCommand;
import me.pelvora.core.bounty.BountyGUI;
import me.pelvora.core.bounty.BountyListener;
import me.pelvora.core.bounty.BountyManager;
import me.pelvora.core.chat.HoverStatsListener;
import me.pelvora.core.clearlag.ClearLagManager;
import me.pelvora.core.client.ClientRegistry;
import me.pelvora.core.client.ClientWaypointManager;
import me.pelvora.core.crystal.FastCrystalListener;
import me.pelvora.core.database.DatabaseManager;
import me.pelvora.core.economy.BalanceCommand;
import me.pelvora.core.economy.EcoCommand;
import me.pelvora.core.economy.EconomyManager;
import me.pelvora.core.economy.VerseEconomy;
import me.pelvora.core.enderchest.EnderChestGUI;
import me.pelvora.core.enderchest.EnderChestManager;
import me.pelvora.core.home.HomeCommand;
import me.pelvora.core.home.HomeGUI;
import me.pelvora.core.home.HomeManager;
import me.pelvora.core.home.TeleportManager;
import me.pelvora.core.keyall.KeyallCommand;
import me.pelvora.core.leaderboard.LeaderboardCommand;
import me.pelvora.core.leaderboard.LeaderboardGUI;
import me.pelvora.core.leaderboard.LeaderboardManager;
import me.pelvora.core.media.MediaGUI;
import me.pelvora.core.menu.ConfigMenuGUI;
import me.pelvora.core.placeholder.VersePlaceholders;
import me.pelvora.core.profile.ProfileGUI;
import me.pelvora.core.rtp.PortalListener;
import me.pelvora.core.rtp.RtpManager;
import me.pelvora.core.scoreboard.KeyallManager;
import me.pelvora.core.scoreboard.VerseBoardManager;
import me.pelvora.core.sell.SellCommand;
import me.pelvora.core.sell.SellGUI;
import me.pelvora.core.sell.SellHistoryManager;
import me.pelvora.core.sell.SellManager;
import me.pelvora.core.settings.SettingsCommand;
import me.pelvora.core.settings.SettingsGUI;
import me.pelvora.core.settings.SettingsListener;
import me.pelvora.core.settings.SettingsManager;
import me.pelvora.core.shards.ShardsCommand;
import me.pelvora.core.shards.ShardsManager;
import me.pelvora.core.shop.ShopCommand;
import me.pelvora.core.shop.ShopGUI;
import me.pelvora.core.shop.ShopManager;
import me.pelvora.core.social.MsgCommand;
import me.pelvora.core.stats.StatsListener;
import me.pelvora.core.stats.StatsManager;
import me.pelvora.core.tablist.TablistManager;
import me.pelvora.core.team.TeamListener;
import me.pelvora.core.team.TeamMetaManager;
import me.pelvora.core.team.TeamSettingsGUI;
import me.pelvora.core.trade.TradeGUI;
import me.pelvora.core.warp.WarpManager;
import me.pelvora.core.warp.WarpsGUI;
import me.pelvora.core.worth.WorthCalculator;
import me.pelvora.core.worth.WorthCommand;
import me.pelvora.core.worth.WorthGUI;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * VerseCore main plugin class.
 *
 * All managers, GUIs and listeners are instantiated and registered here.
 * Commands are registered via the Paper Lifecycle Event API (COMMANDS).
 */
public final class VerseCore extends JavaPlugin {

    /**
     * One shared MiniMessage instance parses the tagged strings sent to the console in onEnable
     * and onDisable.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    // ── Shared services ───────────────────────────────────────────────────────
    private MessageService messages;

    // ── Data managers ─────────────────────────────────────────────────────────
    private EconomyManager      economyManager;
    /**
     * These fields are assigned in onEnable and read again by onDisable, reloadPlugin or the
     * accessors, so they cannot be locals like most GUIs.
     */
    private ShardsManager       shardsManager;
    /**
     * Stays null when Vault is absent or its registration fails, so it must never be used without
     * a null check.
     */
    private VerseEconomy        verseEconomy;
    private SettingsManager     settingsManager;
    private BountyManager       bountyManager;
    private SellManager         sellManager;
    private SellHistoryManager  sellHistoryManager;
    private HomeManager         homeManager;
    private WorthCalculator     worthCalculator;
    private WorthGUI            worthGUI;
    private ShopManager         shopManager;
    private AfkManager          afkManager;
    private StatsManager        statsManager;
    private KeyallManager       keyallManager;
    private VerseBoardManager   boardManager;
    private TablistManager      tablistManager;
    private LeaderboardManager  leaderboardManager;
    private DatabaseManager     databaseManager;
    private WarpManager         warpManager;
    private RtpManager          rtpManager;
    /**
     * Stays true after the first COMMANDS event, so the private-message listener is registered
     * only once across repeated command registrations.
     */
    private boolean             msgListenerRegistered;
    /**
     * Only assigned when clearlag.enabled is true, which is why onDisable checks it for null.
     */
    private ClearLagManager     clearLagManager;
    private EnderChestManager   enderChestManager;
    private TeamMetaManager     teamMetaManager;
    private ClientWaypointManager waypointManager;
    /**
     * Kept as a field only so reloadPlugin can call reload() on the same listener instance that
     * was registered.
     */
    private PortalListener      portalListener;

    // ── Scheduled tasks ───────────────────────────────────────────────────────
    private ScheduledTask  autoSaveTask;
    /**
     * Stays null when settings.update-checker is false.
     */
    private UpdateChecker  updateChecker;

    // =========================================================================

    @Override
    public void onEnable() {

        // ── Config & Messages ─────────────────────────────────────────────────
        getDataFolder().mkdirs();
        // Copies the bundled config.yml to the data folder only when no file exists there, so an
        // existing user file is left untouched and mergeConfigDefaults fills its gaps instead.
        saveDefaultConfig();
        // Must run before any getConfig() read below, such as clearlag.enabled and the waypoint
        // channel names, so that keys added in newer bundled defaults are already on disk and
        // loaded.
        mergeConfigDefaults();

        // Built before any manager because AfkManager, ClearLagManager, the GUIs and the commands
        // all receive this same instance.
        this.messages = new MessageService(this);

        // ── Data managers ─────────────────────────────────────────────────────
        this.databaseManager     = new DatabaseManager(this);
        // EconomyManager is created before the Vault bridge because VerseEconomy wraps it, and the
        // same balances then back both the internal commands and any Vault consumer.
        this.economyManager      = new EconomyManager(this);
        // ShardsManager follows immediately because AFK, board, tablist, leaderboard, profile,
        // trade, shop and placeholders all read shards.
        this.shardsManager       = new ShardsManager(this);

        // ── Vault economy bridge (optional) ───────────────────────────────────
        // Vault's presence is probed by name. If Vault is absent we log and skip.
        // If Vault IS present but net.milkbowl.vault.economy.Economy is missing
        // we catch the ClassNotFoundException and log an actionable error.
        boolean vaultPresent = getServer().getPluginManager().getPlugin("Vault") != null;
        // Vault is optional. Without it verseEconomy stays null, and EconomyManager serves only
        // this plugin's own commands and features.
        if (vaultPresent) {
            // Any failure in this block only logs an error and leaves verseEconomy null, so plugin
            // startup continues without the Vault bridge.
            try {
                // Force-load the Vault class so a missing class is caught here, not at
                // register() call time deep in the Bukkit service manager.
                Class.forName("net.milkbowl.vault.economy.Economy");
                // The provider delegates to the same EconomyManager instance, so there is only one
                // source of balances.
                this.verseEconomy = new VerseEconomy(this, economyManager);
                // At Highest priority, a Vault consumer asking the services manager for the
                // Economy provider is given this one ahead of providers registered at lower
                // priorities.
                getServer().getServicesManager().register(
                        Economy.class, verseEconomy, this, ServicePriority.Highest);
                // The success message is only logged after both construction and registration have
                // completed without throwing.
                getLogger().info("[VerseCore] Vault economy provider registered successfully.");
            } catch (ClassNotFoundException cnf) {
                // Reached when the Vault plugin is loaded but Class.forName cannot find the
                // Economy interface.
                getLogger().severe("[VerseCore] Vault plugin found but Economy class is missing! "
                        + "Please update Vault. Economy API will be unavailable.");
            } catch (Exception e) {
                // Catches any other error from constructing VerseEconomy or registering it, so
                // that error does not stop onEnable.
                getLogger().severe("[VerseCore] Failed to register Vault economy provider: "
                        + e.getMessage() + ". Economy API will be unavailable.");
            }
        } else {
            // Only a warning: the internal economy commands do not depend on Vault.
            getLogger().warning("[VerseCore] Vault not found – economy API will not be exposed "
                    + "to other plugins. Internal /balance and /eco commands still work.");
        }

        // SettingsManager is needed later by SettingsGUI, SettingsListener and both MsgCommand
        // instances, which read player preferences from it.
        this.settingsManager     = new SettingsManager(this);
        // Bounty and sell managers take EconomyManager so their payouts go into the same balance
        // store.
        this.bountyManager       = new BountyManager(this, economyManager);
        this.sellManager         = new SellManager(this, economyManager);
        // Sell history is kept apart from SellManager and is joined with it only in SellGUI.
        this.sellHistoryManager  = new SellHistoryManager(this);
        // HomeManager must exist before teamMetaManager's membership is synced into it and before
        // the GUIs, commands and waypoint manager that take it.
        this.homeManager         = new HomeManager(this);
        // AfkManager needs economy, shards and the MessageService
        this.afkManager          = new AfkManager(this, economyManager, shardsManager, messages);
        // StatsManager comes before the board, tablist and leaderboard managers, which each take
        // it as an argument.
        this.statsManager        = new StatsManager(this);
        // KeyallManager only needs the plugin reference
        this.keyallManager       = new KeyallManager(this);
        // BoardManager needs economy, shards, stats and keyall managers
        this.boardManager        = new VerseBoardManager(this, economyManager, shardsManager, statsManager, keyallManager);
        // TablistManager needs economy, shards, and stats
        this.tablistManager      = new TablistManager(this, economyManager, shardsManager, statsManager);

        // LeaderboardManager – needs economy, shards and stats
        this.leaderboardManager  = new LeaderboardManager(this, economyManager, shardsManager, statsManager);
        // WarpManager – warp data store
        this.warpManager         = new WarpManager(this);
        // TeamMetaManager must be constructed before the listener + TeamCommand.
        this.teamMetaManager     = new TeamMetaManager(this);
        // Sync team membership into the home manager.
        this.homeManager.syncMembershipFrom(teamMetaManager);
        // EnderChestManager – per-player own-storage persistence.
        this.enderChestManager   = new EnderChestManager(this);
        // ClearLagManager – starts only if enabled in config
        if (getConfig().getBoolean("clearlag.enabled", true)) {
            // Constructed only here, so when clearlag is disabled the field stays null and
            // shutdown is skipped in onDisable.
            this.clearLagManager = new ClearLagManager(this, messages);
        }

        // ── GUIs ──────────────────────────────────────────────────────────────
        BountyGUI      bountyGUI  = new BountyGUI(this, bountyManager, messages);

        // ── Teleport manager ──────────────────────────────────────────────────
        TeleportManager  teleportManager = new TeleportManager(this, messages);

        // ── Warp / RTP / EnderChest / Profile / Trade / Team / Config GUIs ────
        WarpsGUI        warpsGUI        = new WarpsGUI(this, warpManager, teleportManager, messages);
        // RtpManager is stored in a field because PortalListener below is built from it, and it
        // also receives the shared TeleportManager.
        this.rtpManager                 = new RtpManager(this, messages, teleportManager);
        // The GUI wraps EnderChestManager, which keeps the stored contents, while the GUI handles
        // the inventory view.
        EnderChestGUI   enderChestGUI   = new EnderChestGUI(this, messages, enderChestManager);
        // The profile view combines balances, shards, stats and homes, so it needs all four of
        // those managers.
        ProfileGUI      profileGUI      = new ProfileGUI(this, messages, economyManager, shardsManager, statsManager, homeManager);
        // Trades can involve money and shards, so both managers are passed in.
        TradeGUI        tradeGUI        = new TradeGUI(this, messages, economyManager, shardsManager);
        // Team settings read and write through both HomeManager and TeamMetaManager.
        TeamSettingsGUI teamSettingsGUI = new TeamSettingsGUI(this, messages, homeManager, teamMetaManager);
        // One ConfigMenuGUI serves the spawn, AFK, info and rules commands, each selecting its
        // MenuType.
        ConfigMenuGUI   configMenuGUI   = new ConfigMenuGUI(this, messages, teleportManager);
        // Built here and later passed to MediaCommand inside the command registration handler.
        MediaGUI        mediaGUI        = new MediaGUI(this, messages);

        // Listeners
        Bukkit.getPluginManager().registerEvents(new BountyListener(bountyManager), this);
        // Each GUI is registered as a listener so its own inventory event handlers receive clicks
        // for the menus it opens.
        Bukkit.getPluginManager().registerEvents(bountyGUI, this);
        // SellGUI is created just before registration because the same instance is also handed to
        // SellCommand in the lifecycle handler.
        SellGUI            sellGUI            = new SellGUI(this, sellManager, sellHistoryManager);
        Bukkit.getPluginManager().registerEvents(sellGUI, this);
        // AfkListener forwards player events to AfkManager, which holds the AFK state.
        Bukkit.getPluginManager().registerEvents(new AfkListener(afkManager), this);
        // The same LeaderboardGUI instance is registered below and captured by LeaderboardCommand.
        LeaderboardGUI     leaderboardGUI     = new LeaderboardGUI(this, leaderboardManager, messages);
        // StatsListener records player events into StatsManager, which feeds the board, tablist
        // and leaderboards.
        Bukkit.getPluginManager().registerEvents(new StatsListener(statsManager),    this);
        // The board manager listens to events itself, so no separate listener object is created
        // for it.
        Bukkit.getPluginManager().registerEvents(boardManager,                       this);
        // Registers the leaderboard GUI as a listener so its click handling takes effect.
        Bukkit.getPluginManager().registerEvents(leaderboardGUI,                    this);
        // Register GUI listeners so their inventory-click handling works
        Bukkit.getPluginManager().registerEvents(teleportManager,                   this);
        // WarpsGUI receives clicks from the warps menu and uses TeleportManager to carry out the
        // warp.
        Bukkit.getPluginManager().registerEvents(warpsGUI,                          this);
        // RtpManager is registered directly, so it handles events of its own.
        Bukkit.getPluginManager().registerEvents(rtpManager,                        this);
        // Portal listener backed by the RTP manager.
        this.portalListener = new PortalListener(this, rtpManager);
        // PortalListener must come after RtpManager because it is constructed from it.
        Bukkit.getPluginManager().registerEvents(portalListener,                    this);
        // Registers the ender chest view for its inventory events.
        Bukkit.getPluginManager().registerEvents(enderChestGUI,                     this);
        // Registers the profile view for its inventory events.
        Bukkit.getPluginManager().registerEvents(profileGUI,                        this);
        // Registers the trade view, which handles its own inventory clicks.
        Bukkit.getPluginManager().registerEvents(tradeGUI,                          this);
        // Registers the team settings view for its inventory events.
        Bukkit.getPluginManager().registerEvents(teamSettingsGUI,                   this);
        // TeamListener gets both team stores so team events can update either one.
        Bukkit.getPluginManager().registerEvents(new TeamListener(homeManager, teamMetaManager), this);
        // Registers the config-driven menu GUI shared by four commands.
        Bukkit.getPluginManager().registerEvents(configMenuGUI,                     this);
        // Registers the media menu for its inventory events.
        Bukkit.getPluginManager().registerEvents(mediaGUI,                          this);
        // Amethyst / crystal PvP utilities
        Bukkit.getPluginManager().registerEvents(new FastCrystalListener(this),      this);
        // Both PvP listeners take only the plugin reference.
        Bukkit.getPluginManager().registerEvents(new AmethystToolsListener(this),    this);
        // Chat-hover stats
        Bukkit.getPluginManager().registerEvents(
                new HoverStatsListener(this, messages, economyManager, shardsManager, statsManager),
                this);

        // HomeGUI needs TeleportManager to send players to the home they select, and it is later
        // shared by all four HomeCommand instances.
        HomeGUI            homeGUI            = new HomeGUI(this, homeManager, teleportManager);
        // Registered before the COMMANDS event handler runs, so the GUI's click handling is in
        // place once the home commands exist.
        Bukkit.getPluginManager().registerEvents(homeGUI, this);
        // SettingsGUI is shared with SettingsCommand so /settings and /options open the same view.
        SettingsGUI        settingsGUI        = new SettingsGUI(this, settingsManager);
        // Registers the settings view for its inventory clicks.
        Bukkit.getPluginManager().registerEvents(settingsGUI, this);
        // SettingsListener is a separate listener that reads SettingsManager.
        Bukkit.getPluginManager().registerEvents(new SettingsListener(settingsManager), this);

        // ── Worth / Shop ───────────────────────────────────────────────────────
        worthCalculator = new WorthCalculator(sellManager);
        // WorthGUI is kept in a field because reloadPlugin rebuilds its price list after prices
        // are reloaded.
        worthGUI        = new WorthGUI(this, sellManager, worthCalculator);
        // Registers the worth GUI so its inventory clicks are handled.
        Bukkit.getPluginManager().registerEvents(worthGUI, this);

        // ShopManager is a field so reloadPlugin can call load() on it again.
        shopManager    = new ShopManager(this);
        // The shop GUI charges purchases against both money and shards.
        ShopGUI shopGUI = new ShopGUI(this, shopManager, economyManager, shardsManager);
        // Registers the shop GUI for its inventory events.
        Bukkit.getPluginManager().registerEvents(shopGUI, this);

        // ── Register commands (Paper lifecycle COMMANDS event) ────────────────
        LifecycleEventManager<Plugin> lifecycle = this.getLifecycleManager();
        // The handler runs when Paper fires the COMMANDS event, not right away; it captures the
        // GUIs and managers built above, so those must all exist by the time the enable method
        // returns.
        lifecycle.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            // Every registration below goes through this registrar, which is only valid inside
            // this handler call.
            final Commands registrar = event.registrar();

            // /bounty
            registrar.register("bounty", "Place or list bounties", new BountyCommand(bountyManager, bountyGUI, messages));

            // /bounties
            registrar.register("bounties",
                    "View active bounties",
                    new BountiesCommand(bountyGUI, messages));

            // /sell
            registrar.register("sell", "Open the item sell GUI",
                    new SellCommand(messages, sellGUI));

            // /versecore
            registrar.register("versecore", "VerseCore admin commands",
                    new VerseCoreCommand(this, messages));

            // /eco
            registrar.register("eco", "Manage player balances",
                    new EcoCommand(economyManager, messages));

            // /shards
            registrar.register("shards", "Manage player shards",
                    new ShardsCommand(shardsManager, messages));

            // /balance /bal  — check your balance
            BalanceCommand balCmd = new BalanceCommand(economyManager, messages);
            // The same BalanceCommand object backs both names, so /balance and /bal behave
            // identically.
            registrar.register("balance", "Check your balance", balCmd);
            // Registers /bal as a second name for the same balance command.
            registrar.register("bal",     "Check your balance", balCmd);
            // /top  — open the Leaderboard GUI
            LeaderboardCommand lbCmd = new LeaderboardCommand(leaderboardGUI, messages);
            // /top and /leaderboard share one LeaderboardCommand that opens the shared
            // LeaderboardGUI.
            registrar.register("top",         "Open the Leaderboard", lbCmd);
            // Registers /leaderboard as a second name for the same command object.
            registrar.register("leaderboard",  "Open the Leaderboard", lbCmd);

            // /sethome /home /delhome /homes
            HomeCommand.Op SET = HomeCommand.Op.SET;
            // Local names for the four HomeCommand.Op values; the four home commands below differ
            // only in the Op they are given.
            HomeCommand.Op GO  = HomeCommand.Op.GO;
            // Local name for the DEL operation used by /delhome.
            HomeCommand.Op DEL = HomeCommand.Op.DEL;
            // Local name for the GUI operation used by /homes.
            HomeCommand.Op GUI = HomeCommand.Op.GUI;
            // Every HomeCommand receives the same managers and HomeGUI, so a home set with
            // /sethome is visible to /home, /delhome and /homes.
            registrar.register("sethome",  "Set a home",          new HomeCommand(SET, this, homeManager, teleportManager, homeGUI, messages));
            // /home is the GO operation, which uses TeleportManager to move the player.
            registrar.register("home",     "Teleport to a home",  new HomeCommand(GO,  this, homeManager, teleportManager, homeGUI, messages));
            // /delhome is the DEL operation on the same HomeManager.
            registrar.register("delhome",  "Delete a home",       new HomeCommand(DEL, this, homeManager, teleportManager, homeGUI, messages));
            // /homes is the GUI operation, which opens the shared HomeGUI.
            registrar.register("homes",    "Open the Homes GUI",  new HomeCommand(GUI, this, homeManager, teleportManager, homeGUI, messages));

            // /team <subcommand>
            registrar.register("team", "Team home commands",
                    new me.pelvora.core.home.TeamCommand(this, homeManager, teleportManager, messages,
                            teamMetaManager, teamSettingsGUI));

            // ── player/economy commands ───────────────────────────────────────
            // /findplayer  /whereis
            me.pelvora.core.findplayer.FindPlayerCommand findCmd =
                    new me.pelvora.core.findplayer.FindPlayerCommand(this, messages, afkManager);
            // /findplayer and /whereis share one instance, which also receives AfkManager.
            registrar.register("findplayer", "Find a player's location", findCmd);
            // Registers /whereis as a second name for the same command object.
            registrar.register("whereis",    "Find a player's location", findCmd);

            // /echest  /enderchest  — 6-row ender chest GUI
            registrar.register("echest",     "Open 6-row ender chest",
                    new me.pelvora.core.enderchest.EnderChestCommand(enderChestGUI, messages));
            // Unlike most aliases here, /enderchest gets its own command instance, but both wrap
            // the same EnderChestGUI.
            registrar.register("enderchest", "Open 6-row ender chest",
                    new me.pelvora.core.enderchest.EnderChestCommand(enderChestGUI, messages));

            // /warp  /warps  /warpmanager
            registrar.register("warp",  "Teleport to a warp",
                    new me.pelvora.core.warp.WarpCommand(this, warpManager, warpsGUI, teleportManager, messages));
            // /warp takes WarpManager and TeleportManager to teleport directly, while /warps only
            // opens the shared WarpsGUI.
            registrar.register("warps", "Open warps GUI",
                    new me.pelvora.core.warp.WarpsMenuCommand(warpsGUI, messages));
            // /warpmanager edits the same WarpManager that the warps GUI reads from.
            registrar.register("warpmanager", "Manage warps",
                    new me.pelvora.core.warp.WarpManagerCommand(warpManager, messages));

            // /rtp
            registrar.register("rtp", "Open random teleport menu",
                    new me.pelvora.core.rtp.RtpCommand(rtpManager, messages));

            // /profile  /p
            me.pelvora.core.profile.ProfileCommand profileCmd =
                    new me.pelvora.core.profile.ProfileCommand(profileGUI, messages);
            // /profile and /p share one ProfileCommand backed by the shared ProfileGUI.
            registrar.register("profile", "View player profile", profileCmd);
            // Registers /p as a second name for the same profile command.
            registrar.register("p",       "View player profile", profileCmd);

            // /trade
            registrar.register("trade", "Trade with a player",
                    new me.pelvora.core.trade.TradeCommand(tradeGUI, messages));

            // /keyall
            registrar.register("keyall", "Give crate keys to all online players",
                    new KeyallCommand(this, messages));

            // config-based menus
            registrar.register("setspawn", "Set the server spawn point",
                    new me.pelvora.core.menu.SetSpawnCommand(this));
            // Each of these four MenuCommand objects passes a different MenuType to the one shared
            // ConfigMenuGUI.
            registrar.register("spawn", "Open spawn menu",
                    new me.pelvora.core.menu.MenuCommand(
                            me.pelvora.core.menu.ConfigMenuGUI.MenuType.SPAWN,
                            configMenuGUI, messages));
            // The AFK menu uses the AFK MenuType on the same GUI.
            registrar.register("afk", "Open AFK menu",
                    new me.pelvora.core.menu.MenuCommand(
                            me.pelvora.core.menu.ConfigMenuGUI.MenuType.AFK,
                            configMenuGUI, messages));
            // The info menu uses the INFO MenuType.
            registrar.register("info", "Open server info",
                    new me.pelvora.core.menu.MenuCommand(
                            me.pelvora.core.menu.ConfigMenuGUI.MenuType.INFO,
                            configMenuGUI, messages));
            // The rules menu uses the RULES MenuType.
            registrar.register("rules", "Open server rules",
                    new me.pelvora.core.menu.MenuCommand(
                            me.pelvora.core.menu.ConfigMenuGUI.MenuType.RULES,
                            configMenuGUI, messages));

            // /media
            registrar.register("media", "Open media menu",
                    new me.pelvora.core.media.MediaCommand(mediaGUI, messages));

            // /settings /options
            SettingsCommand settingsCmd = new SettingsCommand(messages, settingsGUI);
            // /settings and /options share one SettingsCommand.
            registrar.register("settings", "Open your settings", settingsCmd);
            // Registers /options as a second name for the same settings command.
            registrar.register("options",  "Open your settings", settingsCmd);

            // /msg /tell /reply
            MsgCommand msgCmd = new MsgCommand(MsgCommand.Op.MSG, messages, settingsManager);
            // /msg and /tell share one MSG-mode instance, and that instance is also the one
            // registered as a listener below.
            registrar.register("msg",   "Send a private message", msgCmd);
            // Registers /tell as a second name for the same MSG-mode command.
            registrar.register("tell",  "Send a private message", msgCmd);
            // /reply is a separate instance created with the REPLY operation.
            registrar.register("reply", "Reply to last PM",       new MsgCommand(MsgCommand.Op.REPLY, messages, settingsManager));
            // Register msgCmd as a Listener once: the event fires again on each data-pack reload,
            // and the first listener clears quitters from the shared REPLY_PARTNER map for every
            // instance.
            if (!msgListenerRegistered) Bukkit.getPluginManager().registerEvents(msgCmd, this);
            // Set after the check so that later firings of this handler create new command objects
            // but skip a duplicate listener registration.
            msgListenerRegistered = true;

            // /prices /itemprices → open GUI  |  /worth → item value
            WorthCommand pricesCmd = new WorthCommand(WorthCommand.Op.PRICES, worthGUI, worthCalculator, messages);
            // Both WorthCommand instances share worthGUI and worthCalculator and differ only in
            // their Op: PRICES serves /prices and /itemprices, and WORTH serves /worth.
            WorthCommand worthCmd  = new WorthCommand(WorthCommand.Op.WORTH,  worthGUI, worthCalculator, messages);
            // Registers /prices with the PRICES-mode command.
            registrar.register("prices",     "View all item prices", pricesCmd);
            // Registers /itemprices as a second name for the same PRICES-mode command.
            registrar.register("itemprices", "View all item prices", pricesCmd);
            // /worth uses the WORTH-mode command.
            registrar.register("worth",      "Check held item's value", worthCmd);

            // /shop → open Shop GUI
            registrar.register("shop", "Open the shop", new ShopCommand(shopGUI, shopManager));
        });

        // ── Waypoint subsystem ────────────────────────────────────────────────
        ClientRegistry clientRegistry = new ClientRegistry(
            getConfig().getString("waypoints.lunar.channel",   "lunar:custom_channels"),
            getConfig().getString("waypoints.feather.channel", "feather:waypoints")
        );
        // ClientRegistry takes its two channel names from config, falling back to the defaults
        // shown, and listens for events itself.
        Bukkit.getPluginManager().registerEvents(clientRegistry, this);

        // The waypoint manager combines homes and team data with the client registry; it is kept
        // in a field so onDisable can shut it down.
        this.waypointManager = new ClientWaypointManager(this, homeManager, teamMetaManager, clientRegistry);
        // Registers the waypoint manager for its own event handling.
        Bukkit.getPluginManager().registerEvents(waypointManager, this);

        // ── PlaceholderAPI expansion ──────────────────────────────────────────
        new VersePlaceholders(this).register(economyManager, shardsManager, statsManager);

        // ── Update Checker ────────────────────────────────────────────────────
        if (getConfig().getBoolean("settings.update-checker", true)) {
            // Only created when settings.update-checker is true; a missing key counts as true.
            updateChecker = new UpdateChecker(this, messages);
            // The checker is registered as a listener before start() is called.
            Bukkit.getPluginManager().registerEvents(updateChecker, this);
            // start() is called last, after the checker's listener registration.
            updateChecker.start();
        }

        // ── Auto-save every 5 minutes (async) ────────────────────────────────
        final long autosaveMs = 5 * 60 * 1000L;
        // The first run and the interval both use 5 * 60 * 1000 = 300000 ms, so the first save
        // happens five minutes after enable, not at startup; it runs on Paper's async scheduler.
        autoSaveTask = Bukkit.getAsyncScheduler().runAtFixedRate(this,
                t -> {
                    // These saves run off the main thread, and each manager's save() is called in
                    // turn within the same task run.
                    economyManager.save();
                    shardsManager.save();
                    statsManager.save();
                    bountyManager.save();
                    sellHistoryManager.save();
                    homeManager.save();
                    settingsManager.save();
                    // These three are null-checked here, unlike the managers above them.
                    if (enderChestManager != null) enderChestManager.save();
                    if (teamMetaManager   != null) teamMetaManager.save();
                    if (warpManager       != null) warpManager.save();
                },
                autosaveMs, autosaveMs, TimeUnit.MILLISECONDS);

        // Sent only after every step above has finished without throwing.
        Bukkit.getConsoleSender().sendMessage(MM.deserialize(
                "<gradient:#00ff88:#0088ff><bold>VerseCore</bold></gradient>"
                + " <dark_gray>»</dark_gray> <green>Plugin enabled successfully!</green>"));
    }

    // =========================================================================

    @Override
    public void onDisable() {
        // Cancel scheduled tasks
        if (autoSaveTask != null) autoSaveTask.cancel();

        // Stop running managers
        if (afkManager   != null) afkManager.stopAll();
        // The scoreboard is removed before the final saves below.
        if (boardManager != null) boardManager.removeAll();
        // Stops the keyall manager before data is saved.
        if (keyallManager != null) keyallManager.stop();
        // Shuts the leaderboard manager down before saving.
        if (leaderboardManager != null) leaderboardManager.shutdown();
        // clearLagManager is null when clearlag was disabled, so the check is needed even after a
        // normal enable.
        if (clearLagManager != null) clearLagManager.shutdown();
        // Shuts the waypoint manager down.
        if (waypointManager  != null) waypointManager.shutdown();
        // The database manager is shut down before the save calls that follow.
        if (databaseManager  != null) databaseManager.shutdown();

        // Final saves
        if (enderChestManager != null) enderChestManager.save();
        // Every final save is null-checked, so a disable after an enable that stopped partway only
        // saves the managers that were built.
        if (teamMetaManager   != null) teamMetaManager.save();
        // Saves warp data.
        if (warpManager        != null) warpManager.save();
        // Saves balances.
        if (economyManager    != null) economyManager.save();
        // Saves shards.
        if (shardsManager     != null) shardsManager.save();
        // Saves stats.
        if (statsManager      != null) statsManager.save();
        // Saves bounties.
        if (bountyManager     != null) bountyManager.save();
        // Saves sell history.
        if (sellHistoryManager!= null) sellHistoryManager.save();
        // Saves homes.
        if (homeManager       != null) homeManager.save();
        // Saves player settings.
        if (settingsManager   != null) settingsManager.save();

        // Vault provider cleanup — safe to call even when provider was never registered.
        getServer().getServicesManager().unregisterAll(this);

        // Printed after the services manager is cleared.
        Bukkit.getConsoleSender().sendMessage(MM.deserialize(
                "<gradient:#00ff88:#0088ff><bold>VerseCore</bold></gradient>"
                + " <dark_gray>»</dark_gray> <red>Plugin disabled.</red>"));
    }

    // =========================================================================
    // Accessors

    public MessageService     getMessages()          { return messages; }
    /**
     * These accessors return the instances built in onEnable and return null if called before
     * those fields are assigned.
     */
    public SettingsManager    getSettingsManager()  { return settingsManager; }
    /**
     * Returns the EconomyManager, the same instance the Vault provider wraps.
     */
    public EconomyManager    getEconomyManager()   { return economyManager; }
    /**
     * Returns the ShardsManager.
     */
    public ShardsManager     getShardsManager()    { return shardsManager; }
    /**
     * Returns the ShopManager, which is assigned late in onEnable.
     */
    public ShopManager       getShopManager()      { return shopManager; }

    // =========================================================================
    /**
     * Config auto-merge.
     *
     * <ol>
     *   <li>Load the built-in {@code config.yml} from the JAR.</li>
     *   <li>Load the server's own {@code config.yml} on disk.</li>
     *   <li>For every key present in the default but <b>missing or null</b> in the
     *       user's file, copy the default value into the user's file.</li>
     *   <li>If anything changed, persist the user config and reload it.</li>
     *   <li>Log the outcome – even when nothing needed updating – so
     *       server admins can confirm the audit ran successfully.</li>
     * </ol>
     */
    private void mergeConfigDefaults() {
        // getResource returns null when config.yml is not packaged in the plugin JAR; the merge is
        // then skipped with a warning.
        InputStream res = this.getResource("config.yml");
        if (res == null) {
            getLogger().warning("[VerseCore] Built-in config.yml not found in JAR – cannot merge defaults.");
            return;
        }

        // The same path that saveDefaultConfig writes to, so the on-disk file normally exists by
        // this point.
        File userFile = new File(getDataFolder(), "config.yml");

        // Try-with-resources closes the reader, and with it the JAR resource stream, whether or
        // not the merge succeeds.
        try (InputStreamReader reader = new InputStreamReader(res, StandardCharsets.UTF_8)) {

            // The bundled file is the reference set of keys and values.
            YamlConfiguration bundled    = YamlConfiguration.loadConfiguration(reader);
            // The user's file is loaded separately from getConfig(), so changes are made to this
            // copy and only take effect through the reload below.
            YamlConfiguration userConfig = YamlConfiguration.loadConfiguration(userFile);

            // Counts the leaf keys copied over, and decides whether the file is saved.
            int added = 0;
            // Collect up to 5 sample keys for a meaningful log message.
            java.util.List<String> sample = new java.util.ArrayList<>();

            // getKeys(true) walks the whole tree: for a nested key like clearlag.enabled it yields
            // both clearlag and clearlag.enabled.
            for (String key : bundled.getKeys(true)) {
                // Sections are skipped so only leaf values are copied; a user section holding just
                // some of its keys keeps those values and only gains the missing ones.
                if (bundled.isConfigurationSection(key)) continue;   // skip intermediate nodes

                // A key the user set to an empty value is treated the same as an absent one; any
                // non-null user value is never overwritten.
                if (!userConfig.isSet(key) || userConfig.get(key) == null) {
                    // Copies the bundled default value for that key into the user's config.
                    userConfig.set(key, bundled.get(key));
                    // For example, with 8 keys missing, added becomes 8 and the log below prints 5
                    // sample keys plus (+ 3 more).
                    added++;
                    // The sample is capped at the first 5 keys found, in the order getKeys returns
                    // them.
                    if (sample.size() < 5) sample.add(key);
                }
            }

            // The file is only written when at least one key was added, so an up-to-date config is
            // left unchanged on disk.
            if (added > 0) {
                // Persist and reload so the new keys are in effect.
                userConfig.save(userFile);
                // Reloads so getConfig() returns the merged values rather than the copy read
                // before the merge.
                this.reloadConfig();
                // Reports how many keys were written from the built-in defaults.
                getLogger().info("[VerseCore] Config auto-updated: " + added
                        + " missing/null key(s) written from built-in defaults.");
                // Lists the sample keys, with a count of the rest when there were more than five.
                if (!sample.isEmpty()) {
                    // Joins the sample keys with commas for the log line.
                    getLogger().info("[VerseCore] Sample fixed keys: "
                            + String.join(", ", sample)
                            + (added > 5 ? " (+ " + (added - 5) + " more)" : ""));
                }
            } else {
                // The count printed here is the size of bundled.getKeys(true).
                getLogger().info("[VerseCore] Config audit: all "
                        + bundled.getKeys(true).size() + " keys present – nothing to update.");
            }

        } catch (IOException e) {
            // Covers an IOException from saving the user file or closing the reader; the merge
            // then simply stops.
            getLogger().warning("[VerseCore] Config stream error during merge: " + e.getMessage());
        } catch (Exception e) {
            // Any other error is logged with a stack trace, and onEnable continues either way.
            getLogger().severe("[VerseCore] Config merge failed unexpectedly: " + e.getMessage());
            // Prints the stack trace of the unexpected error.
            e.printStackTrace();
        }
    }

    // =========================================================================

    /** Reloads all reloadable subsystems. */
    public void reloadPlugin() {
        // Reads the file from disk first, so the merge below starts from the current user values.
        reloadConfig();
        // May write the file and reload it a second time if new default keys were added.
        mergeConfigDefaults();   // re-sync newly added keys on hot-reload too
        // Messages are reloaded before the other subsystems.
        if (messages != null) messages.reload();
        // Prices are reloaded before the worth cache is cleared and the price list rebuilt below,
        // so those steps work from the new prices.
        sellManager.loadPrices();
        // Reloads the AFK settings.
        afkManager.loadConfig();
        // Reloads the scoreboard.
        boardManager.reload();
        // Reloads the tablist.
        if (tablistManager != null) tablistManager.reload();
        // Reloads the portal listener.
        if (portalListener != null) portalListener.reload();
        // Resets the keyall manager.
        if (keyallManager != null) keyallManager.reset();
        // Clears any worth values computed from the old prices.
        if (worthCalculator != null) worthCalculator.invalidatePriceCache();
        // Rebuilds the price list the worth GUI shows.
        if (worthGUI != null) worthGUI.rebuildPriceList();
        // Reloads the shop data.
        if (shopManager != null) shopManager.load();
        // Logged once every step above has run.
        getLogger().info("Configuration reloaded.");
    }
}
