/*
 * Reads the public accounts from the chat database and indexes them by code in a HashMap. In
 * loadedCallback that map is installed on the chat adapter, which is then redrawn.
 */
package com.talletia.moa.adapter;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class PublicUserLoader implements ResultTask
{

    final ChatAdapter adapter;

    PublicUserLoader(ChatAdapter chatadapter)
    {
        adapter = chatadapter;
    }

    @Override
    public Object run()
    {
        List<PublicUser> users = ChatDatabaseHelper.getInstance(adapter.context).getPublicUsers();
        HashMap<String, PublicUser> publicUsers = new HashMap<String, PublicUser>();
        PublicUser u;
        // The put runs in the loop's update part, after each next(). When two users share a code,
        // the later one replaces the earlier.
        for(Iterator<PublicUser> iterator = users.iterator(); iterator.hasNext(); publicUsers.put(u.getCode(), u))
            u = iterator.next();

        return publicUsers;
    }

    @Override
    public void loadedCallback(Object obj)
    {
        adapter.publicUsers = (HashMap)obj;
        adapter.notifyDataSetChanged();
    }
}
