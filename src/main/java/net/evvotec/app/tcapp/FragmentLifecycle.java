/*
 * Declares the two page callbacks; implementers get no arguments and return nothing.
 */
package net.evvotec.app.tcapp;

/**
 * A pager page told when it becomes the shown page and when it stops being it.
 */
public interface FragmentLifecycle {
    void onResumeFragment();

    void onPauseFragment();
}
