/*
 * Posted by GroupShape.addChild; when run, copies the group's render key onto its children.
 */
package com.belrazo.binder.annotation;

class GroupUpdateTask implements Runnable {

    final GroupShape group;

    GroupUpdateTask(GroupShape group) {
        this.group = group;
    }

    @Override
    public void run() {
        group.updateChildPhases();
    }

}
