/*
 * Checks, under Robolectric, that the response cache gives null for an unknown key and the latest
 * value for a key saved twice. It also checks that the customer id reads "-1" until a User row is
 * saved, after which the id and name come from that row. The content provider is set up before
 * each test so that model saves and reads have a database.
 */
package in.shopview.rpsarcade.utilities;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.shopview.rpsarcade.DatabaseContentProvider;
import in.shopview.rpsarcade.models.Customer;
import in.shopview.rpsarcade.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The response cache and the signed-in customer, which many jobs read. */
@RunWith(RobolectricTestRunner.class)
public class GlobalMethodsTest {

    /**
     * Runs before each test, so the saves and selects below run against a set-up provider.
     */
    @Before
    public void openDatabase() {
        Robolectric.setupContentProvider(DatabaseContentProvider.class);
    }

    @Test
    public void responseCacheIsNullForUnknownKeyAndKeepsTheLastSavedValue() {
        assertNull(GlobalMethods.getResponse("selected_store_id"));
        GlobalMethods.saveResponse("selected_store_id", "12");
        // The second save under the same key replaces the first, so the read gives 15, not 12.
        GlobalMethods.saveResponse("selected_store_id", "15");
        assertEquals("15", GlobalMethods.getResponse("selected_store_id"));
    }

    @Test
    public void customerIdIsMinusOneUntilSomeoneSignsIn() {
        assertEquals("-1", GlobalMethods.getCustomerId());
        User user = new User();
        user.setCustomer_id("42");
        user.setName("Asha");
        user.save();
        assertEquals("42", GlobalMethods.getCustomerId());
        // The "full_name" field is read from the saved User's name.
        assertEquals("Asha", GlobalMethods.getCustomerField(RuntimeEnvironment.getApplication(), "full_name"));
        // Screens that check sign-in through the Customer model see the same customer.
        assertEquals("42", new Select().from(Customer.class).execute().get(0).getCustomer_id());
    }
}
