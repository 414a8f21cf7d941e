/*
 * Builds two message-list rows by hand, an event row and a received voice row, and prints what
 * each row shows. For each row, row() makes the item layout and add() attaches each view to its
 * parent. Because add() returns that view, it can go straight into the holder's public field. The
 * holder then gets the shared adapter, and the voice holder also gets a context, scale and player.
 * applyStyle runs before bind. message() builds a Message2 whose type, status, text and duration
 * come from its arguments, with the other values fixed. print() walks the visible views.
 */
package example;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.evdenex.imui.msglist.messages.EventViewHolder;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.VoiceViewHolder;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Message2;
import unnamed.MessageStyle;
import unnamed.VoicePlayManager;

/**
 * How a caller of the message-list library shows messages in its rows; an example, not a test
 * (its name keeps it out of the test run). Run: mvn -B -q test -Dtest=MessageRowsExample
 * The caller makes each row's views, hands them to the holder's public fields, gives the holder
 * the list's shared state and style, and binds a message. It prints what each row shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageRowsExample {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * One adapter and one style are handed to both holders, as rows of one list would share them.
     */
    final MsgListAdapter adapter = new MsgListAdapter();
    final MessageStyle style = new MessageStyle(context);

    @Test
    public void showRows() {
        // An event row: one line of text across the list.
        LinearLayout eventRow = row();
        EventViewHolder<Message2> event = new EventViewHolder<Message2>(eventRow) {
        };
        // add() returns the view it attached, so one expression both places the TextView in the
        // row and stores it in the holder.
        event.eventText = add(eventRow, new TextView(context));
        event.adapter = adapter;
        // Style is applied before bind, the same order the other row tests use.
        event.applyStyle(style);
        event.bind(message(Message2.MessageType.EVENT, Message2.MessageStatus.RECEIVE_SUCCEED, "Bob joined the group", 0));
        print("event row", eventRow);

        // A received voice row: time, sender, bubble with its icon and length, unread dot.
        LinearLayout voiceRow = row();
        VoiceViewHolder<Message2> voice = new VoiceViewHolder<Message2>(voiceRow) {
        };
        // Besides the adapter, the voice holder is given a context, a scale of 1 and a
        // VoicePlayManager before any view is set or bind runs.
        voice.context = context;
        voice.adapter = adapter;
        voice.scale = 1f;
        voice.voicePlayer = new VoicePlayManager();
        voice.timeText2 = add(voiceRow, new RoundTextView(context));
        // Every later view goes inside selectContainer, so the tree is row, then timeText2 and
        // selectContainer, then the bubble, icons and status views in the order added, which is
        // the order print() visits them.
        voice.selectContainer = add(voiceRow, new ChildClickableLinearLayout(context));
        voice.selectCheckBox = add(voice.selectContainer, new CheckBox(context));
        // The three-argument add() sets a content description because print() shows an ImageView
        // only by its description; without one, append() of a null CharSequence writes "null",
        // giving "(null)".
        voice.avatar = add(voice.selectContainer, new RoundImageView(context), "avatar");
        voice.nameText = add(voice.selectContainer, new TextView(context));
        voice.voiceBubble = add(voice.selectContainer, new TextView(context));
        voice.voiceIcon = add(voice.selectContainer, new ImageView(context), "voice icon");
        voice.durationText = add(voice.selectContainer, new TextView(context));
        voice.playStateIcon = add(voice.selectContainer, new ImageView(context), "play state");
        voice.seekBar = add(voice.selectContainer, new SeekBar(context));
        voice.unreadIcon = add(voice.selectContainer, new ImageView(context), "unread");
        voice.sendProgress = add(voice.selectContainer, new ProgressBar(context));
        voice.retryButton = add(voice.selectContainer, new ImageButton(context), "retry");
        voice.statusText = add(voice.selectContainer, new TextView(context));
        voice.applyStyle(style);
        // A received voice message with no text and a length of 12 seconds.
        voice.bind(message(Message2.MessageType.RECEIVE_VOICE, Message2.MessageStatus.RECEIVE_SUCCEED, null, 12));
        print("voice row", voiceRow);
    }

    /**
     * Gives the row RecyclerView layout params, full width and wrap-content height, as a list
     * item's root would carry.
     */
    LinearLayout row() {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * The type parameter keeps the concrete view type, so the result can be assigned to a
     * TextView, CheckBox or other typed field without a cast.
     */
    static <V extends View> V add(ViewGroup parent, V view) {
        parent.addView(view);
        return view;
    }

    /** An icon, named as its layout would name it for a screen reader. */
    static <V extends ImageView> V add(ViewGroup parent, V icon, String description) {
        // The bound is ImageView because only ImageViews are printed by their description;
        // ImageButton and RoundImageView qualify. The icon is then attached by the two-argument
        // add().
        icon.setContentDescription(description);
        return add(parent, icon);
    }

    /**
     * Each message reports its type as the enum's ordinal, so the int follows the enum's
     * declaration order. Time "09:30", session "voice-1" and sender "Alice" are the same for every
     * message.
     */
    static Message2 message(Message2.MessageType type, Message2.MessageStatus status, String text, long seconds) {
        Message2 message = new Message2() {
            @Override
            public int getType() {
                return type.ordinal();
            }

            @Override
            public String getText() {
                return text;
            }

            @Override
            public String getTimeString() {
                return "09:30";
            }

            @Override
            public long getDuration() {
                return seconds;
            }

            @Override
            public String getSessionId() {
                return "voice-1";
            }

            @Override
            public User getFromUser() {
                // A new User object is built on each call; only the display name is overridden.
                return new User() {
                    @Override
                    public String getDisplayName() {
                        return "Alice";
                    }
                };
            }
        };
        // Status is set through the setter after construction rather than by an overridden getter.
        message.setMessageStatus(status);
        return message;
    }

    /** Prints the texts and the icons that the row shows. */
    static void print(String name, View row) {
        StringBuilder shown = new StringBuilder();
        // Each shown item is appended with a leading space, so a visible TextView reading Alice
        // adds " [Alice]" and an icon described unread adds " (unread)".
        collect(row, shown);
        System.out.println(name + ":" + shown);
    }

    static void collect(View view, StringBuilder shown) {
        // An INVISIBLE or GONE view is skipped together with all its children, so only what the
        // row displays is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text, and views such as SeekBar or ProgressBar that are neither
        // TextView, ImageView nor ViewGroup, add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView) {
            shown.append(" (").append(view.getContentDescription()).append(')');
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, which is the order they were added.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
