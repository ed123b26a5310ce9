package com.quanetix.android.images;

/** Images bundled with a category, linked as img:<category code>/<file>|<caption>. */
public class BundleImage {

    public static boolean isProperImageUrl(String url) {
        return url.toLowerCase().split("\\|")[0].matches("(img:)?\\d+/.+\\.(png|jpg|jpeg|gif)");
    }

    // {category code, file, caption}, null when the link is not an image
    public static String[] processImageUrl(String url) {
        if (!isProperImageUrl(url))
            return null;
        String[] parts = url.replaceFirst("^img:", "").split("\\|", 2);
        int slash = parts[0].indexOf('/');
        return new String[]{parts[0].substring(0, slash), parts[0].substring(slash + 1), parts.length > 1 ? parts[1] : ""};
    }
}
