package me.pelvora.core.economy;

import java.util.List;

import me.pelvora.core.VerseCore;
import me.pelvora.core.util.Formatters;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Vault economy provider backed by {@link EconomyManager}, so other plugins read and change the
 * same coin balances /balance shows. Coins are whole numbers: fractional amounts are truncated.
 * Name-based members resolve the player by name; world members ignore the world; banks are not supported.
 */
public final class VerseEconomy implements Economy {

    private final VerseCore plugin;
    private final EconomyManager economy;

    public VerseEconomy(VerseCore plugin, EconomyManager economy) {
        this.plugin = plugin;
        this.economy = economy;
    }

    @Override public String getName()   { return plugin.getName(); }
    @Override public boolean isEnabled() { return plugin.isEnabled(); }
    @Override public String format(double amount) { return Formatters.formatMoney((long) amount); }
    @Override public boolean hasBankSupport() { return false; }
    @Override public int fractionalDigits() { return 0; }
    @Override public String currencyNamePlural()   { return "coins"; }
    @Override public String currencyNameSingular() { return "coin"; }

    /** Every player has an account; one without an entry holds the starting balance. */
    @Override public boolean hasAccount(OfflinePlayer player) { return true; }
    @Override public boolean hasAccount(String playerName) { return hasAccount(player(playerName)); }
    @Override public boolean hasAccount(String playerName, String worldName) { return hasAccount(player(playerName)); }
    @Override public boolean hasAccount(OfflinePlayer player, String worldName) { return hasAccount(player); }
    @Override public boolean createPlayerAccount(OfflinePlayer player) { return true; }
    @Override public boolean createPlayerAccount(String playerName) { return createPlayerAccount(player(playerName)); }
    @Override public boolean createPlayerAccount(String playerName, String worldName) { return createPlayerAccount(player(playerName)); }
    @Override public boolean createPlayerAccount(OfflinePlayer player, String worldName) { return createPlayerAccount(player); }

    @Override
    public double getBalance(OfflinePlayer player) {
        return economy.getBalance(player.getUniqueId());
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        long coins = (long) amount;
        if (coins <= 0) return fail(player, "Cannot withdraw a non-positive amount");
        if (!economy.withdraw(player.getUniqueId(), coins)) return fail(player, "Insufficient funds");
        return new EconomyResponse(coins, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        long coins = (long) amount;
        if (coins <= 0) return fail(player, "Cannot deposit a non-positive amount");
        economy.deposit(player.getUniqueId(), coins);
        return new EconomyResponse(coins, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override public double getBalance(String playerName) { return getBalance(player(playerName)); }
    @Override public double getBalance(String playerName, String world) { return getBalance(player(playerName)); }
    @Override public double getBalance(OfflinePlayer player, String world) { return getBalance(player); }
    @Override public boolean has(String playerName, double amount) { return has(player(playerName), amount); }
    @Override public boolean has(String playerName, String worldName, double amount) { return has(player(playerName), amount); }
    @Override public boolean has(OfflinePlayer player, String worldName, double amount) { return has(player, amount); }
    @Override public EconomyResponse withdrawPlayer(String playerName, double amount) { return withdrawPlayer(player(playerName), amount); }
    @Override public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) { return withdrawPlayer(player(playerName), amount); }
    @Override public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) { return withdrawPlayer(player, amount); }
    @Override public EconomyResponse depositPlayer(String playerName, double amount) { return depositPlayer(player(playerName), amount); }
    @Override public EconomyResponse depositPlayer(String playerName, String worldName, double amount) { return depositPlayer(player(playerName), amount); }
    @Override public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) { return depositPlayer(player, amount); }

    @Override public EconomyResponse createBank(String name, String player) { return noBanks(); }
    @Override public EconomyResponse createBank(String name, OfflinePlayer player) { return noBanks(); }
    @Override public EconomyResponse deleteBank(String name) { return noBanks(); }
    @Override public EconomyResponse bankBalance(String name) { return noBanks(); }
    @Override public EconomyResponse bankHas(String name, double amount) { return noBanks(); }
    @Override public EconomyResponse bankWithdraw(String name, double amount) { return noBanks(); }
    @Override public EconomyResponse bankDeposit(String name, double amount) { return noBanks(); }
    @Override public EconomyResponse isBankOwner(String name, String playerName) { return noBanks(); }
    @Override public EconomyResponse isBankOwner(String name, OfflinePlayer player) { return noBanks(); }
    @Override public EconomyResponse isBankMember(String name, String playerName) { return noBanks(); }
    @Override public EconomyResponse isBankMember(String name, OfflinePlayer player) { return noBanks(); }
    @Override public List<String> getBanks() { return List.of(); }

    private OfflinePlayer player(String name) {
        return plugin.getServer().getOfflinePlayer(name);
    }

    private EconomyResponse noBanks() {
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.NOT_IMPLEMENTED, "VerseCore does not support banks");
    }

    private EconomyResponse fail(OfflinePlayer player, String error) {
        return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, error);
    }
}
