package store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which this build cannot reach. It binds, offers
 * only the products a test gives it with addProduct, and completes no purchase: nothing is paid.
 */
public class Store {

    private static final List<String[]> products = new ArrayList<>();

    public static boolean bind(Context context) {
        return true;
    }

    // {product id, InAppActionType name} of each product offered
    public static List<String[]> getProducts() {
        return products;
    }

    public static void addProduct(String productId, String type) {
        products.add(new String[]{productId, type});
    }

    public static boolean purchase(Context context, String productId) {
        return false;
    }
}
