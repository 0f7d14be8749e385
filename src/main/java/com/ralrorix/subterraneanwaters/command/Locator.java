/*
 * Serves in-world inspection commands and an action-bar HUD. `register` attaches here, locate,
 * goto and hud to a root node built elsewhere. here and locate ask `CavernProbe` about the carved
 * field at the caller and about nearby hits, and attach clickable links that run the goto
 * subcommand with a hit's coordinates. go searches a box around the target for a two-block air gap
 * over a floor and teleports the player there. The `HUD_OFF` set is the only shared state: hud
 * changes membership, `onPlayerTick` skips listed players and `onLogout` drops a player's entry.
 */
package com.ralrorix.subterraneanwaters.command;

import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.world.CavernProbe;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The in-world inspection subcommands of {@code /subterranean_waters} ({@code here},
 * {@code locate}, {@code goto}, {@code hud}) and the per-player HUD strip.
 */
public final class Locator {

    /**
     * Players who turned the HUD off; a player not in the set has it on. Entries live only in
     * memory and `onLogout` removes them, so a player who reconnects starts with the HUD on again.
     */
    private static final Set<UUID> HUD_OFF = new HashSet<>();

    private Locator() {}

    /**
     * The locate radius argument accepts 16 to 4096, but `locate` later clamps it to
     * `LOCATE_MAX_RADIUS`. The goto y range is only a parse bound, since `go` clamps its search to
     * the level height. A bare hud passes null, which means toggle.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.literal("here").executes(Locator::here));
        root.then(Commands.literal("locate")
                .executes(ctx -> locate(ctx, SWConfig.LOCATE_DEFAULT_RADIUS.get()))
                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 4096))
                        .executes(ctx -> locate(ctx, IntegerArgumentType.getInteger(ctx, "radius")))));
        root.then(Commands.literal("goto")
                .then(Commands.argument("x", IntegerArgumentType.integer(-30_000_000, 30_000_000))
                .then(Commands.argument("y", IntegerArgumentType.integer(-4096, 4096))
                .then(Commands.argument("z", IntegerArgumentType.integer(-30_000_000, 30_000_000))
                .executes(ctx -> go(ctx,
                        IntegerArgumentType.getInteger(ctx, "x"),
                        IntegerArgumentType.getInteger(ctx, "y"),
                        IntegerArgumentType.getInteger(ctx, "z")))))));
        root.then(Commands.literal("hud")
                .executes(ctx -> hud(ctx, null))
                .then(Commands.literal("on").executes(ctx -> hud(ctx, true)))
                .then(Commands.literal("off").executes(ctx -> hud(ctx, false))));
    }

    /**
     * Copies the message before styling it red, so the caller's component is left unchanged, and
     * returns 0 as the command result.
     */
    private static int fail(CommandContext<CommandSourceStack> ctx, Component m) {
        ctx.getSource().sendFailure(m.copy().withStyle(ChatFormatting.RED));
        return 0;
    }

    /**
     * The false flag sends the line only to the caller, without echoing it to other operators.
     */
    private static void say(CommandContext<CommandSourceStack> ctx, Component m) {
        ctx.getSource().sendSuccess(() -> m, false);
    }

    /** A teleport link: the real command, shown in translatable text. */
    private static MutableComponent tpLink(int x, int y, int z) {
        // Built from `SWCommand.ROOT`, so the link always runs the goto node registered under the
        // same root literal.
        String cmd = "/" + SWCommand.ROOT + " goto " + x + " " + y + " " + z;
        return Component.translatable("subterraneanwaters.command.locate.teleport")
                .withStyle(Style.EMPTY
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand(cmd))
                        .withHoverEvent(new HoverEvent.ShowText(Component.translatable(
                                "subterraneanwaters.command.locate.hover", x, y, z))));
    }

    // --- /subterranean_waters here ----------------------------------------

    private static int here(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = BlockPos.containing(ctx.getSource().getPosition());
        // Fails before any probing when `CavernProbe` reports the feature off for this level.
        if (!CavernProbe.enabled(level)) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.zone.disabled"));
        }

        CavernProbe.Field field = CavernProbe.fieldAt(level, pos.getX(), pos.getZ());
        // `fieldAt` can return null, in which case the position is never a zone; otherwise the
        // field decides whether this exact block is carved.
        boolean zone = field != null && field.carved(pos.getX(), pos.getY(), pos.getZ());
        String state;
        if (!zone) {
            state = "none";
        } else {
            BlockState bs = level.getBlockState(pos);
            // Any non-empty fluid state is reported as water, checked before air, so a waterlogged
            // block also reads as water; neither gives rock.
            state = !bs.getFluidState().isEmpty() ? "water" : bs.isAir() ? "air" : "rock";
        }
        say(ctx, Component.translatable("subterraneanwaters.command.here.state",
                pos.getX(), pos.getY(), pos.getZ(),
                Component.translatable("subterraneanwaters.zone." + state)));

        // Called even when field is null; the column line is printed only when a column comes
        // back.
        CavernProbe.Column col = CavernProbe.column(field, pos.getX(), pos.getZ());
        if (col != null) {
            say(ctx, Component.translatable("subterraneanwaters.command.here.column",
                    col.minY(), col.maxY(), field.liquid()));
        }

        // A configured radius of zero or less skips the nearest-hit search entirely.
        int radius = SWConfig.HERE_RADIUS.get();
        if (radius > 0) {
            // Passes chunk coordinates, a result limit of one, and null for the scan counters. The
            // shift floors toward negative infinity, so block x -1 gives chunk -1 and x 17 gives
            // chunk 1.
            List<CavernProbe.Hit> hits = CavernProbe.locate(level,
                    pos.getX() >> 4, pos.getZ() >> 4, radius, 1, null);
            if (hits.isEmpty()) {
                say(ctx, Component.translatable("subterraneanwaters.command.here.nearest_none", radius));
            } else {
                CavernProbe.Hit h = hits.get(0);
                // The distance is cast to int, which truncates, so 37.9 is shown as 37.
                say(ctx, Component.translatable("subterraneanwaters.command.here.nearest",
                        (int) h.distance(), h.x(), h.y(), h.z())
                        .append(Component.literal(" ")).append(tpLink(h.x(), h.y(), h.z())));
            }
        }
        return 1;
    }

    // --- /subterranean_waters locate --------------------------------------

    private static int locate(CommandContext<CommandSourceStack> ctx, int requested) {
        ServerLevel level = ctx.getSource().getLevel();
        if (!CavernProbe.enabled(level)) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.zone.disabled"));
        }
        // The reported radius is the clamped one; for example, a request of 4096 with a maximum of
        // 1024 searches and prints 1024.
        int radius = Math.min(requested, SWConfig.LOCATE_MAX_RADIUS.get());
        BlockPos pos = BlockPos.containing(ctx.getSource().getPosition());
        // Out-parameter filled by `locate`: slot 0 is printed as the scan count, and slot 1 equal
        // to 1 triggers the capped notice.
        int[] scanned = new int[2];
        List<CavernProbe.Hit> hits = CavernProbe.locate(level, pos.getX() >> 4, pos.getZ() >> 4,
                radius, SWConfig.LOCATE_MAX_RESULTS.get(), scanned);

        // Sent before the result or failure line, so even an empty search tells the user that
        // scanning stopped early.
        if (scanned[1] == 1) {
            say(ctx, Component.translatable("subterraneanwaters.command.locate.capped", scanned[0]));
        }
        if (hits.isEmpty()) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.locate.none",
                    radius, scanned[0]));
        }

        say(ctx, Component.translatable("subterraneanwaters.command.locate.header",
                radius, hits.size(), scanned[0]));
        int i = 1;
        for (CavernProbe.Hit h : hits) {
            say(ctx, Component.translatable("subterraneanwaters.command.locate.entry",
                    i++, (int) h.distance(), h.volume(), h.water(), h.x(), h.y(), h.z())
                    .append(Component.literal(" ")).append(tpLink(h.x(), h.y(), h.z())));
        }
        // The command result is the number of hits listed.
        return hits.size();
    }

    // --- /subterranean_waters goto ------------------------------------------

    private static int go(CommandContext<CommandSourceStack> ctx, int x, int y, int z) {
        // Needs a player because the source itself is teleported; console and command blocks get
        // the failure.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.goto.player_only"));
        }
        ServerLevel level = ctx.getSource().getLevel();
        // Ensure the target column exists before probing it.
        level.getChunk(x >> 4, z >> 4);

        // The search covers a square of (2·search+1)² columns; search 4 gives 81 columns, each
        // scanned over up to 81 heights.
        int search = SWConfig.GOTO_RADIUS.get();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Vertical window of 40 blocks either side of y, clamped so the floor block below and the
        // head block above stay inside the level.
        int lo = Math.max(level.getMinY() + 1, y - 40);
        int hi = Math.min(level.getMaxY() - 2, y + 40);

        for (int dx = -search; dx <= search; dx++) {
            for (int dz = -search; dz <= search; dz++) {
                int px = x + dx;
                int pz = z + dz;
                // Only the lowest block is checked, and a column that is not loaded is skipped, so
                // the search never forces neighbouring chunks to load.
                if (!level.isLoaded(p.set(px, lo, pz))) {
                    continue;
                }
                for (int py = lo; py <= hi; py++) {
                    p.set(px, py, pz);
                    // A standing spot needs air at both the feet and the head block.
                    if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()) {
                        continue;
                    }
                    BlockPos below = p.below();
                    BlockState bs = level.getBlockState(below);
                    // Water also counts as a floor, so a spot on a water surface is
                    // acceptable.
                    boolean floor = bs.isFaceSturdy(level, below, Direction.UP)
                            || bs.getFluidState().is(FluidTags.WATER);
                    if (!floor) {
                        continue;
                    }
                    // Vertical offset weighs twice as much as horizontal offset; py−y = 2 with dx
                    // = 3, dz = 4 scores 2 + 5 × 0.5 = 4.5. Strict < keeps the first spot found on
                    // ties, in loop order of dx, dz, then py.
                    double score = Math.abs(py - y) + Math.sqrt(dx * dx + dz * dz) * 0.5;
                    if (score < bestScore) {
                        bestScore = score;
                        // An immutable copy is needed because p is reused for every probe.
                        best = p.immutable();
                    }
                }
            }
        }

        if (best == null) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.goto.fail", x, y, z));
        }
        // Adding 0.5 centres the player in the block; the empty relative set makes all coordinates
        // absolute, and the current rotation is kept.
        player.teleportTo(level, best.getX() + 0.5, best.getY(), best.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), true);
        say(ctx, Component.translatable("subterraneanwaters.command.goto.ok",
                best.getX(), best.getY(), best.getZ()));
        return 1;
    }

    // --- /subterranean_waters hud -------------------------------------------

    private static int hud(CommandContext<CommandSourceStack> ctx, Boolean on) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            // Reuses the goto player-only message for the same condition.
            return fail(ctx, Component.translatable("subterraneanwaters.command.goto.player_only"));
        }
        // While the HUD is disabled in config, the preference cannot be changed either.
        if (!SWConfig.HUD_ENABLED.get()) {
            return fail(ctx, Component.translatable("subterraneanwaters.command.hud.disabled"));
        }
        // With no argument it toggles: a player currently in `HUD_OFF` gets enable = true and is
        // removed.
        boolean enable = on != null ? on : HUD_OFF.contains(player.getUUID());
        if (enable) {
            HUD_OFF.remove(player.getUUID());
        } else {
            HUD_OFF.add(player.getUUID());
        }
        say(ctx, Component.translatable(enable
                ? "subterraneanwaters.command.hud.on" : "subterraneanwaters.command.hud.off"));
        return 1;
    }

    // --- the HUD strip ------------------------------------------------------

    private static boolean audience(ServerPlayer player) {
        // Any audience setting other than everyone, operators or creative falls to the default,
        // which admits operators and creative-mode players.
        boolean op = player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        return switch (SWConfig.HUD_AUDIENCE.get()) {
            case everyone -> true;
            case operators -> op;
            case creative -> player.isCreative();
            default -> op || player.isCreative();
        };
    }

    /**
     * Runs after every player tick, so each cheap check returns early before any block lookups.
     */
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Skips work until the config spec is loaded, so config values are not read too early.
        if (!SWConfig.SPEC.isLoaded() || !SWConfig.HUD_ENABLED.get()) {
            return;
        }
        // Adding the entity id staggers players across ticks; with interval 20, id 7 shows on
        // ticks where tickCount mod 20 is 13. `floorMod` keeps the result non-negative.
        if (Math.floorMod(player.tickCount + player.getId(), SWConfig.HUD_INTERVAL.get()) != 0) {
            return;
        }
        if (HUD_OFF.contains(player.getUUID()) || !audience(player)) {
            return;
        }

        ServerLevel level = player.level();
        if (!CavernProbe.enabled(level)) {
            return;
        }
        BlockPos pos = player.blockPosition();
        CavernProbe.Field field = CavernProbe.fieldAt(level, pos.getX(), pos.getZ());
        // Nothing is shown outside a carved zone, so the previous overlay simply fades.
        if (field == null || !field.carved(pos.getX(), pos.getY(), pos.getZ())) {
            return;
        }

        BlockState bs = level.getBlockState(pos);
        // Counts as water if the feet block holds any fluid, or if the block at eye height does.
        boolean water = !bs.getFluidState().isEmpty()
                || !level.getFluidState(BlockPos.containing(
                        player.getX(), player.getEyeY(), player.getZ())).isEmpty();

        MutableComponent text;
        if (water) {
            text = Component.translatableWithFallback("subterraneanwaters.hud.water",
                    "Subterranean water (surface Y%s)", field.liquid());
        } else if (bs.isAir()) {
            text = Component.translatableWithFallback("subterraneanwaters.hud.air",
                    "Subterranean cavern");
        } else {
            text = Component.translatableWithFallback("subterraneanwaters.hud.rock",
                    "Cavern zone (solid rock here)");
        }
        // Shown in the action bar, not in chat.
        player.sendOverlayMessage(text.withStyle(water ? ChatFormatting.AQUA : ChatFormatting.GRAY));
    }

    /**
     * Drops the stored preference so the set does not keep entries for players who have left.
     */
    public static void onLogout(UUID id) {
        HUD_OFF.remove(id);
    }
}
