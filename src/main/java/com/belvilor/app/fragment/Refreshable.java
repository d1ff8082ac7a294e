/*
 * Interface for components whose content can be reloaded on demand through refresh.
 */
package com.belvilor.app.fragment;

public interface Refreshable {

    void refresh();
}
