package unnamed;

/**
 * Reads a configuration file into the game's tables.
 */
public interface ConfigTarget {

    /**
     * fileName is a resource path. GameEngine.startChapter passes "/config.txt".
     */
    void loadConfig(String fileName);
}
