package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images kept between screens; SplashScreen releases them after its first load.
 */
public final class ImageCache {

    /**
     * Starts as an empty array, so its length can be read before anything is cached.
     */
    public static Image[] images = new Image[0];

    private ImageCache() {
    }
}
