/*
 * Sets up DatabaseContentProvider under Robolectric, then checks the database that ActiveAndroid
 * opens by its file name and schema version. It then saves a CartProduct, updates its quantity by
 * product and store, and reads it back by store. The save must come before the update, and the
 * last checks pass only if the update changed the quantity and left the price alone.
 */
package in.shopview.rpsarcade;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import in.shopview.rpsarcade.models.CartProduct;

import static org.junit.Assert.assertEquals;

/**
 * The local database opens through DatabaseContentProvider's configuration, and a cart row written the way
 * the app writes it reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void databaseOpensAndCartProductReadsBack() {
        // Must run before getDatabase, since the database is opened through this provider's
        // configuration.
        Robolectric.setupContentProvider(DatabaseContentProvider.class);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        assertEquals("ShopView", new File(db.getPath()).getName());
        assertEquals(8, db.getVersion());

        new CartProduct("p1", "Milk", "Dairy", "1", "56.00", "1", "L", "http://img/p1.jpg", "s1").save();
        // Matches on both product and store, so a row for the same product in another store would
        // keep its quantity.
        new Update(CartProduct.class).set("product_qty=?", "3").where("product_id=? AND store_id=?", "p1", "s1").execute();

        List<CartProduct> cart = new Select().from(CartProduct.class).where("store_id=?", "s1").execute();
        // One row shows the update changed the saved row rather than adding one.
        assertEquals(1, cart.size());
        assertEquals("p1", cart.get(0).getProduct_id());
        assertEquals("3", cart.get(0).getProduct_qty());
        assertEquals("56.00", cart.get(0).getProduct_price());
    }
}
