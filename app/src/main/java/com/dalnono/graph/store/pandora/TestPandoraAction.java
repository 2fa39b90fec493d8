/*
 * A menu action that runs test2. test2 clears a fixed directory, opens a file connection on it
 * with a store and a searcher, then adds one random entity map for each of 1000 consecutive keys.
 * After each add it counts the query results for that key. test1 is not called from here. It adds
 * 20 random-key maps per round for 1900 rounds, and after each round lists every key added so far.
 * createEntityMap builds the random documents from the shared static Random.
 */
package com.dalnono.graph.store.pandora;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraQuery;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.PandoraStore;
import com.velnoren.pandora.lucene.PandoraLuceneFactory;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class TestPandoraAction  extends TopGraphAction {

  /**
   * Shared by createEntityMap, randomStr and the sleep in test2. It is static, so every instance
   * draws from one sequence.
   */
  private static Random _rand = new Random();

  public String getName() {
    return Bundle.CTL_TestPandoraAction();
  }

  protected void actionPerformed(TopComponent tc) {
    test2();
  }

  private void test2() {
    PandoraLuceneFactory factory = new PandoraLuceneFactory();
    File storeDir = new File("C:\\delme\\store");
    // listFiles returns null if the directory is missing or unreadable. Only entries directly
    // inside it are deleted, and the result of each delete is ignored.
    File[] oldFiles = storeDir.listFiles();
    if (oldFiles != null) {
      for (File file : oldFiles) {
        file.delete();
      }
    }
    // try-with-resources closes the connection when the loop ends or an exception escapes.
    try (PandoraConnection conn = factory.createFileConnection(storeDir)) {
      PandoraStore store = factory.createStore(conn, false, false);
      PandoraSearch searcher = factory.createSearcher(conn, true);
      long startID = -6981233094763241600L;
      
      
      // Runs exactly 1000 times, for the keys startID through startID + 999.
      for (long i = startID; i < startID + 1000; i++) {
        // All three draws are true with probability 1/8. In that case the thread sleeps 0 to 99
        // ms.
        if(_rand.nextBoolean() && _rand.nextBoolean() && _rand.nextBoolean()) {
          try {
            Thread.sleep(_rand.nextInt(100));
          } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
          }
        }
        // Prints the iteration index, the time in milliseconds, the key and the thread.
        System.out.println((i - startID) + " " + System.currentTimeMillis() + " putEntity " + i + " thread = " + Thread.currentThread());
        Map<String, Object> map = createEntityMap();
        store.add(i, map);        
        // Queries the key just added, with seven field names passed to exclude.
        PandoraQuery query = searcher.query()
                .keys(i)
                .exclude("properties")
                .exclude("weight")
                .exclude("imagePropName")
                .exclude("valueStr")
                .exclude("valuePropName")
                .exclude("displayPropName")
                .exclude("displayInfo");
        
        long count = query.count();
        if(count != 1) {
          int tmp = 0;
        }
      }
    } catch (Exception ex) {
      Exceptions.printStackTrace(ex);
    }    
  }
  
  private void test1() throws IllegalStateException {
    try {
      PandoraLuceneFactory factory = new PandoraLuceneFactory();
      File storeDir = new File("C:\\delme\\store");
      File[] oldFiles = storeDir.listFiles();
      if (oldFiles != null) {
        for (File file : oldFiles) {
          file.delete();
        }
      }

      PandoraConnection conn = factory.createFileConnection(storeDir);
      PandoraStore store = factory.createStore(conn, false, false);
      PandoraSearch searcher = factory.createSearcher(conn, true);
      Random random = new Random();
      int innerCount = 20;
      Set<Long> oldKeys = new HashSet<>();

      // 1900 rounds with i running from 100 to 1999, and 20 inner steps per round. For example, i
      // = 100 covers j = 2000 to 2019, and i * 20 stays far below int overflow.
      for (int i = 100; i < 2000; i++) {
        for (long j = i * innerCount; j < i*innerCount + innerCount; j += 1) {
          try {
            // The key is a random long. If it repeats, the HashSet keeps only one copy.
            Long fullId = Long.valueOf(random.nextLong());
            Map<String, Object> map = createEntityMap();

            store.add(fullId, map);
            oldKeys.add(fullId);
          } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
          }

        }


        // Every key so far is queried each round, so the query count grows by 20 per round.
        // Without repeated keys, the total is 20 × (1 + … + 1900) = 36,119,000 queries.
        for (Long oldKey : oldKeys) {
          PandoraQuery query = searcher.query()
                  .keys(oldKey)
                  .exclude("properties")
                  .exclude("weight")
                  .exclude("imagePropName")
                  .exclude("valueStr")
                  .exclude("valuePropName")
                  .exclude("displayPropName")
                  .exclude("displayInfo");

          // The listed results are discarded.
          query.list();
        }
      }

    } catch (Exception ex) {
      Exceptions.printStackTrace(ex);
    }

  }

  /**
   * Each top-level field and each property entry is included independently with probability 1/2.
   * Random strings fill most values.
   */
  public Map<String, Object> createEntityMap() {
    Map<String, Object> entityMap = new LinkedHashMap<>();
    if (_rand.nextBoolean()) {
      entityMap.put("id", randomStr());
    }
    if (_rand.nextBoolean()) {
      entityMap.put("type", randomStr());
    }
    if (_rand.nextBoolean()) {
      entityMap.put("valueStr", randomStr());
    }
    if (_rand.nextBoolean()) {
      entityMap.put("displayValueStr", randomStr());
    }
    if (_rand.nextBoolean()) {
      entityMap.put("hasAttachments", false);
    }
    if (_rand.nextBoolean()) {
      entityMap.put("weight", 35);
    }

    Map<String, Object> propertiesMap = new LinkedHashMap<>();
    Map<String, Object> prop0Map = new LinkedHashMap<>();
    prop0Map.put("displayName", randomStr());
    prop0Map.put("value", randomStr());
    prop0Map.put("type", "string");
    if (_rand.nextBoolean()) {
      // Only fqdn and URLS use fixed keys. The other two properties go under random keys.
      propertiesMap.put("fqdn", prop0Map);
    }
    Map<String, Object> prop1Map = new LinkedHashMap<>();
    prop1Map.put("displayName", randomStr());
    prop1Map.put("value", false);
    prop1Map.put("type", "boolean");
    if (_rand.nextBoolean()) {
      propertiesMap.put(randomStr(), prop1Map);
    }

    Map<String, Object> prop2Map = new LinkedHashMap<>();
    prop2Map.put("displayName", "Ports");
    prop2Map.put("value", 80);
    prop2Map.put("type", "int[]");
    if (_rand.nextBoolean()) {
      propertiesMap.put(randomStr(), prop2Map);
    }

    Map<String, Object> prop3Map = new LinkedHashMap<>();
    prop3Map.put("displayName", "URLs");
    prop3Map.put("value", randomStr());
    prop3Map.put("type", "string");
    if (_rand.nextBoolean()) {
      propertiesMap.put("URLS", prop3Map);
    }

    // Properties can be added while empty, which happens with probability 1/16.
    if (_rand.nextBoolean()) {
      entityMap.put("properties", propertiesMap);
    }

    Map<String, String> displayInfoMap = new LinkedHashMap<>();
    // The value is six random longs joined as text.
    displayInfoMap.put("Snippet(s):", randomStr() + randomStr() + randomStr() + randomStr() + randomStr() + randomStr());
    if (_rand.nextBoolean()) {
      entityMap.put("displayInfo", displayInfoMap);
    }

    return entityMap;
  }

  public static String randomStr() {
    // Decimal text of a random long. It may start with a minus sign and is 1 to 20 characters
    // long.
    return Long.toString(_rand.nextLong());
  }

}
