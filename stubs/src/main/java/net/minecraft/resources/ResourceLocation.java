// Stand-in for the host (Minecraft 1.20.1): a namespaced id "namespace:path".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final String REALMS_NAMESPACE = "realms";

    private final String namespace;
    private final String path;

    protected ResourceLocation(String namespace, String path, Object dummy) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String namespace, String path) {
        this(assertValidNamespace(namespace, path), assertValidPath(namespace, path), null);
    }

    public ResourceLocation(String location) {
        this(decompose(location, NAMESPACE_SEPARATOR));
    }

    private ResourceLocation(String[] parts) {
        this(parts[0], parts[1]);
    }

    public static ResourceLocation of(String location, char separator) {
        return new ResourceLocation(decompose(location, separator));
    }

    /** Parses "ns:path" (or "path" in the minecraft namespace); null when it is not a valid id. */
    public static ResourceLocation tryParse(String location) {
        if (location == null) return null;
        String[] parts = decompose(location, NAMESPACE_SEPARATOR);
        if (!isValidNamespace(parts[0]) || !isValidPath(parts[1])) return null;
        return new ResourceLocation(parts[0], parts[1], null);
    }

    public static ResourceLocation m_135820_(String location) {
        return tryParse(location);
    }

    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path, null) : null;
    }

    protected static String[] decompose(String location, char separator) {
        String[] parts = {DEFAULT_NAMESPACE, location};
        int i = location.indexOf(separator);
        if (i >= 0) {
            parts[1] = location.substring(i + 1);
            if (i >= 1) parts[0] = location.substring(0, i);
        }
        return parts;
    }

    public String getPath() {
        return path;
    }

    public String m_135815_() {
        return path;
    }

    public String getNamespace() {
        return namespace;
    }

    public String m_135827_() {
        return namespace;
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    public String toLanguageKey(String type) {
        return type + "." + toLanguageKey();
    }

    @Override
    public String toString() {
        return namespace + NAMESPACE_SEPARATOR + path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            if (!validPathChar(path.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            if (!validNamespaceChar(namespace.charAt(i))) return false;
        }
        return true;
    }

    public static boolean validPathChar(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.';
    }

    private static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }

    public static boolean isAllowedInResourceLocation(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    /**
     * Invalid namespaces and paths throw IllegalArgumentException here, whereas Minecraft throws
     * its ResourceLocationException, so code that catches that type does not see these failures.
     */
    private static String assertValidNamespace(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        return namespace;
    }

    private static String assertValidPath(String namespace, String path) {
        if (!isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return path;
    }
}
