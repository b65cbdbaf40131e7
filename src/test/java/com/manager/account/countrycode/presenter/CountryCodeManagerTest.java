/*
 * Tests CountryCodeManager's area-code list. The first request answers through the main looper
 * with the list and the phone's country as the default, and later requests answer from a cache at
 * once. A failed reply answers (null, null) and is not cached. Before each test the singleton is
 * cleared by reflection and the default locale is set to Japan, so no state leaks between tests.
 * tearDown restores the locale and clears the funsdk.data property.
 */
package com.manager.account.countrycode.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.sdk.bean.CountryFlagBean;
import com.manager.account.countrycode.contract.CountryCodeContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeManagerTest {
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Records each (list, default) answer as a pair, so tests can check how many answers arrived
     * and in what order.
     */
    private final CountryCodeContract.ICountryCodeView view =
            (list, defaultCountry) -> answers.add(new Object[]{list, defaultCountry});
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        // Clearing the private mManager field forces a new manager with an empty cache.
        ReflectionHelpers.setStaticField(CountryCodeManager.class, "mManager", null);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        System.clearProperty("funsdk.data");
    }

    /** The list and the phone's country as default; a second call answers from the cache at once. */
    @Test
    public void areaCodes_thenFromCache() {
        CountryCodeContract.ICountryCodePresenter presenter = CountryCodeManager.getInstance();
        presenter.getSupportAeraCodeList(view);
        // Nothing has been answered before the looper runs, so the first request is asynchronous.
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        List<CountryFlagBean> list = (List<CountryFlagBean>) answers.get(0)[0];
        CountryFlagBean dflt = (CountryFlagBean) answers.get(0)[1];
        // Seven codes come back, and the default follows the JAPAN locale, giving +81 and JP.
        assertEquals(7, list.size());
        assertTrue(dflt.isDefalutCountry());
        assertEquals("+81", dflt.getAreaCode());
        assertEquals("JP", dflt.getCountry());
        assertEquals("Japan", dflt.getName());
        assertEquals("+86", list.get(0).getAreaCode());
        assertTrue(presenter.isSupport());

        CountryCodeManager.getInstance().getSupportAeraCodeList(view);
        // Without any idling the second answer is already there, and it holds the same list object
        // as the first.
        assertEquals(2, answers.size());
        assertSame(list, answers.get(1)[0]);
    }

    /** A failed reply (the service has no area codes) gives (null, null), and a later call asks again. */
    @Test
    public void failedReply_givesNulls() throws Exception {
        File empty = File.createTempFile("funsdk-empty", ".json");
        Files.write(empty.toPath(), "{\"accounts\":[],\"devices\":[]}".getBytes());
        // Points funsdk.data at a file with no accounts or devices, so the area-code request
        // fails.
        System.setProperty("funsdk.data", empty.getPath());

        CountryCodeContract.ICountryCodePresenter presenter = CountryCodeManager.getInstance();
        presenter.getSupportAeraCodeList(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answers.get(0)[0]);
        assertNull(answers.get(0)[1]);
        assertFalse(presenter.isSupport());

        // With the property cleared, the next request must go out again instead of reusing the
        // failure, and this time it yields the seven codes.
        System.clearProperty("funsdk.data");
        presenter.getSupportAeraCodeList(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ((List<?>) answers.get(1)[0]).size());
        empty.delete();
    }
}
