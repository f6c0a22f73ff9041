// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a creative inventory tab and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final Row row;
    private final int column;
    private final Type type;
    private final boolean showTitle;
    private final boolean canScroll;
    private final boolean alignedRight;
    private final boolean hasSearchBar;
    private final List<ResourceLocation> tabsBefore;
    private final List<ResourceLocation> tabsAfter;
    private ItemStack iconItemStack;
    /**
     * Both lists start empty and nothing in this stub fills them or calls displayItemsGenerator.
     * In the game, building the tab's contents runs the generator into these lists.
     */
    private List<ItemStack> displayItems = new ArrayList<>();
    private List<ItemStack> displayItemsSearchTab = new ArrayList<>();

    protected CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.row = builder.row;
        this.column = builder.column;
        this.type = builder.type;
        this.showTitle = builder.showTitle;
        this.canScroll = builder.canScroll;
        this.alignedRight = builder.alignedRight;
        this.hasSearchBar = builder.hasSearchBar;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
        this.tabsAfter = List.copyOf(builder.tabsAfter);
    }

    /** Forge's builder (no fixed row and column). */
    public static Builder builder() {
        return new Builder(Row.TOP, 0);
    }

    public static Builder builder(Row row, int column) {
        return new Builder(row, column);
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Row row() {
        return row;
    }

    public int column() {
        return column;
    }

    public Type getType() {
        return type;
    }

    public boolean showTitle() {
        return showTitle;
    }

    public boolean canScroll() {
        return canScroll;
    }

    public boolean hasSearchBar() {
        return hasSearchBar;
    }

    public boolean contains(ItemStack stack) {
        // The search list always stays empty here, so contains gives false for every stack. The
        // game checks the search list it built from the generator.
        for (ItemStack shown : displayItemsSearchTab) if (ItemStack.isSameItemSameTags(shown, stack)) return true;
        return false;
    }

    /** Receives the stacks a tab lists. */
    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void m_246342_(ItemStack stack) {
            accept(stack);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void m_246326_(ItemLike item) {
            accept(item);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(stack -> accept(stack, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /** Lists a tab's items into an output. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What a tab's item list may depend on (the stand-in keeps only the permission flag). */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    public enum Row {
        TOP,
        BOTTOM
    }

    public enum Type {
        CATEGORY,
        INVENTORY,
        HOTBAR,
        SEARCH
    }

    public static class Builder {
        private static final DisplayItemsGenerator EMPTY_GENERATOR = (parameters, output) -> {
        };

        private final Row row;
        private final int column;
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = EMPTY_GENERATOR;
        private boolean canScroll = true;
        private boolean showTitle = true;
        private boolean alignedRight;
        private boolean hasSearchBar;
        private Type type = Type.CATEGORY;
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();
        /**
         * No builder method here adds to this list, so tabsAfter is always empty. Forge's builder
         * fills it through withTabsAfter.
         */
        private final List<ResourceLocation> tabsAfter = new ArrayList<>();

        public Builder(Row row, int column) {
            this.row = row;
            this.column = column;
        }

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder m_257941_(Component title) {
            return title(title);
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            return icon(icon);
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            return displayItems(generator);
        }

        public Builder alignedRight() {
            this.alignedRight = true;
            return this;
        }

        public Builder withTabsBefore(ResourceLocation... tabs) {
            tabsBefore.addAll(Arrays.asList(tabs));
            return this;
        }

        protected Builder type(Type type) {
            this.type = type;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }

        public CreativeModeTab m_257652_() {
            return build();
        }
    }
}
