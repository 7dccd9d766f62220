/*
 * Lets a fragment ask its host to switch back to the home tab.
 */
package com.dorrerex.carleton.home;

public interface BackToHomeTabDelegate {

    void getBackToHomeTab();
}
