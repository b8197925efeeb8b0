/*
 * Handles the /prices and /worth player commands. The Op fixed at construction makes execute
 * either open the price GUI at its first page or report the value of the item in the main hand.
 * Worth replies get prices through WorthCalculator, so they use its cached unit prices and shulker
 * totals. All reply text comes from MessageService keys rendered with MiniMessage. Senders that
 * are not players get the player-only message before any lookup.
 */
package me.pelvora.core.worth;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import me.pelvora.core.MessageService;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Brigadier-based command handler for /prices and /worth.
 *
 * One instance handles one command — the {@link Op} enum controls which
 * code path executes.
 */
public final class WorthCommand implements BasicCommand {

    /**
     * Selects which branch execute takes; it is fixed per instance, so each registered command
     * needs its own WorthCommand.
     */
    public enum Op { PRICES, WORTH }

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final Op op;
    private final WorthGUI worthGUI;
    private final WorthCalculator calc;
    private final MessageService msgs;

    public WorthCommand(
            Op op,
            WorthGUI worthGUI,
            WorthCalculator calc,
            MessageService msgs) {
        this.op       = op;
        this.worthGUI = worthGUI;
        this.calc     = calc;
        this.msgs     = msgs;
    }

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // Console and other non-player senders have no inventory or GUI, so they are rejected here
        // for both ops.
        if (!(stack.getSender() instanceof Player player)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }
        if (op == Op.PRICES) {
            // Page 0 is the first page; openFor clamps the index anyway.
            worthGUI.openFor(player, 0);
        } else {
            handleWorth(player);
        }
    }

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        // Neither command reads its arguments, so no tab completions are offered.
        return List.of();
    }

    // -------------------------------------------------------------------------

    private void handleWorth(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();

        // An empty main hand reports air here, and that case is answered before any price lookup.
        if (held.getType().isAir()) {
            msgs.send(player, "worth.worth-nothing");
            return;
        }

        // priceOf yields 0 for materials SellManager has no price for, so 0 here means the
        // material is unsellable on its own.
        long unitPrice = calc.priceOf(held.getType());

        // Block-state items (e.g. shulker boxes) may still be worth something through their contents.
        if (unitPrice == 0 && !(held.getItemMeta() instanceof BlockStateMeta)) {
            msgs.send(player, "worth.worth-not-sellable");
            return;
        }

        // Per-box figures are multiplied by the stack size: with a unit price of 10, contents
        // worth 500 and a stack of 2, boxWorth is 20, contentWorth is 1000 and total is 1020.
        if (held.getItemMeta() instanceof BlockStateMeta bsm
                && bsm.getBlockState() instanceof ShulkerBox shulker) {
            int count        = held.getAmount();
            long boxWorth    = unitPrice * count;
            long contentWorth = calc.shulkerContentsWorth(shulker) * count;
            long total        = boxWorth + contentWorth;

            player.sendMessage(MM.deserialize(msgs.raw("worth.shulker-header")));

            // Shows up to SHULKER_PREVIEW_LINES per-material lines, then an overflow line if
            // needed, then the worth line built from this template.
            List<String> lines = calc.buildShulkerLore(
                    shulker,
                    WorthCalculator.SHULKER_PREVIEW_LINES,
                    msgs.raw("worth.shulker-worth-line", "amount", WorthCalculator.formatAmount(contentWorth)));

            for (String line : lines) {
                player.sendMessage(MM.deserialize(line));
            }
            // A box with no price of its own, worth something only through its contents, skips the
            // box-price line.
            if (unitPrice > 0) {
                player.sendMessage(MM.deserialize(
                        msgs.raw("worth.shulker-box-price", "price", WorthCalculator.formatAmount(unitPrice))));
            }
            player.sendMessage(MM.deserialize(
                    msgs.raw("worth.shulker-total", "amount", WorthCalculator.formatAmount(total))));
        } else {
            // Ordinary items: for example, a stack of 32 at unit price 5 reports 160.
            long stackWorth = unitPrice * held.getAmount();
            player.sendMessage(MM.deserialize(
                    msgs.raw("worth.worth-result",
                            "item",   WorthCalculator.formatName(held.getType()),
                            "count",  held.getAmount(),
                            "unit",   WorthCalculator.formatAmount(unitPrice),
                            "amount", WorthCalculator.formatAmount(stackWorth))));
        }
    }
}
