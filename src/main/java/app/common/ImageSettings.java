package app.common;

/**
 * Whether the app loads its images; they are loaded unless switched off here.
 */
public class ImageSettings {

    private static boolean imagesDisabled = false;

    public static boolean areImagesDisabled() {
        return imagesDisabled;
    }
}
