package unnamed;

/**
 * The game's pools: sprites[0] holds the player, sprites[1] the roles that scripts make; the
 * backpack (one array of catalog entries per item type, its length the count) and the tasks.
 */
public final class SpriteRegistry {

    /**
     * Both pools start empty. Code that reads sprites[0][0] as the player needs it made first.
     */
    public static Sprite[][] sprites = new Sprite[2][0];
    public static ItemScreen[][] inventory = new ItemScreen[19][0];
    public static TaskData[] tasks = new TaskData[21];

    private SpriteRegistry() {
    }

    /**
     * A new array one longer is returned, and the argument is left as it was. Callers must keep
     * the result.
     */
    public static ItemScreen[] append(ItemScreen[] array, ItemScreen item) {
        ItemScreen[] result = new ItemScreen[array.length + 1];
        Utils.copyWithGap(array, result, array.length, 1);
        result[array.length] = item;
        return result;
    }
}
