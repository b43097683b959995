/*
 * Declares the message codes as public static final int constants and annotates each with the
 * packet class it maps to, plus an optional enabled flag. When the class loads, its static block
 * reads these annotations through reflection into two lookup maps keyed by each constant's value.
 * isEnabled and getClassByCode then answer by code, so a new message type needs only a new
 * annotated constant here.
 */
package com.dallatro.publisher.core.code;

import com.dallatro.publisher.core.annotation.Binding;
import com.dallatro.publisher.core.annotation.Enabled;
import com.dallatro.publisher.packet.message.AckPacket;
import com.dallatro.publisher.packet.message.ChatPacket;
import com.dallatro.publisher.packet.message.FriendPacket;
import com.dallatro.publisher.packet.message.GroupPacket;
import com.dallatro.publisher.packet.message.HeartbeatPacket;
import com.dallatro.publisher.packet.message.LoginPacket;
import com.dallatro.publisher.packet.message.LogoutPacket;
import com.dallatro.publisher.packet.message.NoticePacket;
import com.dallatro.publisher.packet.message.PingPacket;
import com.dallatro.publisher.packet.message.ProfilePacket;
import com.dallatro.publisher.packet.message.RoomPacket;
import com.dallatro.publisher.packet.message.SessionPacket;
import com.dallatro.publisher.packet.message.TeamPacket;
import com.dallatro.publisher.packet.message.TokenPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MessageTypes {
    @Binding(type = LoginPacket.class)
    public final static int TYPE_USERNAME_CHECK = 0x0101;
    @Binding(type = TeamPacket.class)
    public final static int TYPE_USERNAME_REGISTER = 0x0102;
    @Binding(type = RoomPacket.class)
    public final static int TYPE_MOBILE_REGISTER = 0x0105;

    @Binding(type = AckPacket.class)
    public final static int TYPE_SEND_VERIFY_CODE = 0x0104;
    @Binding(type = FriendPacket.class)
    public final static int TYPE_USERNAME_LOGIN = 0x0103;

    @Binding(type = NoticePacket.class)
    public final static int TYPE_CHANGE_PASSWORD = 0x010a;

    @Binding(type = ProfilePacket.class)
    public final static int TYPE_GUEST_ACCOUNT = 0x010e;
    @Enabled
    @Binding(type = TokenPacket.class)
    public final static int TYPE_SET_PASSWORD = 0x0108;

    @Binding(type = LogoutPacket.class)
    public final static int TYPE_SDK_MAC = 0x010b;
    @Binding(type = SessionPacket.class)
    public final static int TYPE_VERIFY_CODE_CHECK = 0x0107;
    @Enabled
    @Binding(type = HeartbeatPacket.class)
    public final static int TYPE_BIND_MOBILE = 0x010c;
    @Enabled
    @Binding(type = ChatPacket.class)
    public final static int TYPE_AUTH_LOGIN = 0x0109;
    @Binding(type = GroupPacket.class)
    public final static int TYPE_MOBILE_LOGIN = 0x0106;
    @Enabled
    @Binding(type = PingPacket.class)
    public final static int TYPE_REAL_NAME_AUTH = 0x010d;

    /**
     * Both maps must be declared above the static block, because static initializers run in
     * textual order and the block writes into them.
     */
    private static Map<Integer, Enabled> annotationsByCode = new HashMap<>();
    private static Map<Integer, Class<?>> classesByCode = new HashMap<>();

    // Collects the annotations of every public static final code field, keyed by the field's value
    static {
        for (Field field : MessageTypes.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                Enabled impl = field.getAnnotation(Enabled.class);
                Binding binding = field.getAnnotation(Binding.class);
                field.setAccessible(true);
                try {
                    // The object argument is ignored for a static field, so getInt just returns
                    // the constant, for example 0x0108 for TYPE_SET_PASSWORD.
                    int code = field.getInt(MessageTypes.class);

                    // Stores null for fields without @Enabled, so isEnabled can tell them apart
                    // from enabled ones; if two constants shared a value, the later field
                    // overwrites the earlier entry.
                    annotationsByCode.put(code, impl);
                    if (binding != null) {
                        classesByCode.put(code, binding.type());
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEnabled(int code) {
        Enabled impl = annotationsByCode.get(code);
        if (impl == null) {
            return false;
        }
        return impl.enabled();
    }

    public static Class<?> getClassByCode(int code) {
        return classesByCode.get(code);
    }
}
