package com.dorrerex.carleton.home;

/**
 * Lets the fragment in HomeActivity's content area handle back first.
 */
public interface BackConsumer {

    /**
     * Handle the back press event in a fragment.
     * @return false for propagating the event.
     */
    boolean onBackPressed();
}
