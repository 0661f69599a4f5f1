/*
 * Keeps one LorreRelChannelInterface per LorreRelChannelType in a single static instance. login
 * runs as a chain of callbacks: LorreRel's app status check, then the channel's own sign-in unless
 * it still holds one, then doLocalUser, then LorreRel.login with the lowercased type name as
 * provider. Only a full success stores that provider in name_gamepotcommon, and logout and
 * deleteMember map it back to a registered channel. Activity results go to every channel, and each
 * one has to recognise its own request code.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusListener;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSharedPref;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The channel registry. The app adds its sign-in channels here; login runs the app status check,
 * the channel's sign-in and the server login, and logout and deleteMember undo them for the channel
 * of the last login.
 */
public class LorreRelChannel {
    private static final String PREF_FILE = "name_gamepotcommon";
    /**
     * Holds the provider string of the last successful login, such as "google"; lastLoginChannel
     * reads it.
     */
    private static final String KEY_LAST_LOGIN_TYPE = "key_lastlogintype";
    /**
     * Request codes are 10000 plus the type's ordinal, so GOOGLE (ordinal 1) uses 10001 and OAUTH
     * uses 10007.
     */
    private static final int REQUEST_CODE_BASE = 10000;
    /**
     * Reported when login is asked for a null type or for a type with no added channel.
     */
    private static final int ERROR_CHANNEL_NOT_ADDED = 1000;

    private static LorreRelChannel mInstance;

    /**
     * EnumMap allows one channel per type and iterates in enum declaration order, which is the
     * order onActivityResult uses.
     */
    private final Map<LorreRelChannelType, LorreRelChannelInterface> channels = new EnumMap<>(LorreRelChannelType.class);

    private LorreRelChannel() {
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LorreRelChannel getInstance() {
        if (mInstance == null) {
            mInstance = new LorreRelChannel();
        }
        return mInstance;
    }

    /**
     * Initialises the channel and keeps it for its type. A channel added again for the same type
     * replaces the former one.
     */
    public void addChannel(Activity activity, LorreRelChannelType type, LorreRelChannelInterface channel) {
        LorreRelLog.d("addChannel - " + type);
        // doInit runs before the channel is stored, so a doInit that throws leaves the registry
        // unchanged; a replaced channel is not told.
        channel.doInit(activity);
        channels.put(type, channel);
    }

    public void login(final Activity activity, final LorreRelChannelType type, final LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        // A null or unregistered type fails at once with 1000, before the app status check; for
        // GUEST the message is "channel is not added : GUEST".
        final LorreRelChannelInterface channel = (type == null) ? null : channels.get(type);
        if (channel == null) {
            LorreRelLog.e("login - channel is not added : " + type);
            listener.onFailure(new LorreRelError(ERROR_CHANNEL_NOT_ADDED, "channel is not added : " + type));
            return;
        }

        // The status check comes first; on failure, maintenance or a needed update the listener
        // hears that, and no sign-in is tried.
        LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusListener() {
            @Override
            public void onSuccess() {
                // A channel that still holds a valid login skips doLogin and goes straight to
                // reading its user.
                if (channel.doValidLogin(activity)) {
                    LorreRelLog.d("login - " + type + " still holds a login");
                    localUser(activity, type, channel, listener);
                    return;
                }

                channel.doLogin(activity, REQUEST_CODE_BASE + type.ordinal(), new LorreRelChannelListener<Object>() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The sign-in result is ignored; the user is read through doLocalUser.
                        localUser(activity, type, channel, listener);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                listener.onMainternance(status);
            }

            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                listener.onNeedUpdate(status);
            }
        });
    }

    /**
     * Reads the channel's signed-in user and logs it in to the server.
     */
    private void localUser(final Activity activity, final LorreRelChannelType type, LorreRelChannelInterface channel, final LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        channel.doLocalUser(activity, new LorreRelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(final LorreRelUserInfo userInfo) {
                // Locale.ENGLISH keeps the provider the same on every device locale; under a
                // Turkish default, LINE would otherwise lower to "lıne".
                final String provider = type.name().toLowerCase(Locale.ENGLISH);
                LorreRel.getInstance().login(activity, provider, userInfo.getUserId(), userInfo.getEmail(), userInfo.getToken(), userInfo.getName(), new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The member id is read from LorreRel after its login succeeds, and it is
                        // set on the user before the listener is told.
                        userInfo.setMemberid(LorreRel.getInstance().getMemberId());
                        // The provider is stored only here, after the server login succeeded; a
                        // failed login keeps the earlier value.
                        LorreRelSharedPref.set(activity.getApplicationContext(), PREF_FILE, KEY_LAST_LOGIN_TYPE, provider);
                        listener.onSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Logs the last login's channel out, then forgets the member. Without such a channel only the
     * member is forgotten.
     */
    public void logout(Activity activity, final LorreRelListener<String> listener) {
        LorreRelChannelInterface channel = lastLoginChannel(activity);
        LorreRelListener<Object> forget = forgetMember(listener);
        if (channel == null) {
            // With no stored provider, or no channel for it, the member is forgotten at once with
            // an empty result.
            forget.onSuccess("");
        } else {
            // If the channel's logout fails, the failure is passed on and LorreRel.logout is not
            // called.
            channel.doLogout(activity, forget);
        }
    }

    /**
     * Withdraws the logged-in member on the server, then unregisters the last login's channel and
     * forgets the member.
     */
    public void deleteMember(final Activity activity, final LorreRelListener<String> listener) {
        // The server withdrawal goes first; if it fails, no channel is touched and nothing is
        // forgotten.
        LorreRel.getInstance().deleteMember(new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                LorreRelChannelInterface channel = lastLoginChannel(activity);
                LorreRelListener<Object> forget = forgetMember(listener);
                if (channel == null) {
                    forget.onSuccess("");
                } else {
                    // Here the channel unregisters rather than logs out; its failure again skips
                    // forgetting the member.
                    channel.doUnregister(activity, forget);
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * After the channel is done: forgets the member and tells the listener.
     */
    private static LorreRelListener<Object> forgetMember(final LorreRelListener<String> listener) {
        // The channel's result is discarded, and the caller gets "" on success.
        return new LorreRelListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                LorreRel.getInstance().logout();
                listener.onSuccess("");
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        };
    }

    /**
     * Hands an activity result to every channel.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every channel sees every result, and the boolean each returns is ignored, so a channel
        // must test requestCode itself against 10000 plus its type's ordinal.
        for (LorreRelChannelInterface channel : channels.values()) {
            channel.doActivityResult(activity, requestCode, resultCode, data);
        }
    }

    private LorreRelChannelInterface lastLoginChannel(Context context) {
        // "" is the default when no login has been stored yet, and it leads to null.
        String provider = LorreRelSharedPref.get(context.getApplicationContext(), PREF_FILE, KEY_LAST_LOGIN_TYPE, "");
        if (TextUtils.isEmpty(provider)) {
            return null;
        }
        // Matches by the same lowercased name that localUser stored; a stored provider whose type
        // has no channel now gets null from the map, so only the member is forgotten.
        for (LorreRelChannelType type : LorreRelChannelType.values()) {
            if (type.name().toLowerCase(Locale.ENGLISH).equals(provider)) {
                return channels.get(type);
            }
        }
        return null;
    }
}
