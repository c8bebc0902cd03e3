/*
 * Supplies ActiveAndroid with the database setup it needs when this content provider starts.
 * getConfiguration registers eight model classes as tables and names the database ShopView at
 * schema version 8. A model class left out of this list is not registered through this
 * configuration.
 */
package in.shopview.rpsarcade;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;

import in.shopview.rpsarcade.models.ApiResponse;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.models.FavouriteProduct;
import in.shopview.rpsarcade.models.Notification;
import in.shopview.rpsarcade.models.SavedPlaces;
import in.shopview.rpsarcade.models.Searches;
import in.shopview.rpsarcade.models.User;

public class DatabaseContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The ActiveAndroid base onCreate is what reads getConfiguration, so this override must
        // keep calling super.
        return super.onCreate();
    }

    @Override
    protected Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());
        builder.addModelClasses(ApiResponse.class);
        builder.addModelClasses(Customer.class);
        builder.addModelClasses(Notification.class);
        builder.addModelClasses(User.class);
        builder.addModelClasses(CartProduct.class);
        builder.addModelClasses(FavouriteProduct.class);
        builder.addModelClasses(SavedPlaces.class);
        builder.addModelClasses(Searches.class);
        builder.setDatabaseName("ShopView");
        // SQLite's stored user version is compared with this value when the database opens, and a
        // higher value here triggers ActiveAndroid's upgrade step.
        builder.setDatabaseVersion(8);
        return builder.create();
    }
}
