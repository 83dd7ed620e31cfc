/*
 * Keeps a process-wide map from id to ProjectEntry in step with a ProjectEntryDao: init loads
 * every stored row into the map, addProject writes a row and then caches it under the id the DAO
 * returns, and removeProject drops it from both. init must run before addProject or removeProject,
 * because those reach the DAO that init stores. getAllProjects returns a newly built list, newest
 * save time first.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Handler;

import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.entry.ProjectEntryDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectCache {
    /**
     * volatile so the double-checked lock in getInstance never publishes a partly built cache.
     */
    private static volatile ProjectCache instance = null;
    private ConcurrentHashMap<Long, ProjectEntry> projects;
    private ProjectEntryDao projectDao;

    private ProjectCache() {
        this.projects = new ConcurrentHashMap<>();
    }

    public static ProjectCache getInstance() {
        if (instance == null) {
            synchronized (ProjectCache.class) {
                if (instance == null) {
                    instance = new ProjectCache();
                }
            }
        }
        return instance;
    }

    private void deleteEntry(ProjectEntry projectEntry) {
        if (projectEntry != null) {
            this.projectDao.delete(projectEntry);
        }
    }

    private void saveEntry(ProjectEntry projectEntry) {
        if (projectEntry != null) {
            // Stores the row id the DAO returns, which addProject then uses as the map key, so a
            // new entry without an id gets one here.
            projectEntry.setId(this.projectDao.insertOrReplace(projectEntry));
        }
    }

    public ProjectEntry createProject(String title, String thumbPath, String defaultFilename) {
        ProjectEntry project = new ProjectEntry(title, System.currentTimeMillis(), thumbPath, defaultFilename);
        addProject(project);
        return project;
    }

    public ArrayList<ProjectEntry> getAllProjects() {
        ArrayList<ProjectEntry> projectList = new ArrayList<>(this.projects.values());
        try {
            Collections.sort(projectList, new Comparator<ProjectEntry>() {
                public int compare(ProjectEntry projectEntry1, ProjectEntry projectEntry2) {
                    if (projectEntry1 == null || projectEntry2 == null) {
                        return 0;
                    }
                    // The arguments are swapped, so larger save times come first: 200 sorts ahead
                    // of 100. Any exception from the sort is swallowed, and the list is returned
                    // in the order it was copied.
                    return Long.compare(projectEntry2.getSaveTime(), projectEntry1.getSaveTime());
                }
            });
        } catch (Exception e) {
        }
        return projectList;
    }

    public void addProject(ProjectEntry projectEntry) {
        if (projectEntry != null) {
            try {
                saveEntry(projectEntry);
                // The put comes after the save so the key is the id the DAO assigned; if the save
                // throws, the map is left unchanged.
                this.projects.put(projectEntry.getId(), projectEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context, ProjectEntryDao projectEntryDao, Handler handler) {
        this.projectDao = projectEntryDao;
        try {
            for (ProjectEntry projectEntry : projectEntryDao.loadAll()) {
                if (projectEntry != null) {
                    this.projects.put(projectEntry.getId(), projectEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeProject(ProjectEntry projectEntry) {
        // A null id is skipped, since ConcurrentHashMap.remove throws on a null key.
        if (projectEntry != null && projectEntry.getId() != null) {
            this.projects.remove(projectEntry.getId());
            deleteEntry(projectEntry);
        }
    }
}
