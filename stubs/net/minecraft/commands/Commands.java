// Stand-in for the game's Commands; only the members this mod calls and the host's line runner.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Predicate;

/** The server's command tree, and the builders commands are registered with. */
public class Commands {
    private static final Logger LOG = LoggerFactory.getLogger(Commands.class);

    /** Operators who may use the game-master commands. */
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name,
                                                                               ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a command line (a leading '/' is dropped) for {@code source}. A line that does not
     * parse or a command that throws a syntax error is answered through sendFailure; any other
     * exception is logged and answered the same way. Returns the command's result, or 0.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            // Sends the whole message with its position in one line, while the game sends the raw
            // message and then a separate context line.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            // The game sends a translatable failure with the exception message as hover text.
            LOG.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal(
                    "An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
