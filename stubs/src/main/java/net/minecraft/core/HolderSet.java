// Stand-in for the host (Minecraft 1.20.1): a set of holders, either listed directly or named by a tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    static <T> Direct<T> m_205800_(List<? extends Holder<T>> holders) {
        return direct(holders);
    }

    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> holderGetter, E... values) {
        return direct(holderGetter, List.of(values));
    }

    static <E, T> Direct<T> direct(Function<E, Holder<T>> holderGetter, List<E> values) {
        // A null holder from the getter stays in this mutable list, and the set's iterator can
        // remove entries. Minecraft passes the mapped list through List.copyOf, which rejects
        // nulls and cannot be changed.
        List<Holder<T>> list = new ArrayList<>();
        for (E e : values) list.add(holderGetter.apply(e));
        return new Direct<>(list);
    }

    /** Shared list-backed behaviour. */
    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override
        public int size() {
            return contents().size();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents().iterator();
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents().stream();
        }

        @Override
        public Holder<T> get(int index) {
            return contents().get(index);
        }
    }

    /** Holders listed directly. */
    class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "DirectSet[" + contents + "]";
        }
    }

    /** The holders of one tag in a registry. */
    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        public void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")[" + contents + "]";
        }
    }
}
