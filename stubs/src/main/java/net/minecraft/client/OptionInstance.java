// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.OptionInstance, one client setting's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public T m_231551_() {
        return get();
    }

    /**
     * Unlike the game, stores the value unvalidated, with no change callback.
     */
    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return caption;
    }
}
