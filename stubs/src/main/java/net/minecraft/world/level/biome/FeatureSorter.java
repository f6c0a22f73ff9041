// Stand-in for the host (Minecraft 1.20.1): orders the placed features of a set of biomes per generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class FeatureSorter {
    /**
     * For each step, the distinct features of all sources in first-seen order (a simplified sort
     * without the cycle check).
     */
    public static <T> List<StepFeatureData> buildFeaturesPerStep(List<T> sources, Function<T, List<HolderSet<PlacedFeature>>> toFeatures, boolean withDebug) {
        // The withDebug flag is never read here, whereas the host uses it to narrow down the
        // biomes behind a feature-order cycle.
        int steps = 0;
        for (T source : sources) steps = Math.max(steps, toFeatures.apply(source).size());
        List<StepFeatureData> out = new ArrayList<>();
        for (int step = 0; step < steps; step++) {
            Set<PlacedFeature> seen = new LinkedHashSet<>();
            for (T source : sources) {
                List<HolderSet<PlacedFeature>> perStep = toFeatures.apply(source);
                if (step >= perStep.size()) continue;
                for (Holder<PlacedFeature> holder : perStep.get(step)) seen.add(holder.value());
            }
            out.add(new StepFeatureData(new ArrayList<>(seen)));
        }
        return out;
    }

    public static <T> List<StepFeatureData> m_220603_(List<T> sources, Function<T, List<HolderSet<PlacedFeature>>> toFeatures, boolean withDebug) {
        return buildFeaturesPerStep(sources, toFeatures, withDebug);
    }

    public record StepFeatureData(List<PlacedFeature> features, ToIntFunction<PlacedFeature> indexMapping) {
        public StepFeatureData(List<PlacedFeature> features) {
            this(features, indexOf(features));
        }

        private static ToIntFunction<PlacedFeature> indexOf(List<PlacedFeature> features) {
            Map<PlacedFeature, Integer> index = new IdentityHashMap<>();
            for (int i = 0; i < features.size(); i++) index.put(features.get(i), i);
            return f -> index.getOrDefault(f, -1);
        }
    }
}
