package com.solrerel.voice.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.Message2;

/**
 * The per-user database as the IM code uses it: the given DAOs read rows back by column position,
 * so the tables must hold their columns in the order those reads expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    @Test
    public void rowsSavedTheWayTheImCodeSavesThemReadBackWhole() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "1001");

        // A group event row, as GroupEventTask stores it, found again by its session.
        EvdenexMsgBean msg = new EvdenexMsgBean();
        msg.setMsgId(77L);
        msg.setTargetid(500L);
        msg.setSourceid(2002L);
        msg.setSourcegroupid(500L);
        msg.setTargettype(2);
        msg.setSessionid("s-1");
        msg.setTimestamp(1234L);
        msg.setMessagetype(Message2.MessageType.EVENT.ordinal());
        msg.setText("joined");
        msg.setMessagestatus(Message2.MessageStatus.RECEIVE_SUCCEED.ordinal());
        db.getMessageDao().saveMessage(msg);
        EvdenexMsgBean read = db.getMessageDao().findMessage(2002L, "s-1");
        assertEquals(500L, read.getSourcegroupid());
        assertEquals("joined", read.getText());
        assertEquals(Message2.MessageType.EVENT.ordinal(), read.getMessagetype());
        db.getMessageDao().updateMessageStatus("s-1", Message2.MessageStatus.RECEIVE_LISTENED.ordinal());
        assertEquals(Message2.MessageStatus.RECEIVE_LISTENED.ordinal(), db.getMessageDao().getMessageStatusBySession("s-1"));

        // A group reply, saved the way MsgReceiver.fetchGroupInfo saves it.
        GroupBean group = new GroupBean();
        group.setgId(500L);
        group.setName("Team");
        group.setState(1);
        UserGroupBean mine = new UserGroupBean();
        mine.setGroupId(500L);
        mine.setUserId(1001L);
        mine.setState(1);
        mine.setTopSetState(1);
        GroupMemberBean member = new GroupMemberBean();
        member.setGroupId(500L);
        member.setUserId(2002L);
        member.setNickName("Ann");
        member.setState(1);
        db.getGroupDao().saveGroup(group);
        db.getUserGroupDao().saveUserGroup(mine);
        db.getGroupMemberDao().removeMembersExcept(500L, Collections.singletonList(member));
        db.getGroupMemberDao().saveMember(member);

        // What RecordingController, GroupEventTask and VoicePlayer read back.
        assertEquals(1, db.getGroupDao().getState(500L));
        assertEquals(1, db.getUserGroupDao().find(500L, 1001L).getState());
        assertNull(db.getUserGroupDao().find(500L, 2002L));
        assertEquals(1, db.getGroupDao().findById(500L).getUserGroup().getTopSetState());
        assertEquals("Ann", db.getGroupMemberDao().getGroupMember(500L, 2002L).getNickName());

        // A friend as MsgReceiver stores one, read as VoicePlayer reads it; a sync that no longer
        // lists the friend marks it gone.
        UserBean user = new UserBean();
        user.setUid(2002L);
        user.setNickName("Ann");
        UserFriendBean friend = new UserFriendBean();
        friend.setState(1);
        friend.setMsgTipSet(true);
        user.setUserFriend(friend);
        db.getUserDao().saveUser(user);
        assertEquals("Ann", db.getUserDao().queryUser(2002L, true).getNickName());
        assertTrue(db.getUserDao().queryUser(2002L, true).getUserFriend().isMsgTipSet());
        db.getUserDao().markMissingFriends(new ArrayList<UserBean>());
        assertNull(db.getUserDao().queryUser(2002L, true));
    }
}
