/*
 * Offers lookups by id or by name and version, plus insert, update and delete for AppItem, yet
 * keeps no state: both get overloads return null and every write does nothing.
 */
package ru.lorbetia.j2meloader.appsdb;

import java.util.List;

import ru.lorbetia.j2meloader.applist.AppItem;

public class AppRepository {

    public AppItem get(int id) {
        return null;
    }

    public AppItem get(String name, String version) {
        return null;
    }

    public void update(AppItem item) {
    }

    public void insert(AppItem item) {
    }

    public void insert(List<AppItem> items) {
    }

    public void delete(AppItem item) {
    }

    public void deleteAll() {
    }

}
