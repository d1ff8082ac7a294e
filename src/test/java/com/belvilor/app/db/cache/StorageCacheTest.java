/*
 * Robolectric tests for the greenDAO-backed caches: JSON entries by key, a per-account task tree,
 * and per-conversation chat settings. setUp initialises the app environment and logs in a stub
 * session for acc1. login swaps the session, whose id decides which account's tasks the caches
 * list. Assertions read back through freshSession, a DaoSession without identity scope, so they
 * see stored rows rather than cached entity objects.
 */
package com.belvilor.app.db.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.db.ChatSettingDao;
import com.belvilor.app.db.DaoMaster;
import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.db.TreeTaskDao;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地缓存：json缓存、任务树、会话设置经greenDAO落库
 */
@RunWith(RobolectricTestRunner.class)
public class StorageCacheTest {

    @Before
    public void setUp() {
        AppEnvInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        // Every test starts as acc1.
        login("acc1");
    }

    private static void login(final String accountId) {
        AppEnv.setSession(new AppSession() {
            // Only the id varies between logins; the other values are fixed.
            @Override public String getToken() { return "t"; }
            @Override public String getId() { return accountId; }
            @Override public String getName() { return accountId; }
            @Override public String getAvatarUrl() { return null; }
        });
    }

    @Test
    public void jsonEntryIsStoredReplacedAndRemovedByKey() {
        assertNull(JsonCache.getJson("k1"));

        // Saved with update time 1000, then replaced under the same key, which must stamp a newer
        // time and keep a single row.
        JsonCache.saveJsonWithTime("k1", "{\"a\":1}", 1000L);
        JsonCache.saveJson("k1", "{\"a\":2}");
        JsonCache.saveJson("k2", "[]");

        com.belvilor.app.db.JsonCache entry = JsonCache.getJson("k1");
        assertEquals("{\"a\":2}", entry.getJson());
        assertTrue(entry.getUpdateTime() > 1000L);
        // Two keys give two rows, so the overwrite added no third one.
        assertEquals(2, freshSession().getJsonCacheDao().count());

        JsonCache.deleteJson("k1");
        assertNull(JsonCache.getJson("k1"));
        assertEquals("[]", JsonCache.getJson("k2").getJson());
    }

    /** 不带标识作用域的新会话：直接从数据库读取 */
    private static DaoSession freshSession() {
        // Shares DbManager's database, so it reads the same tables.
        return new DaoMaster(DbManager.getInstance().getDaoSession().getDatabase()).newSession(IdentityScopeType.None);
    }

    @Test
    public void taskTreeIsSavedAndRestoredForTheAccount() {
        TreeTask root = task("root", null, 0);
        TreeTask child = task("c1", "root", 1);
        // Children are saved before their root, so save order does not have to follow the tree.
        TreeTaskCache.saveTasks(Arrays.asList(child, task("c2", "root", 1), root));
        // c1's status goes from 1 to 2 after saving.
        TreeTaskCache.updateTaskState("c1", 2);

        login("acc2");
        // Built while acc2 is logged in, so task() stamps acc2.
        TreeTaskCache.saveTask(task("other", null, 0));
        assertEquals(1, TreeTaskCache.listTasksForAccount().size());

        login("acc1");
        // acc1's three tasks are unaffected by acc2's save.
        assertEquals(3, TreeTaskCache.listTasksForAccount().size());
        // Ordered by id, which puts c1, c2 and root in that order.
        List<TreeTask> records = freshSession().getTreeTaskDao().queryBuilder()
                .where(TreeTaskDao.Properties.AccountId.eq("acc1"))
                .orderAsc(TreeTaskDao.Properties.Id).list();
        assertEquals(3, records.size());
        assertEquals(Arrays.asList("c1", "c2", "root"),
                Arrays.asList(records.get(0).getId(), records.get(1).getId(), records.get(2).getId()));
        assertEquals("root", records.get(0).getParentId());
        assertNull(records.get(2).getParentId());
        assertEquals(2, records.get(0).getStatus());
        assertEquals(1, records.get(1).getStatus());
        // 260 is the type task() sets on every record.
        assertEquals(260, records.get(2).getType());
        assertEquals("{\"n\":\"c2\"}", records.get(1).getContent());

        TreeTaskCache.deleteTask("c2");
        // Removing c2 by id and root and c1 as objects leaves only acc2's task in the table.
        TreeTaskCache.deleteTasks(new ArrayList<>(Arrays.asList(root, child)));
        assertTrue(TreeTaskCache.listTasksForAccount().isEmpty());
        assertEquals(1, freshSession().getTreeTaskDao().count());
    }

    private static TreeTask task(String id, String parentId, int status) {
        TreeTask task = new TreeTask();
        task.setId(id);
        task.setParentId(parentId);
        task.setType(260);
        task.setStatus(status);
        // The account id comes from the current session, so a task belongs to whoever is logged in
        // when it is built.
        task.setAccountId(AppEnv.getSession().getId());
        task.setContent("{\"n\":\"" + id + "\"}");
        return task;
    }

    @Test
    public void chatSettingsAreKeptPerConversation() {
        // A new conversation yields a setting that is neither pinned nor muted.
        ChatSetting first = ChatSettingCache.getSetting("u1");
        assertFalse(first.isPinned());
        first.setPinned(true);
        ChatSettingCache.saveSetting(first);
        first.setMuted(true);
        // Saving the same object again must update its row, not add another.
        ChatSettingCache.saveSetting(first);

        ChatSetting second = ChatSettingCache.getSetting("u2");
        assertFalse(second.isPinned() || second.isMuted());
        second.setMuted(true);
        ChatSettingCache.saveSetting(second);

        ChatSettingDao dao = freshSession().getChatSettingDao();
        // One row per conversation: u1 and u2.
        assertEquals(2, dao.count());
        ChatSetting u1 = dao.queryBuilder().where(ChatSettingDao.Properties.AccountId.eq("acc1"),
                ChatSettingDao.Properties.ChatWith.eq("u1")).unique();
        ChatSetting u2 = dao.queryBuilder().where(ChatSettingDao.Properties.ChatWith.eq("u2")).unique();
        assertTrue(u1.isPinned() && u1.isMuted());
        assertTrue(!u2.isPinned() && u2.isMuted());
    }
}
