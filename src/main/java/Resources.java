/**
 * Paths of the string files, one per language, in the order of the language list (screen 2).
 */
public final class Resources {
    public static final String[] stringPaths = {"/text/en.txt", "/text/es.txt"};
}
