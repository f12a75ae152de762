/*
 * Holds a title with one of two payloads: a Fragment, or an id paired with a Runnable. Both
 * constructors are package-private, so only this package builds items, and the fields that the
 * chosen constructor skips stay null or zero.
 */
package melnevex.libv3.ui.base.fragments;

import android.support.v4.app.Fragment;

public class DrawerItem {
    private String title = "";
    private int id;
    private Fragment fragment;
    private Runnable action;

    DrawerItem(String title, int id, Runnable action) {
        this.title = title;
        this.action = action;
        this.id = id;
    }

    DrawerItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return this.id;
    }

    public Runnable getAction() {
        return this.action;
    }
}
