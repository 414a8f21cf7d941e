/*
 * Builds, encodes and decodes the messages carried on the TCP link. Callers fill an EvdenexMsg
 * through its Builder, whose build() hands back a copy. toByteArray turns a message into bytes in
 * field-number order, and parseFrom reads the bytes back into a fresh instance through a shared
 * cursor. skipType, writeToBle and autoPlay go through copyFrom and the builders but are never
 * written or read, so a message that has been parsed always has them at false and 0.
 */
package com.solrerel.voice.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import unnamed.ByteString;

/**
 * The IM message that the TCP link carries, one EvdenexMsg per frame. toByteArray writes the
 * protobuf wire format (field numbers below; fields at their default value are left out) and
 * parseFrom reads it back, skipping fields it does not know.
 */
public final class Payload {
    private Payload() {
    }

    public static final class EvdenexMsg {
        /**
         * A tag is field << 3 | wire type. Every number here is below 16, so each tag fits in one
         * byte; for example PAYLOAD_BYTES gives 11 << 3 | 2 = 90.
         */
        static final int SOURCE_ID = 1, TARGET_ID = 2, SOURCE_GROUP_ID = 3, TARGET_TYPE = 4,
                SESSION_ID_LEAST = 5, SESSION_ID_MOST = 6, TIME_STAMP = 7, PAYLOAD_TYPE = 8,
                PART_NUMBER = 9, PAYLOAD_LEN = 10, PAYLOAD_BYTES = 11, IS_NRT = 12,
                IS_SNAP_CHAT = 13, HIDDEN_FLAG = 14;

        /**
         * Where a message goes. The ordinal is the number on the wire and in the database (user 1,
         * group 2), so the unset value 0 comes first.
         */
        public enum TargetType {
            ToNone, ToUser, ToGroup, ToAnonymous, ToNonFriendBusiness, ToOwnOther, ToServer;

            public int getNumber() {
                // The declaration order is the encoding, so a new constant must go at the end;
                // inserting or reordering constants would change every stored and sent number
                // after it.
                return ordinal();
            }

            public static TargetType forNumber(int number) {
                TargetType[] values = values();
                // Any number outside 0..6 gives null, including a negative one.
                return number >= 0 && number < values.length ? values[number] : null;
            }
        }

        /**
         * What a message carries. Notice is text (the DAO's type 4); Audio is 40-byte Opus frames;
         * ArriveFlag, Listened and Reviewed carry the session id they report on; EarlySOSState a
         * Location; GroupEvent a GroupEvent JSON; FriendAdd and FriendAccept a friend request's
         * outcome; WeChatApplet a move-car request from the server and WeChatAppletAck the reply
         * (102, not stored when it fails).
         */
        public enum PayloadType {
            Notice(4), Audio(14), ArriveFlag(20), Listened(21), Reviewed(22), GroupEvent(40),
            FriendAdd(41), FriendAccept(42), EarlySOSState(51), WeChatApplet(101), WeChatAppletAck(102);

            private final int number;

            PayloadType(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            public static PayloadType forNumber(int number) {
                // This is a linear scan over the constants, and a number not listed gives null;
                // the raw value is still kept in the payloadType field.
                for (PayloadType type : values()) {
                    if (type.number == number) {
                        return type;
                    }
                }
                return null;
            }
        }

        private long sourceId;
        private long targetId;
        private long sourceGroupId;
        private int targetType;
        private long sessionIdLeast;
        private long sessionIdMost;
        private long timeStamp;
        private int payloadType;
        private int partNumber;
        private int payloadLen;
        /**
         * Starting at EMPTY means an unset payload writes no field 11, and getPayloadString works
         * without setPayloadBytes being called.
         */
        private ByteString payloadBytes = ByteString.EMPTY;
        private boolean isNRT;
        private boolean isSnapChat;
        private boolean hiddenFlag;
        // Kept on this device only, never sent: how playback skipped this message, and where it
        // plays (on the Bluetooth device, or on the phone by itself).
        private int skipType;
        private boolean writeToBle;
        private boolean autoPlay;

        private EvdenexMsg() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The prototype's ByteString reference is shared, not copied into new bytes.
         */
        public static Builder newBuilder(EvdenexMsg prototype) {
            Builder builder = new Builder();
            builder.msg.copyFrom(prototype);
            return builder;
        }

        /**
         * Every field is copied here, the three local-only ones included. A new field must be
         * added here too, or build() and newBuilder(prototype) will silently reset it.
         */
        private void copyFrom(EvdenexMsg o) {
            sourceId = o.sourceId;
            targetId = o.targetId;
            sourceGroupId = o.sourceGroupId;
            targetType = o.targetType;
            sessionIdLeast = o.sessionIdLeast;
            sessionIdMost = o.sessionIdMost;
            timeStamp = o.timeStamp;
            payloadType = o.payloadType;
            partNumber = o.partNumber;
            payloadLen = o.payloadLen;
            payloadBytes = o.payloadBytes;
            isNRT = o.isNRT;
            isSnapChat = o.isSnapChat;
            hiddenFlag = o.hiddenFlag;
            skipType = o.skipType;
            writeToBle = o.writeToBle;
            autoPlay = o.autoPlay;
        }

        public long getSourceId() {
            return sourceId;
        }

        public long getTargetId() {
            return targetId;
        }

        public long getSourceGroupId() {
            return sourceGroupId;
        }

        /**
         * Null for a number this build does not know; getTargetTypeValue still gives it.
         */
        public TargetType getTargetType() {
            return TargetType.forNumber(targetType);
        }

        public int getTargetTypeValue() {
            return targetType;
        }

        public long getSessionIdLeast() {
            return sessionIdLeast;
        }

        public long getSessionIdMost() {
            return sessionIdMost;
        }

        /**
         * The UUID form of the two halves, the same string as SessionId.toString.
         */
        public String getSessionId() {
            // UUID takes the most significant half first, so swapping the two arguments gives a
            // different string.
            return new UUID(sessionIdMost, sessionIdLeast).toString();
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public PayloadType getPayloadType() {
            return PayloadType.forNumber(payloadType);
        }

        public int getPayloadTypeValue() {
            return payloadType;
        }

        public int getPartNumber() {
            return partNumber;
        }

        public int getPayloadLen() {
            return payloadLen;
        }

        public ByteString getPayloadBytes() {
            return payloadBytes;
        }

        public void setPayloadBytes(ByteString payloadBytes) {
            this.payloadBytes = payloadBytes;
        }

        /**
         * This decodes the bytes as UTF-8; byte sequences that are not valid UTF-8 become
         * replacement characters instead of throwing.
         */
        public String getPayloadString() {
            return new String(payloadBytes.toByteArray(), StandardCharsets.UTF_8);
        }

        public boolean getIsNRT() {
            return isNRT;
        }

        public boolean getIsSnapChat() {
            return isSnapChat;
        }

        public boolean getHiddenFlag() {
            return hiddenFlag;
        }

        public int getSkipType() {
            return skipType;
        }

        public void setSkipType(int skipType) {
            this.skipType = skipType;
        }

        public boolean isWriteToBle() {
            return writeToBle;
        }

        public void setWriteToBle(boolean writeToBle) {
            this.writeToBle = writeToBle;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public byte[] toByteArray() {
            // The extra 64 bytes are a size hint for the tags and varints; the stream still grows
            // if it needs more.
            ByteArrayOutputStream out = new ByteArrayOutputStream(payloadBytes.size() + 64);
            // writeVarintField skips zero values. A message with every field at its default
            // therefore encodes to an empty array, and parseFrom turns that back into an
            // all-default message.
            writeVarintField(out, SOURCE_ID, sourceId);
            writeVarintField(out, TARGET_ID, targetId);
            writeVarintField(out, SOURCE_GROUP_ID, sourceGroupId);
            // This is widened from int to long, so the enum's unset value, ToNone (0), is not
            // written at all.
            writeVarintField(out, TARGET_TYPE, targetType);
            writeVarintField(out, SESSION_ID_LEAST, sessionIdLeast);
            writeVarintField(out, SESSION_ID_MOST, sessionIdMost);
            writeVarintField(out, TIME_STAMP, timeStamp);
            writeVarintField(out, PAYLOAD_TYPE, payloadType);
            // int32 fields go out sign-extended, so a last part (top bits set) takes 10 bytes
            writeVarintField(out, PART_NUMBER, partNumber);
            writeVarintField(out, PAYLOAD_LEN, payloadLen);
            // The field is written as tag, length, bytes. A 40-byte Opus frame becomes 90, 40 and
            // then the 40 bytes, 42 bytes in all.
            if (payloadBytes.size() > 0) {
                byte[] bytes = payloadBytes.toByteArray();
                writeVarint(out, PAYLOAD_BYTES << 3 | 2);
                writeVarint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
            // Each boolean goes out as a varint 1 when true and is left out when false.
            writeVarintField(out, IS_NRT, isNRT ? 1 : 0);
            writeVarintField(out, IS_SNAP_CHAT, isSnapChat ? 1 : 0);
            writeVarintField(out, HIDDEN_FLAG, hiddenFlag ? 1 : 0);
            return out.toByteArray();
        }

        /**
         * Throws IllegalArgumentException when the bytes are cut short or malformed.
         */
        public static EvdenexMsg parseFrom(byte[] data) {
            EvdenexMsg msg = new EvdenexMsg();
            // A one-element array lets readVarint move the same cursor that this loop reads,
            // because Java has no out-parameters.
            int[] pos = {0};
            while (pos[0] < data.length) {
                long tag = readVarint(data, pos);
                // The low three bits are the wire type and the rest is the field number. Tag 90
                // splits into field 11 and wire type 2.
                int field = (int) (tag >>> 3);
                int wireType = (int) (tag & 7);
                if (wireType == 0) {
                    // A varint arriving for a field not listed below, field 11 included, is read
                    // and then dropped. If a field appears twice, the later value wins.
                    long value = readVarint(data, pos);
                    switch (field) {
                        case SOURCE_ID: msg.sourceId = value; break;
                        case TARGET_ID: msg.targetId = value; break;
                        case SOURCE_GROUP_ID: msg.sourceGroupId = value; break;
                        // The cast keeps the low 32 bits. A negative int32 sent as 10
                        // sign-extended bytes reads back as all ones, and (int) turns that into -1
                        // again.
                        case TARGET_TYPE: msg.targetType = (int) value; break;
                        case SESSION_ID_LEAST: msg.sessionIdLeast = value; break;
                        case SESSION_ID_MOST: msg.sessionIdMost = value; break;
                        case TIME_STAMP: msg.timeStamp = value; break;
                        case PAYLOAD_TYPE: msg.payloadType = (int) value; break;
                        case PART_NUMBER: msg.partNumber = (int) value; break;
                        case PAYLOAD_LEN: msg.payloadLen = (int) value; break;
                        // Any nonzero value counts as true, not only 1.
                        case IS_NRT: msg.isNRT = value != 0; break;
                        case IS_SNAP_CHAT: msg.isSnapChat = value != 0; break;
                        case HIDDEN_FLAG: msg.hiddenFlag = value != 0; break;
                        default: break;
                    }
                } else if (wireType == 2) {
                    // A length varint too large for int can turn negative when cast, which the
                    // first check catches. Comparing against the bytes left, instead of computing
                    // pos[0] + length, cannot overflow.
                    int length = (int) readVarint(data, pos);
                    if (length < 0 || length > data.length - pos[0]) {
                        throw new IllegalArgumentException("field " + field + " runs past the end");
                    }
                    // Length-delimited fields other than 11 are skipped simply by moving the
                    // cursor forward below.
                    if (field == PAYLOAD_BYTES) {
                        byte[] bytes = new byte[length];
                        System.arraycopy(data, pos[0], bytes, 0, length);
                        msg.payloadBytes = ByteString.copyFrom(bytes);
                    }
                    pos[0] += length;
                } else if (wireType == 1 || wireType == 5) {
                    // Fixed64 and fixed32 fields are stepped over without being read; the bounds
                    // check after the step throws if the data is cut short.
                    pos[0] += wireType == 1 ? 8 : 4;
                    if (pos[0] > data.length) {
                        throw new IllegalArgumentException("field " + field + " runs past the end");
                    }
                } else {
                    // Wire types 3 and 4 (groups), 6 and 7 end the parse here.
                    throw new IllegalArgumentException("wire type " + wireType + " of field " + field);
                }
            }
            return msg;
        }

        private static void writeVarintField(ByteArrayOutputStream out, int field, long value) {
            // Leaving zero out is safe because a parsed message starts with every field at 0, so
            // the value is rebuilt on reading.
            if (value != 0) {
                writeVarint(out, field << 3);
                writeVarint(out, value);
            }
        }

        private static void writeVarint(ByteArrayOutputStream out, long value) {
            // Seven bits go into each byte, low bits first, with the high bit marking that more
            // bytes follow; 300 becomes 0xAC 0x02. The unsigned shift means a negative value ends
            // after 10 bytes instead of looping forever.
            while ((value & ~0x7FL) != 0) {
                out.write((int) (value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.write((int) value);
        }

        private static long readVarint(byte[] data, int[] pos) {
            long result = 0;
            // Shifts 0, 7 and so on up to 63 allow at most 10 bytes. At shift 63 only the lowest
            // bit of the tenth byte stays inside the long.
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos[0] >= data.length) {
                    throw new IllegalArgumentException("varint runs past the end");
                }
                byte b = data[pos[0]++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalArgumentException("varint longer than 10 bytes");
        }

        /**
         * Fills in a message; build returns a copy, so one builder can go on to the next part.
         */
        public static final class Builder {
            /**
             * This is the one mutable instance the setters change. Each build() copies it, so
             * messages built earlier do not change when later setters run, though copies still
             * share the same payloadBytes reference.
             */
            private final EvdenexMsg msg = new EvdenexMsg();

            private Builder() {
            }

            public EvdenexMsg build() {
                EvdenexMsg copy = new EvdenexMsg();
                copy.copyFrom(msg);
                return copy;
            }

            public long getSourceId() {
                return msg.sourceId;
            }

            public Builder setSourceId(long sourceId) {
                msg.sourceId = sourceId;
                return this;
            }

            public long getTargetId() {
                return msg.targetId;
            }

            public Builder setTargetId(long targetId) {
                msg.targetId = targetId;
                return this;
            }

            public long getSourceGroupId() {
                return msg.sourceGroupId;
            }

            public Builder setSourceGroupId(long sourceGroupId) {
                msg.sourceGroupId = sourceGroupId;
                return this;
            }

            public TargetType getTargetType() {
                return msg.getTargetType();
            }

            public Builder setTargetType(TargetType targetType) {
                // getNumber is called on the argument, so passing null throws a
                // NullPointerException; setPayloadType behaves the same way.
                msg.targetType = targetType.getNumber();
                return this;
            }

            public Builder setSessionIdLeast(long sessionIdLeast) {
                msg.sessionIdLeast = sessionIdLeast;
                return this;
            }

            public Builder setSessionIdMost(long sessionIdMost) {
                msg.sessionIdMost = sessionIdMost;
                return this;
            }

            public Builder setTimeStamp(long timeStamp) {
                msg.timeStamp = timeStamp;
                return this;
            }

            public int getPayloadTypeValue() {
                return msg.payloadType;
            }

            public Builder setPayloadType(PayloadType payloadType) {
                msg.payloadType = payloadType.getNumber();
                return this;
            }

            public Builder setPartNumber(int partNumber) {
                msg.partNumber = partNumber;
                return this;
            }

            public Builder setPayloadLen(int payloadLen) {
                msg.payloadLen = payloadLen;
                return this;
            }

            public ByteString getPayloadBytes() {
                return msg.payloadBytes;
            }

            public Builder setPayloadBytes(ByteString payloadBytes) {
                msg.payloadBytes = payloadBytes;
                return this;
            }

            public Builder setIsNRT(boolean isNRT) {
                msg.isNRT = isNRT;
                return this;
            }

            public Builder setIsSnapChat(boolean isSnapChat) {
                msg.isSnapChat = isSnapChat;
                return this;
            }

            public Builder setHiddenFlag(boolean hiddenFlag) {
                msg.hiddenFlag = hiddenFlag;
                return this;
            }
        }
    }
}
