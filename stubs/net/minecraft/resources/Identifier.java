// Stand-in for the game's Identifier (namespace:path): only the members this mod and the host stand-in call.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) throw new IllegalArgumentException("Invalid id " + namespace + ":" + path);
        return id;
    }

    /** "ns:path" or "path" (namespace minecraft); null when a character is not allowed. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild("minecraft", text)
                : tryBuild(text.substring(0, colon), text.substring(colon + 1));
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Invalid id " + text);
        return id;
    }

    private static Identifier tryBuild(String namespace, String path) {
        if (namespace.isEmpty()) namespace = "minecraft";
        if (path.isEmpty() || !valid(namespace, false) || !valid(path, true)) return null;
        return new Identifier(namespace, path);
    }

    private static boolean valid(String s, boolean slash) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.'
                    || slash && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
