// Stand-in for the Paper API (not the real project): the command registrar handed out by the COMMANDS lifecycle event.
package io.papermc.paper.command.brigadier;

public interface Commands {
    void register(String label, String description, BasicCommand command);
}
