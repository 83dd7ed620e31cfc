/*
 * Runs on the main thread and rebinds the row position that its FilterIconTask captured when it
 * was queued.
 */
package com.landerel.storymaker.adapter;

class NotifyItemRunnable implements Runnable {
    final FilterIconTask task;

    NotifyItemRunnable(FilterIconTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adapter.notifyItemChanged(task.position);
    }
}
