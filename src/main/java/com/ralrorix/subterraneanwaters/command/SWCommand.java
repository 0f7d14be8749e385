/*
 * Builds the operator-only root command: list, status, the subcommands from `Locator`, and one
 * generated subtree per config entry. Entry subtrees query a value, parse and set it, or edit list
 * entries item by item. Every write funnels into `commit`, which checks the spec first and then
 * sets, saves and rebuilds runtime state in that order. If any of those steps throws, it restores
 * the previous in-memory value and reports a failure.
 */
package com.ralrorix.subterraneanwaters.command;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.ralrorix.subterraneanwaters.flow.Rapids;
import com.ralrorix.subterraneanwaters.flow.Redeposit;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * {@code /subterranean_waters ...} — a thin shell over the shared key-value config.
 * One subtree per entry, generated from {@link SWConfig#entries()}; each command
 * updates NeoForge's {@link net.neoforged.neoforge.common.ModConfigSpec.ConfigValue}
 * in memory, saves it, and rebuilds {@link Rules} and flow compatibility immediately.
 */
public final class SWCommand {

    /**
     * Also used by `Locator` to build the clickable goto links, so both stay on the same literal.
     */
    public static final String ROOT = "subterranean_waters";

    private SWCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources with gamemaster permission see the whole tree; the bare root prints usage
        // with the root name filled in.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(ROOT)
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(ctx -> msg(ctx, Component.translatable(
                        "subterraneanwaters.command.usage", ROOT)));

        root.then(Commands.literal("list").executes(SWCommand::listAll));
        root.then(Commands.literal("status").executes(SWCommand::status));
        Locator.register(root);

        for (SWConfig.Entry entry : SWConfig.entries()) {
            LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal(entry.key())
                    .executes(ctx -> query(ctx, entry));

            // For list entries, the bare key and list both query. reset commits a fresh copy of
            // the default, so later edits never touch the default list object.
            if (entry.kind() == SWConfig.Kind.STRING_LIST) {
                node.then(Commands.literal("list").executes(ctx -> query(ctx, entry)));
                node.then(Commands.literal("reset")
                        .executes(ctx -> commit(ctx, entry,
                                new ArrayList<>(entry.listDefault()))));
                // The greedy argument takes the rest of the line; how it is split into items is
                // left to `SWConfig.parseValue`.
                node.then(Commands.literal("set")
                        .then(Commands.argument("entries", StringArgumentType.greedyString())
                                .executes(ctx -> set(ctx, entry,
                                        StringArgumentType.getString(ctx, "entries")))));
                node.then(Commands.literal("add")
                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                .executes(ctx -> addDel(ctx, entry,
                                        StringArgumentType.getString(ctx, "entry"), true))));
                // Suggestions come from the live value each time, so only existing items are
                // offered for deletion.
                node.then(Commands.literal("del")
                        .then(Commands.argument("entry", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(current(entry), b))
                                .executes(ctx -> addDel(ctx, entry,
                                        StringArgumentType.getString(ctx, "entry"), false))));
            } else {
                // Scalar kinds take the rest of the line as one string, which `set` then parses
                // according to the entry.
                var value = Commands.argument("value", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx, entry,
                                StringArgumentType.getString(ctx, "value")));
                if (entry.kind() == SWConfig.Kind.BOOL) {
                    value.suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                            List.of("true", "false"), b));
                }
                if (entry.kind() == SWConfig.Kind.ENUM) {
                    // Enum names come from the default's declaring class, collected once at
                    // registration; `getDeclaringClass` still finds the enum when a constant has
                    // its own body.
                    Enum<?> def = (Enum<?>) entry.value().getDefault();
                    List<String> names = new ArrayList<>();
                    for (Object c : def.getDeclaringClass().getEnumConstants()) {
                        names.add(((Enum<?>) c).name());
                    }
                    value.suggests((ctx, b) -> SharedSuggestionProvider.suggest(names, b));
                }
                node.then(value);
            }

            root.then(node);
        }
        dispatcher.register(root);
    }

    private static int msg(CommandContext<CommandSourceStack> ctx, Component m) {
        ctx.getSource().sendSuccess(() -> m, false);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> ctx, Component m) {
        ctx.getSource().sendFailure(m.copy().withStyle(ChatFormatting.RED));
        return 0;
    }

    private static int listAll(CommandContext<CommandSourceStack> ctx) {
        for (SWConfig.Entry e : SWConfig.entries()) {
            // The value is turned into a string before the lambda, so the line shows the value
            // read at this point.
            String v = String.valueOf(e.value().get());
            ctx.getSource().sendSuccess(() -> Component.literal(e.path() + " = " + v), false);
        }
        // The command result is the number of entries printed.
        return SWConfig.entries().size();
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // Shows "-" when no flow-related mods are present.
        String mods = FlowCompat.present().isEmpty() ? "-" : String.join(", ", FlowCompat.present());
        // Each flag is true only when the feature is active at mod level and the caller's
        // dimension allows it.
        return msg(ctx, Component.translatable("subterraneanwaters.command.status",
                mods,
                String.valueOf(FlowCompat.flowActive() && Rules.flowDim(level)),
                String.valueOf(FlowCompat.rapidsActive() && Rules.rapidsDim(level)),
                String.valueOf(FlowCompat.erosionActive() && Rules.erosionDim(level)),
                String.valueOf(Rapids.queued(level)),
                String.valueOf(Redeposit.queued(level))));
    }

    private static int query(CommandContext<CommandSourceStack> ctx, SWConfig.Entry entry) {
        return msg(ctx, Component.translatable("subterraneanwaters.command.value",
                entry.path(), String.valueOf(entry.value().get())));
    }

    // --- list editing ---------------------------------------------------------

    private static List<String> current(SWConfig.Entry entry) {
        // Builds a fresh list of non-null items as strings, so edits never change the config's own
        // list; a non-list value yields an empty list.
        List<String> out = new ArrayList<>();
        if (entry.value().get() instanceof List<?> l) {
            for (Object o : l) {
                if (o != null) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    private static int addDel(CommandContext<CommandSourceStack> ctx, SWConfig.Entry entry,
                              String raw, boolean add) {
        String item = raw.trim();
        // Trimmed items must be non-empty and within `MAX_ENTRY_LENGTH`.
        if (item.isEmpty() || item.length() > SWConfig.MAX_ENTRY_LENGTH) {
            return fail(ctx, Component.translatable(
                    "subterraneanwaters.command.invalid", entry.key(),
                    "empty or longer than 256 characters"));
        }
        List<String> next = current(entry);
        if (add) {
            // Duplicates are refused on add. On delete, `List.remove` drops only the first equal
            // item and returns false when none matches.
            if (next.contains(item)) {
                return fail(ctx, Component.translatable(
                        "subterraneanwaters.command.list_duplicate", item, entry.key()));
            }
            next.add(item);
        } else if (!next.remove(item)) {
            return fail(ctx, Component.translatable(
                    "subterraneanwaters.command.list_missing", item, entry.key()));
        }
        return commit(ctx, entry, next);
    }

    // --- validation, commit, persistence --------------------------------------

    private static int set(CommandContext<CommandSourceStack> ctx, SWConfig.Entry entry, String input) {
        final Object parsed;
        try {
            // Parse errors surface their exception message; a null message is shown as the text
            // "null".
            parsed = SWConfig.parseValue(entry, input.trim());
        } catch (RuntimeException e) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.invalid",
                    entry.key(), String.valueOf(e.getMessage())));
        }
        return commit(ctx, entry, parsed);
    }

    /** Tests against the spec first, updates NeoForge's ConfigValue, then rebuilds runtime state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int commit(CommandContext<CommandSourceStack> ctx, SWConfig.Entry entry, Object next) {
        final ModConfigSpec.ConfigValue value = entry.value();
        // Validated before anything is changed, so a rejected value leaves both the memory value
        // and the file untouched.
        if (!value.getSpec().test(next)) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.invalid",
                    entry.key(), "rejected by the config specification"));
        }

        // Lists are snapshotted into a new list so the rollback restores the old contents.
        final Object previous = value.get() instanceof List<?> l ? new ArrayList<>(l) : value.get();
        try {
            // Order matters: the value is set before saving, and the rebuilds run last so they
            // read the new value.
            value.set(next);
            value.save();
            Rules.rebuild();
            FlowCompat.refresh();
        } catch (RuntimeException e) {
            // A failure during the restore itself is swallowed, so the original error is still
            // logged and reported.
            try {
                value.set(previous);
            } catch (RuntimeException ignored) {}
            SubterraneanWaters.LOG.error("Could not save {} via /{}", entry.key(), ROOT, e);
            return fail(ctx, Component.translatable("subterraneanwaters.command.save_failed", entry.key()));
        }

        // Reads the value back after the commit, and the true flag also informs other operators of
        // the change.
        String shown = String.valueOf(value.get());
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "subterraneanwaters.command.set", entry.path(), shown, SubterraneanWaters.CONFIG_FILE), true);
        return 1;
    }

}
