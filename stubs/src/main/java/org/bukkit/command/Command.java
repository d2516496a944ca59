// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.command;

/** A named command. */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
