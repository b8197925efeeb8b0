// Stand-in for the Paper API (not the real project): a simple command; permission() is checked before execute().
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

public interface BasicCommand {
    void execute(CommandSourceStack stack, String[] args);
    default Collection<String> suggest(CommandSourceStack stack, String[] args) { return List.of(); }
    default String permission() { return null; }
}
