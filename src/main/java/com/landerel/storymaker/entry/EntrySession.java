/*
 * Opens one unit of work over the database. For each of the six DAOs it copies the shared
 * DaoConfig from the master, gives the copy the requested identity scope, builds the DAO on that
 * copy and registers the DAO under its entity class. Callers then reach each DAO through a getter,
 * or use the inherited generic methods, which pick the DAO by the entity's class.
 */
package com.landerel.storymaker.entry;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class EntrySession extends AbstractDaoSession {

    /**
     * These are per-session copies, so one session's identity cache is not shared with another
     * session built from the same master.
     */
    private final DaoConfig backgroundPackDaoConfig;
    private final DaoConfig filterEntryDaoConfig;
    private final DaoConfig lanStringsEntryDaoConfig;
    private final DaoConfig projectEntryDaoConfig;
    private final DaoConfig stickerPackDaoConfig;
    private final DaoConfig templateEntryDaoConfig;

    private final BackgroundPackDao backgroundPackDao;
    private final FilterEntryDao filterEntryDao;
    private final LanStringsEntryDao lanStringsEntryDao;
    private final ProjectEntryDao projectEntryDao;
    private final StickerPackDao stickerPackDao;
    private final TemplateEntryDao templateEntryDao;

    public EntrySession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master did not register, and clone would then throw
        // NullPointerException.
        backgroundPackDaoConfig = daoConfigMap.get(BackgroundPackDao.class).clone();
        // With IdentityScopeType.None no cache is made; with Session, rows read by key are kept as
        // the same object for this session's lifetime.
        backgroundPackDaoConfig.initIdentityScope(type);

        filterEntryDaoConfig = daoConfigMap.get(FilterEntryDao.class).clone();
        filterEntryDaoConfig.initIdentityScope(type);

        lanStringsEntryDaoConfig = daoConfigMap.get(LanStringsEntryDao.class).clone();
        lanStringsEntryDaoConfig.initIdentityScope(type);

        projectEntryDaoConfig = daoConfigMap.get(ProjectEntryDao.class).clone();
        projectEntryDaoConfig.initIdentityScope(type);

        stickerPackDaoConfig = daoConfigMap.get(StickerPackDao.class).clone();
        stickerPackDaoConfig.initIdentityScope(type);

        templateEntryDaoConfig = daoConfigMap.get(TemplateEntryDao.class).clone();
        templateEntryDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, so each DAO is
        // constructed on the scope chosen for this session.
        backgroundPackDao = new BackgroundPackDao(backgroundPackDaoConfig, this);
        filterEntryDao = new FilterEntryDao(filterEntryDaoConfig, this);
        lanStringsEntryDao = new LanStringsEntryDao(lanStringsEntryDaoConfig, this);
        projectEntryDao = new ProjectEntryDao(projectEntryDaoConfig, this);
        stickerPackDao = new StickerPackDao(stickerPackDaoConfig, this);
        templateEntryDao = new TemplateEntryDao(templateEntryDaoConfig, this);

        // These mappings let inherited calls such as insert(entity) or load(Class, key) find the
        // matching DAO.
        registerDao(BackgroundPack.class, backgroundPackDao);
        registerDao(FilterEntry.class, filterEntryDao);
        registerDao(LanStringsEntry.class, lanStringsEntryDao);
        registerDao(ProjectEntry.class, projectEntryDao);
        registerDao(StickerPack.class, stickerPackDao);
        registerDao(TemplateEntry.class, templateEntryDao);
    }

    public BackgroundPackDao getBackgroundPackDao() {
        return backgroundPackDao;
    }

    public FilterEntryDao getFilterEntryDao() {
        return filterEntryDao;
    }

    public LanStringsEntryDao getLanStringsEntryDao() {
        return lanStringsEntryDao;
    }

    public ProjectEntryDao getProjectEntryDao() {
        return projectEntryDao;
    }

    public StickerPackDao getStickerPackDao() {
        return stickerPackDao;
    }

    public TemplateEntryDao getTemplateEntryDao() {
        return templateEntryDao;
    }

}
