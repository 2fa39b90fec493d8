package com.velnoren.pandora.lucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.PandoraStore;
import com.velnoren.types.DateRange;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/**
 * The Lucene-backed Pandora store through its factory: keys handed out in auto key mode, and date
 * range filters with an open end.
 */
public class PandoraStoreTest {
    private final PandoraLuceneFactory factory = new PandoraLuceneFactory();

    @Test
    public void autoKeyFollowsASuppliedKey() throws Exception {
        PandoraConnection cn = factory.createInMemoryConnection();
        PandoraStore store = factory.createStore(cn, true);
        // Auto keys start at 0 on an empty store.
        assertEquals(0, store.add(Collections.singletonMap("name", "first")));
        store.add(5, Collections.singletonMap("name", "given"));
        long next = store.add(Collections.singletonMap("name", "next"));
        // The auto key continues past the largest supplied key, 5 + 1 = 6, and does not return to
        // 1.
        assertEquals(6, next);
        PandoraSearch search = factory.createSearcher(cn, true);
        assertEquals(1, search.query().keys(5).count());
        // All three documents are stored, whether their keys were given or automatic.
        assertEquals(3, search.query().count());
        cn.close();
    }

    @Test
    public void dateRangeFilterWithAnOpenEnd() throws Exception {
        PandoraConnection cn = factory.createInMemoryConnection();
        PandoraStore store = factory.createStore(cn, true);
        // The dates are milliseconds after the epoch, so early covers [1000, 2000] and late covers
        // [5000, 6000].
        Map<String, Object> early = Collections.singletonMap("period", new DateRange(new Date(1000), new Date(2000)));
        Map<String, Object> late = Collections.singletonMap("period", new DateRange(new Date(5000), new Date(6000)));
        long earlyKey = store.add(early);
        long lateKey = store.add(late);
        PandoraSearch search = factory.createSearcher(cn, true);

        // A null end leaves the range open, giving [4000, ∞). Only late lies wholly inside it.
        long[] within = search.query().filter(new PandoraFilter.Within("period", new DateRange(new Date(4000), null))).list().getKeys();
        assertArrayEquals(new long[] {lateKey}, within);
        // The range (−∞, 1500] overlaps early, which starts at 1000, but not late, which starts at
        // 5000.
        long[] intersects = search.query().filter(new PandoraFilter.Intersects("period", new DateRange(null, new Date(1500)))).list().getKeys();
        assertArrayEquals(new long[] {earlyKey}, intersects);
        cn.close();
    }
}
