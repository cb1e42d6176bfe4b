/*
 * Robolectric tests of AppDatabase on the application context. Captions are paged newest first by
 * offset and limit, deactivated captions drop out of the pages, and accounts round-trip through
 * insert, read and delete by pk.
 */
package storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Each test gets a new application from Robolectric, so each test starts from an empty store.
     */
    private final AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());

    private static List<String> users(List<ModelPost> posts) {
        List<String> users = new ArrayList<>();
        for (ModelPost post : posts) users.add(post.getUser());
        return users;
    }

    @Test
    public void captionsComeBackNewestFirstInPagesAndDeactivatedOnesAreHidden() {
        for (int i = 1; i <= 5; i++) {
            ModelPost post = new ModelPost();
            post.setUser("user" + i);
            post.setText("caption " + i);
            post.setCatId("0");
            db.insertCaption(post);
        }

        // Pages take an offset then a limit. With limit 2, offset 0 gives user5 and user4, offset
        // 2 gives user3 and user2, and offset 4 leaves a short last page holding only user1.
        assertEquals(List.of("user5", "user4"), users(db.getCaptionsPage(-1, 0, 2)));
        assertEquals(List.of("user3", "user2"), users(db.getCaptionsPage(-1, 2, 2)));
        List<ModelPost> last = db.getCaptionsPage(-1, 4, 2);
        assertEquals(List.of("user1"), users(last));
        assertEquals("caption 1", last.get(0).getText());

        // Deactivating the newest caption, user5, removes it from later pages while the rest keep
        // their order.
        db.deactivateCaption(db.getCaptionsPage(-1, 0, 1).get(0).getId());
        assertEquals(List.of("user4", "user3", "user2", "user1"), users(db.getCaptionsPage(-1, 0, 10)));
    }

    @Test
    public void accountsRoundTripAndDelete() {
        Account account = new Account();
        account.setPk("42");
        account.setFullname("Full Name");
        account.setUsername("someone");
        account.setProfile_image("http://127.0.0.1/p.jpg");
        account.setSessionid("session-42");
        db.insertAccount(account);

        List<Account> accounts = db.getAccounts();
        assertEquals(1, accounts.size());
        Account stored = accounts.get(0);
        assertEquals("42", stored.getPk());
        assertEquals("Full Name", stored.getFullname());
        assertEquals("someone", stored.getUsername());
        assertEquals("http://127.0.0.1/p.jpg", stored.getProfile_image());
        assertEquals("session-42", stored.getSessionid());

        // deleteAccount is keyed by the same pk value that setPk stored.
        assertTrue(db.deleteAccount("42"));
        assertTrue(db.getAccounts().isEmpty());
    }
}
