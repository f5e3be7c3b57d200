/*
 * Sits between the code that raises binder events and a BinderEventListener. Each of the 27 event
 * methods builds a task that holds this forwarder and the call's arguments, and the task's run
 * calls the same-named delegate method with those arguments unchanged. Tasks reach delegate
 * through their owner field, so whichever listener is set when a task runs receives the event.
 * Delegate is checked twice: before posting and again inside run.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

/**
 * 回调事件转发器，将每个回调事件包装成任务交给 MainThreadPoster 执行，执行时再转发给 delegate
 */
public class UiListenerForwarder implements BinderEventListener {
	/**
	 * Target listener. When it is null, events are dropped both at post time and at run time.
	 */
	BinderEventListener delegate = null;

	/**
	 * The delegate may be null here. Events raised before setDelegate supplies a listener are not
	 * queued, so they are lost.
	 */
	public UiListenerForwarder(BinderEventListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addPage(ContactItem page) {
		// Skipping the post when no delegate is set avoids queueing a task that would find nothing
		// to call. The task still repeats the check, because delegate may have changed by the time
		// it runs.
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyStartedTask(this, page));
	}

	@Override
	public void removePage(ContactItem page) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyChangedTask(this, page));
	}

	@Override
	public void updatePage(ContactItem page) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyCompletedTask(this, page));
	}

	@Override
	public void addBinder(BoardItem item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyFailedTask(this, item));
	}

	@Override
	public void removeBinder(BoardItem item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyCancelledTask(this, item));
	}

	@Override
	public void updateBinder(BoardItem item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyTimedOutTask(this, item));
	}

	@Override
	public void addPageWithName(ContactItem page, String invitorName) {
		// Example: addPageWithName(p, "n") posts a NotifyMessageTask holding p and "n". When that
		// task runs, it calls delegate.addPageWithName(p, "n") with the same two values.
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyMessageTask(this, page, invitorName));
	}

	@Override
	public void joinGroupWithNote(int groupId, String groupName, String invitorName) {
		// Argument order is kept: groupId becomes the task's code, groupName its value and
		// invitorName its extra, and run passes them back in that order.
		if (delegate != null)
			MainThreadPoster.getInstance().post(
					new NotifyCodeDetailTask(this, groupId, groupName, invitorName));
	}

	@Override
	public void deletePage(ContactItem page) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyRetriedTask(this, page));
	}

	@Override
	public void joinGroup(int globalId, String groupName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new AddedCodeTask(this, globalId, groupName));
	}

	@Override
	public void archivePage(ContactItem page) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyAbortedTask(this, page));
	}

	@Override
	public void leaveGroup(int groupId, String groupName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new WarningCodeTask(this, groupId, groupName));
	}

	@Override
	public void addBinderWithName(BoardItem item, String invitorName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new FailureTask(this, item, invitorName));
	}

	@Override
	public void leaveGroupWithNote(int groupId, String groupName, String removerName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(
					new WarningDetailTask(this, groupId, groupName, removerName));
	}

	@Override
	public void open() {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyEmptyTask(this));
	}

	@Override
	public void updateGroup(int groupId, String groupName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new InfoCodeTask(this, groupId, groupName));
	}

	@Override
	public void deleteBinder(BoardItem item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new UpdatedTask(this, item));
	}

	@Override
	public void restorePage(ContactItem page) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new RemovedTask(this, page));
	}

	/**
	 * The callback object is passed through untouched. This forwarder never invokes it; only the
	 * delegate receives it.
	 */
	@Override
	public void sendText(String text, BinderTypes.EmailContactStatus cb) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NamedTask(this, text, cb));
	}

	@Override
	public void sendMessage(String msg, int page, BinderTypes.EmailContactStatus cb) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NamedIndexedTask(this, msg, page, cb));
	}

	@Override
	public void archiveBinder(BoardItem item) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new DeletedTask(this, item));
	}

	@Override
	public void addMember(ResourceItem member) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new AddedTask(this, member));
	}

	@Override
	public void addMemberWithRole(ResourceItem member, int roleId, String inviterName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(
					new AddedDetailTask(this, member, roleId, inviterName));
	}

	@Override
	public void removeMember(ResourceItem member) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new ChangedTask(this, member));
	}

	@Override
	public void removeMemberWithRole(ResourceItem member, int roleId, String removerName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(
					new ChangedDetailTask(this, member, roleId, removerName));
	}

	@Override
	public void close() {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new NotifyIdleTask(this));
	}

	@Override
	public void deleteGroup(int groupId, String groupName) {
		if (delegate != null)
			MainThreadPoster.getInstance().post(new AlertTask(this, groupId, groupName));
	}

	/**
	 * Replacing the delegate also redirects tasks that are already posted but not yet run, since
	 * they look up delegate at run time. Passing null makes those pending tasks skip their call.
	 */
	public void setDelegate(BinderEventListener delegate) {
		this.delegate = delegate;
	}
}
