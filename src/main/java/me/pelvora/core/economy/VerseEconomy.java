package me.pelvora.core.economy;

import me.pelvora.core.VerseCore;
import me.pelvora.core.util.Formatters;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Vault economy provider backed by {@link EconomyManager}, so other plugins read and change the
 * same coin balances /balance shows. Coins are whole numbers: fractional amounts are truncated.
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

    /** Every player has an account; one without an entry holds the starting balance. */
    @Override public boolean hasAccount(OfflinePlayer player) { return true; }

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

    private EconomyResponse fail(OfflinePlayer player, String error) {
        return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, error);
    }
}
