package me.pelvora.core.social;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.pelvora.core.MessageService;
import me.pelvora.core.settings.Setting;
import me.pelvora.core.settings.SettingsManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Implements both {@code /msg} and {@code /reply}.
 * <p>
 * Both operations share an in-memory {@link #REPLY_PARTNER} map
 * (player → last conversation partner) so that {@code /reply} can locate the
 * conversation partner without the caller needing to know who it is.
 * The entry is populated bidirectionally in {@link #deliverMessage} and
 * the quitter's entries are cleared on quit to avoid stale references persisting.
 */
public final class MsgCommand implements BasicCommand, Listener {

    public enum Op { MSG, REPLY }

    /**
     * Static so the /msg and /reply instances share one map. Keys and values are player UUIDs, and
     * each player has one partner.
     */
    private static final ConcurrentHashMap<UUID, UUID> REPLY_PARTNER = new ConcurrentHashMap<>();

    private final Op op;
    private final MessageService msgs;
    private final SettingsManager settingsManager;

    public MsgCommand(Op op, MessageService msgs, SettingsManager settingsManager) {
        this.op              = op;
        this.msgs            = msgs;
        this.settingsManager = settingsManager;
    }

    // ── Command execution ─────────────────────────────────────────────────

    @Override
    public void execute(CommandSourceStack stack, String[] args) {
        // Console and command blocks get "player-only", because both commands need a Player for
        // the partner map and the PM setting.
        if (!(stack.getSender() instanceof Player sender)) {
            msgs.send(stack.getSender(), "player-only");
            return;
        }

        // Any op other than MSG is handled as REPLY.
        if (op == Op.MSG) handleMsg(sender, args);
        else              handleReply(sender, args);
    }

    /** {@code /msg <player> <message...>} */
    private void handleMsg(Player sender, String[] args) {
        // Requires a name plus at least one word, so the joined message is never empty.
        if (args.length < 2) {
            msgs.send(sender, "settings.msg-usage");
            return;
        }

        // Matches only a full online name; a partial name finds no one.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            msgs.send(sender, "home.not-found-player", "player", args[0]);
            return;
        }

        if (target.equals(sender)) {
            msgs.send(sender, "settings.msg-self");
            return;
        }

        // The target's PM setting is checked, not the sender's, so a player with PMs off can still
        // send.
        if (!settingsManager.get(target.getUniqueId(), Setting.PM)) {
            msgs.send(sender, "settings.msg-pm-disabled");
            return;
        }

        String message = joinFrom(args, 1);
        deliverMessage(sender, target, message);
    }

    /** {@code /reply <message...>} — sends to the last person who messaged you (or you them). */
    private void handleReply(Player sender, String[] args) {
        if (args.length == 0) {
            msgs.send(sender, "settings.msg-usage-reply");
            return;
        }

        UUID partnerUuid = REPLY_PARTNER.get(sender.getUniqueId());

        if (partnerUuid == null) {
            msgs.send(sender, "settings.msg-no-reply");
            return;
        }

        // The partner may have logged off since the entry was stored. The stale entry is then
        // dropped so later replies fail at the lookup.
        Player target = Bukkit.getPlayer(partnerUuid);
        if (target == null) {
            msgs.send(sender, "settings.msg-no-reply");
            REPLY_PARTNER.remove(sender.getUniqueId());
            return;
        }

        // Reply also honours the partner's PM setting, even inside an ongoing conversation.
        if (!settingsManager.get(target.getUniqueId(), Setting.PM)) {
            msgs.send(sender, "settings.msg-pm-disabled");
            return;
        }

        String message = joinFrom(args, 0);
        deliverMessage(sender, target, message);
    }

    // ── Events ────────────────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Remove the quitting player as both a sender and any stored partner.
        UUID gone = event.getPlayer().getUniqueId();
        // Clears the quitter's own entry, then every entry pointing at the quitter, so no /reply
        // resolves to an offline UUID.
        REPLY_PARTNER.remove(gone);
        REPLY_PARTNER.values().removeIf(gone::equals);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    /**
     * Sends {@code message} from {@code sender} to {@code target},
     * notifies both parties, and records the conversation partner in both
     * directions so {@code /reply} works for either party.
     */
    private void deliverMessage(Player sender, Player target, String message) {
        msgs.send(sender, "settings.msg-sent",
                "player",  target.getName(),
                "message", message);
        msgs.send(target, "settings.msg-received",
                "player",  sender.getName(),
                "message", message);

        // store bidirectionally so /reply works from both sides
        REPLY_PARTNER.put(target.getUniqueId(), sender.getUniqueId());
        // Each delivery overwrites both sides, so a message from a third player replaces your
        // previous reply target.
        REPLY_PARTNER.put(sender.getUniqueId(), target.getUniqueId());
    }

    /**
     * Rejoins arguments with single spaces; for example ["Steve","hi","there"] from 1 gives "hi
     * there". Returns "" when from is past the end.
     */
    private String joinFrom(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (i > from) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }

    // ── Tab completion ────────────────────────────────────────────────────

    @Override
    public Collection<String> suggest(CommandSourceStack stack, String[] args) {
        // Only the first /msg argument gets names, and /reply or later arguments suggest nothing.
        // Matching ignores case, but names keep their own case.
        if (op != Op.MSG || args.length > 1) return List.of();
        String prefix = args.length > 0 ? args[0].toLowerCase() : "";
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(prefix)) names.add(p.getName());
        }
        return names;
    }
}
