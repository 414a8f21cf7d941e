/*
 * Binds one message of each kind into its row holder and checks the text, visibility and status
 * its views end up with. row() gives a holder a context, the shared adapter and scale 1. It also
 * fills each still-null public View field with a new view of that field's declared type, added
 * inside the item view. bind() casts the holder to MsgListAdapter.StyleListener, applies the
 * shared style and then binds the message. message() builds a Message2 with a fixed time "10:05",
 * sender "Alice" and target type 1; its type, status, text, media path and duration come from the
 * arguments.
 */
package net.evdenex.imui.msglist.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Message2;
import unnamed.MessageStyle;
import unnamed.StringResources;
import unnamed.VoicePlayManager;

/**
 * Binds one message of each kind into its row, as the message list does (style first, then the
 * message), and reads back the text, time and status that the row shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageViewHoldersTest {

    /**
     * One context, style and adapter serve every holder in the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final MessageStyle style = new MessageStyle(context);
    private final MsgListAdapter adapter = new MsgListAdapter();

    @Test
    public void eachKindOfMessageShowsItsTextTimeAndStatus() throws Exception {
        // The event holder is bound directly, without applyStyle, unlike the holders that go
        // through bind().
        EventViewHolder<Message2> event = row(new EventViewHolder<>(root()));
        event.bind(message(Message2.MessageType.EVENT, Message2.MessageStatus.RECEIVE_SUCCEED, "Bob joined", null, 0));
        assertEquals("Bob joined", event.eventText.getText().toString());

        HypertextViewHolder<Message2> link = row(new HypertextViewHolder<>(root()));
        // The holder's flag is set after row() and before bind, alongside a SEND_ARRIVED status
        // whose arrived text is then checked in statusView.
        link.isSelf = true;
        // The message text is JSON; its linkTitle is what linkTitleView must show.
        bind(link, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.SEND_ARRIVED,
                "{\"linkTitle\":\"Sign in today\",\"linkType\":0}", null, 0));
        assertEquals("Sign in today", link.linkTitleView.getText().toString());
        assertShown("10:05", link.timeView);
        // The expected status is read from the string resource, so the check follows whatever the
        // resource holds.
        assertShown(context.getString(StringResources.has_been_arrived), link.statusView);

        LocationViewHolder<Message2> place = row(new LocationViewHolder<>(root()));
        // poiname and address in the JSON land in poiNameView and addressView; the sender name
        // "Alice" and the time show as well.
        bind(place, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.RECEIVE_SUCCEED,
                "{\"poiname\":\"Harbour\",\"address\":\"Pier 3\",\"latitude\":1.5,\"longitude\":2.5,\"zoom\":15}", null, 0));
        assertEquals("Harbour", place.poiNameView.getText().toString());
        assertEquals("Pier 3", place.addressView.getText().toString());
        assertShown("Alice", place.nameView);
        assertShown("10:05", place.timeView);

        NameCardViewHolder<Message2> card = row(new NameCardViewHolder<>(root()));
        card.isOutgoing = true;
        bind(card, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.SEND_FAILED,
                "{\"nmIdStr\":\"1001\",\"nameStr\":\"Carol\",\"imageStr\":\"\"}", null, 0));
        assertEquals("Carol", card.nameText.getText().toString());
        assertEquals("1001", card.idText.getText().toString());
        assertShown("10:05", card.timeView);
        // A failed send leaves the resend button visible.
        assertEquals(View.VISIBLE, card.resendButton.getVisibility());

        PhotoViewHolder<Message2> photo = row(new PhotoViewHolder<>(root()));
        photo.isOutgoing = true;
        bind(photo, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.SEND_GOING, null, null, 0));
        assertShown("10:05", photo.timeView);
        // A send in progress leaves the progress bar visible.
        assertEquals(View.VISIBLE, photo.sendProgress.getVisibility());

        PictureViewHolder<Message2> picture = row(new PictureViewHolder<>(root()));
        picture.isOutgoing = true;
        bind(picture, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.SEND_LISTENED, null, null, 0));
        assertShown("10:05", picture.timeView);
        // SEND_LISTENED shows the has_been_read string.
        assertShown(context.getString(StringResources.has_been_read), picture.statusText);

        VoiceViewHolder<Message2> voice = row(new VoiceViewHolder<>(root()));
        voice.voicePlayer = new VoicePlayManager();
        // The media path and the 10 seconds are passed in; the duration reads "10" followed by the
        // resource's second symbol, for example "10" plus that symbol.
        bind(voice, message(Message2.MessageType.RECEIVE_VOICE, Message2.MessageStatus.RECEIVE_SUCCEED, null, "/no/voice.pcm", 10));
        assertShown("10" + context.getString(StringResources.aurora_symbol_second), voice.durationText);
        assertShown("10:05", voice.timeText2);
        // The unread dot is visible for this received voice message.
        assertEquals(View.VISIBLE, voice.unreadIcon.getVisibility());

        WebpageViewHolder<Message2> page = row(new WebpageViewHolder<>(root()));
        page.isSend = true;
        bind(page, message(Message2.MessageType.RECEIVE_TEXT, Message2.MessageStatus.SEND_SUCCEED,
                "{\"link\":\"https://example.com/p\"}", null, 0));
        assertShown("10:05", page.timeText3);
        assertEquals(View.GONE, page.statusText.getVisibility());
        // The actual URL is the assertion message, so a failure prints it. The check needs only
        // the prefix, the link followed by "?wide=".
        assertTrue(page.webView.getUrl(), page.webView.getUrl().startsWith("https://example.com/p?wide="));
    }

    private <H extends BaseMessageViewHolder<Message2>> void bind(H holder, Message2 message) {
        ((MsgListAdapter.StyleListener) holder).applyStyle(style);
        holder.bind(message);
    }

    private static void assertShown(String text, TextView view) {
        // A view counts as shown only when it is VISIBLE and its text equals the expected string.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private View root() {
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** Gives the row a view of each declared type, as its layout would, inside its item view. */
    private <H extends BaseMessageViewHolder<Message2>> H row(H holder) throws Exception {
        holder.context = context;
        holder.adapter = adapter;
        holder.scale = 1f;
        // getFields lists public fields, inherited ones included. Only View-typed fields that are
        // still null get a view, so fields set earlier keep their values.
        for (Field field : holder.getClass().getFields()) {
            if (View.class.isAssignableFrom(field.getType()) && field.get(holder) == null) {
                // Each such field type needs a public constructor taking a Context; an abstract
                // type or one without that constructor throws here and fails the test.
                View view = (View) field.getType().getConstructor(Context.class).newInstance(context);
                ((ViewGroup) holder.itemView).addView(view);
                field.set(holder, view);
            }
        }
        return holder;
    }

    private static Message2 message(Message2.MessageType type, Message2.MessageStatus status,
                                    String text, String path, long seconds) {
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
                return "10:05";
            }

            @Override
            public String getMediaFilePath() {
                return path;
            }

            @Override
            public long getDuration() {
                return seconds;
            }

            @Override
            public String getSessionId() {
                // The session id differs per message type; the media path and duration are the
                // ones passed in.
                return "s-" + type;
            }

            @Override
            public int getTargetType() {
                return 1;
            }

            @Override
            public User getFromUser() {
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
}
