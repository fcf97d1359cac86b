/*
 * Robolectric tests of EffectStoreActivity, run with the BackendStandIn class rule. One test lets
 * the store fetch its categories and follows a card's button into MainActivity. One drives the
 * header buttons into the gallery and face-change screens. One checks EffectCardAdapter on its
 * own. AppState.effectCategories and the AppSettings face-swap flag are static state, so the tests
 * set them before the activity is built and set up.
 */
package com.calvanix.photoeditor.effectStore;

import static com.calvanix.photoeditor.testing.BackendStandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.AppState;
import com.calvanix.photoeditor.faceChange.cover.FaceChangeCoverActivity;
import com.calvanix.photoeditor.gallery.ArtGalleryActivity;
import com.calvanix.photoeditor.gallery.BeautityGalleryActivity;
import com.calvanix.photoeditor.gallery.CollageGalleryActivity;
import com.calvanix.photoeditor.model.EffectItem;
import com.calvanix.photoeditor.model.EffectShowCard;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.view.SwipeRefreshView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The effect store as the camera's store button opens it, over the backend stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class EffectStoreActivityTest {
    /**
     * As a class rule it wraps the whole class, so all three tests share one BackendStandIn.
     */
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    /**
     * Runs before each test, so each test starts from a reset ClickGuard.
     */
    @Before
    public void resetClickGuard() throws Exception {
        ClickGuard.reset();
    }

    /**
     * Takes one started intent off the activity shadow's record, so each call after a click reads
     * that click's launch. If nothing was started, getNextStartedActivity gives null and the
     * getComponent call throws a NullPointerException.
     */
    private static String startedClass(EffectStoreActivity store) {
        return shadowOf(store).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void storeListsTheStandInsCategoriesAndACardOpensTheCameraWithItsEffect() throws Exception {
        AppState.effectCategories = new ArrayList<>(); // nothing cached: the store asks the server
        try (ActivityController<EffectStoreActivity> controller = Robolectric.buildActivity(EffectStoreActivity.class).setup()) {
            EffectStoreActivity store = controller.get();
            // The store's category request runs after setup, and settle(20) comes before any read
            // so the pager is inspected after it.
            settle(20);
            ViewPager pager = store.findViewById(R.id.viewpager);
            // Hot and New are the two categories the backend's store returns, in that order.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("Hot", pager.getAdapter().getPageTitle(0).toString());
            assertEquals("New", pager.getAdapter().getPageTitle(1).toString());

            // Each page is a fragment of EffectPagerAdapter whose root view is the card
            // RecyclerView itself; the cast fails if that view is wrapped in anything.
            RecyclerView hot = (RecyclerView) ((EffectPagerAdapter) pager.getAdapter()).getItem(0).getView();
            // Position 0 is the first card of Hot; findViewHolderForAdapterPosition gives null
            // unless that row has been laid out.
            RecyclerView.ViewHolder first = hot.findViewHolderForAdapterPosition(0);
            assertEquals("Cat ears", first.itemView.<android.widget.TextView>findViewById(R.id.display_name).getText().toString());
            // The camera is started by tapping the card's use_effect button, not the row.
            first.itemView.findViewById(R.id.use_effect).performClick();

            // The started intent must carry what MainActivity needs to apply the effect: the
            // source, the action to take and the effect itself as a Parcelable.
            Intent camera = shadowOf(store).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals("card", camera.getStringExtra("from"));
            assertEquals(1, camera.getIntExtra("navigate_action", 0)); // a sticker card
            EffectItem effect = camera.getParcelableExtra("effect_param");
            assertEquals("stickers/cat_ears", effect.sticker.path);
            // The store finishes itself once it has handed the effect on.
            assertTrue(store.isFinishing());
        }
    }

    @Test
    public void buttonsOpenTheGalleriesAndFaceChangeOnlyWhenFaceSwapIsOn() throws Exception {
        // The flag is set before the activity is built, because the face_change button is only
        // present when the flag reads 1.
        AppSettings.getInstance().setFaceSwapEnable(1);
        try (ActivityController<EffectStoreActivity> controller = Robolectric.buildActivity(EffectStoreActivity.class).setup()) {
            EffectStoreActivity store = controller.get();
            settle(20);
            store.findViewById(R.id.face_change).performClick();
            assertEquals(FaceChangeCoverActivity.class.getName(), startedClass(store));
            store.findViewById(R.id.beautity).performClick();
            assertEquals(BeautityGalleryActivity.class.getName(), startedClass(store));
            settle(20);
            store.findViewById(R.id.collage_icon).performClick();
            assertEquals(CollageGalleryActivity.class.getName(), startedClass(store));
            settle(20);
            store.findViewById(R.id.art).performClick();
            assertEquals(ArtGalleryActivity.class.getName(), startedClass(store));
        }
        // With the flag at 0, a freshly built store has no face_change view at all, so
        // findViewById returns null rather than a hidden button.
        AppSettings.getInstance().setFaceSwapEnable(0);
        try (ActivityController<EffectStoreActivity> controller = Robolectric.buildActivity(EffectStoreActivity.class).setup()) {
            assertNull(controller.get().findViewById(R.id.face_change));
        }
    }

    @Test
    public void cardListHandedAgainIsKept() {
        // The adapter is built on the application context with the "hot" category, so no activity,
        // layout or backend is involved.
        EffectCardAdapter adapter = new EffectCardAdapter(RuntimeEnvironment.getApplication(), "hot");
        List<EffectShowCard> cards = new ArrayList<>(Arrays.asList(new EffectShowCard(), new EffectShowCard()));
        SwipeRefreshView.LoadMoreState footer = new SwipeRefreshView.LoadMoreState();
        // The very list the adapter was given is handed in a second time. This must neither empty
        // the list nor double it.
        adapter.setData(cards, footer);
        adapter.setData(cards, footer);
        // The caller's list still holds 2 entries, so setData did not clear it.
        assertEquals(2, cards.size());
        // Worked count: 2 cards plus 1 footer row gives 3. A doubled list would give 5, and an
        // emptied one would give 1.
        assertEquals(3, adapter.getItemCount()); // two cards and the footer
    }
}
