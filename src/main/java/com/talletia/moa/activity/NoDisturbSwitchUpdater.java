/*
 * UI-thread Runnable that sets the no-disturb switch on the settings screen. The switch is checked
 * when the task's target status is "1" and unchecked for any other value, including null.
 */
package com.talletia.moa.activity;

class NoDisturbSwitchUpdater implements Runnable {

    final NoDisturbUpdateTask task;

    NoDisturbSwitchUpdater(NoDisturbUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean checked = "1".equals(task.targetStatus);
        if (task.activity.noDisturbToggle != null) {
            task.activity.noDisturbToggle.setChecked(checked);
        }
    }
}
