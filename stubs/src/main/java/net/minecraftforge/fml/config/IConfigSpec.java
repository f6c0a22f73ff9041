// Stand-in for the host (Forge 47): a config specification that a ModConfig loads into.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    @SuppressWarnings("unchecked")
    default T self() {
        return (T) this;
    }

    /** Takes the loaded (and corrected) data; values are read from it from now on. */
    void acceptConfig(CommentedConfig data);

    boolean isCorrecting();

    /** True when every entry of the spec is present and valid in the data. */
    boolean isCorrect(CommentedConfig data);

    /** Sets missing or invalid entries to their defaults and writes the comments; returns how many changed. */
    int correct(CommentedConfig data);

    void afterReload();
}
