package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Shared, read-only access to the cavern willingness field. Uses {@link CavernFeature}'s density
 * and penalty lookup so callers answer with the same geometry the feature carves.
 */
public final class CavernProbe {

    /** Height of the band above {@code vars.baseY()} in which caverns may be carved. */
    public static final int BAND = 100;

    private CavernProbe() {}

    /** Everything needed to answer carve questions for one chunk, already resolved. */
    public record Field(double[] f, double[] pen, Rules.GenVars vars, int liquid, int minY, int maxY) {
        public boolean carved(int x, int y, int z) {
            if (f == null) return false;
            int ly = y - vars.baseY();
            if (ly < 0 || ly >= BAND) return false;
            // Penalties are indexed x-major over the chunk's 16x16 columns; NaN marks a column
            // where nothing is carved.
            double p = pen[(x & 15) * 16 + (z & 15)];
            if (Double.isNaN(p)) return false;
            return CavernFeature.density(f, p, x & 15, z & 15, ly) > 0.0;
        }
    }

    /** A found pocket: a representative air point, how far it is, and how much air and water it holds. */
    public record Hit(int x, int y, int z, long volume, long water, double distance) {}

    /** The carved vertical span of a column. */
    public record Column(int minY, int maxY) {}

    /**
     * Access-ordered map, so it acts as an LRU cache: lookups refresh an entry and the least
     * recently used one is dropped once more than 96 fields are held.
     */
    private static final Map<Key, Field> CACHE =
            new LinkedHashMap<>(128, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, Field> eldest) {
                    return size() > 96;
                }
            };

    private record Key(ResourceKey<Level> dim, int cx, int cz) {}

    /** Forget resolved fields. */
    public static synchronized void clear() {
        CACHE.clear();
    }

    public static boolean enabled(ServerLevel level) {
        return SWConfig.SPEC.isLoaded()
                && Rules.genDim(level)
                && SWConfig.CHANCE_GENERATE.get() > 0;
    }

    /** Resolve the field for a chunk, optionally through the cache. null = caverns disabled here. */
    public static Field field(ServerLevel level, int cx, int cz, boolean cache) {
        if (!enabled(level)) return null;
        Key key = new Key(level.dimension(), cx, cz);
        // The field is built outside the lock, so concurrent misses for one chunk may each resolve
        // it, and the later put replaces the earlier one.
        if (cache) {
            synchronized (CavernProbe.class) {
                Field hit = CACHE.get(key);
                if (hit != null) return hit;
            }
        }
        Rules.GenVars vars = Rules.genVars(level);
        long seed = level.getSeed();
        // Salting with the dimension id gives each dimension its own penalty layout for the same
        // world seed.
        long salt = level.dimension().identifier().toString().hashCode();
        int sea = level.getChunkSource().getGenerator().getSeaLevel();
        double[] pen = CavernFeature.penalties(level, sea, seed, salt, cx << 4, cz << 4);
        boolean any = false;
        // If every column is NaN, the noise field is never built and the Field holds f == null,
        // which answers false for every position.
        for (double p : pen) if (!Double.isNaN(p)) { any = true; break; }
        int liquid = Math.clamp(vars.liquidLevel(),
                level.getMinY(), level.getMaxY());
        Field field = new Field(
                any ? CavernNoise.get(seed).field(cx, cz, vars) : null,
                pen, vars, liquid, level.getMinY() + 1, level.getMaxY());
        if (cache) {
            synchronized (CavernProbe.class) { CACHE.put(key, field); }
        }
        return field;
    }

    /** Resolve (and memoise) the field for the chunk a position is in. null = caverns disabled here. */
    public static Field fieldAt(ServerLevel level, int x, int z) {
        return field(level, x >> 4, z >> 4, true);
    }

    /** The carved vertical span at a column, clamped to the world. null = all solid here. */
    public static Column column(Field f, int x, int z) {
        if (f == null || f.f() == null) return null;
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int ly = 0; ly < BAND; ly++) {
            int y = f.vars().baseY() + ly;
            if (y < f.minY() || y > f.maxY()) continue;
            if (f.carved(x, y, z)) {
                lo = Math.min(lo, y);
                hi = Math.max(hi, y);
            }
        }
        // Null means no carved block in the band within world limits.
        return lo == Integer.MAX_VALUE ? null : new Column(lo, hi);
    }

    /**
     * Survey the chunks around a column for cave air, returning up to {@code maxResults} separated,
     * distance-sorted pockets.
     *
     * @param scanned receives {@code [scannedChunks, truncated]} when non-null
     */
    public static List<Hit> locate(ServerLevel level, int cx, int cz, int radius,
                                   int maxResults, int[] scanned) {
        List<Hit> hits = new ArrayList<>();
        if (!enabled(level)) return hits;
        // Chunk radius with one chunk of margin; for example, radius 100 gives 100 >> 4 = 6, then
        // rc = 7.
        int rc = (radius >> 4) + 1;
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -rc; dx <= rc; dx++)
            for (int dz = -rc; dz <= rc; dz++)
                if (dx * dx + dz * dz <= rc * rc) offsets.add(new int[]{dx, dz});
        // Nearest offsets come first, so the maxChunks limit cuts off the farthest chunks.
        offsets.sort((a, b) ->
                Integer.compare(a[0] * a[0] + a[1] * a[1], b[0] * b[0] + b[1] * b[1]));

        int maxChunks = SWConfig.LOCATE_MAX_CHUNKS.get();
        long minVolume = SWConfig.LOCATE_MIN_VOLUME.get();
        double px = cx * 16.0 + 8.0, pz = cz * 16.0 + 8.0;
        int examined = 0;
        for (int[] o : offsets) {
            if (examined >= maxChunks) {
                if (scanned != null) scanned[1] = 1;
                break;
            }
            examined++;
            int ccx = cx + o[0], ccz = cz + o[1];
            // This bypasses the cache, so surveyed chunks neither fill nor evict it.
            Field f = field(level, ccx, ccz, false);
            if (f == null || f.f() == null) continue;
            // sample every fourth column; each carved sample stands for 16 blocks
            long volume = 0, water = 0;
            int bx = 0, bz = 0, bestCount = 0, bLo = 0, bHi = 0;
            // The samples lx, lz = 2, 6, 10, 14 give 16 columns, each standing for a 4x4 patch.
            for (int lx = 2; lx < 16; lx += 4)
                for (int lz = 2; lz < 16; lz += 4) {
                    int count = 0, lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
                    for (int ly = 0; ly < BAND; ly++) {
                        int y = f.vars().baseY() + ly;
                        if (y < f.minY() || y > f.maxY()) continue;
                        if (f.carved(lx, y, lz)) {
                            count++;
                            volume += 16;
                            if (y <= f.liquid()) water += 16;
                            lo = Math.min(lo, y);
                            hi = Math.max(hi, y);
                        }
                    }
                    if (count > bestCount) {
                        bestCount = count; bx = lx; bz = lz; bLo = lo; bHi = hi;
                    }
                }
            if (volume < minVolume || bestCount == 0) continue;
            int x = (ccx << 4) + bx, z = (ccz << 4) + bz;
            // If the best column spans the liquid level, the point sits just above the surface;
            // for example, liquid 30 gives y 31. Otherwise it is the span midpoint.
            int y = bLo <= f.liquid() && bHi > f.liquid() ? f.liquid() + 1 : (bLo + bHi) / 2;
            double dist = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
            // Distance is measured from the centre of the start chunk; corner chunks can fall
            // outside the radius.
            if (dist <= radius) hits.add(new Hit(x, y, z, volume, water, dist));
        }
        hits.sort((a, b) -> Double.compare(a.distance(), b.distance()));
        int merge = SWConfig.LOCATE_MERGE.get();
        List<Hit> out = new ArrayList<>();
        // This is a greedy pass, nearest first: a hit closer than merge to one already kept is
        // dropped.
        for (Hit h : hits) {
            boolean near = false;
            for (Hit p : out) {
                double dx = p.x() - h.x(), dz = p.z() - h.z();
                if (dx * dx + dz * dz < (double) merge * merge) { near = true; break; }
            }
            if (!near) out.add(h);
            if (out.size() >= maxResults) break;
        }
        if (scanned != null) scanned[0] = examined;
        return out;
    }
}
